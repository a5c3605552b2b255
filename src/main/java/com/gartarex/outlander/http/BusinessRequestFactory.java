package com.gartarex.outlander.http;

import android.support.annotation.NonNull;

import com.gartarex.outlander.session.Session;

/**
 * 所有HTTP业务接口聚集地
 *
 */
public class BusinessRequestFactory {

    /**
     * 手机号-注册
     *
     * @param phone      手机号
     * @param verifyCode 验证码
     * @param password   登录密码
     * @return 业务请求
     */
    public static BusinessRequest registerByPhone(@NonNull String phone,
                                                  @NonNull String verifyCode,
                                                  @NonNull String password) {
        // Registration sends phone, code and password without a token, behind a loading dialog.
        return new BusinessRequest.Builder()
                .url("msvr://registerByPhone")
                .isAddCommonParam(false)
                .param("phone", phone)
                .param("verifyCode", verifyCode)
                .param("password", password)
                .showLoading(true)
                .build();
    }

    /**
     * 验证码登录
     *
     * @param phone      手机号
     * @param verifyCode 验证码
     * @return 业务请求
     */
    public static BusinessRequest loginByVerifyCode(@NonNull String phone, @NonNull String verifyCode) {
        // Sends only phone and code, with no token and no loading dialog.
        return new BusinessRequest.Builder()
                .url("msvr://loginByVerifyCode")
                .isAddCommonParam(false)
                .param("phone", phone)
                .param("verifyCode", verifyCode)
                .showLoading(false)
                .build();
    }

    /**
     * 绑定手机号和第三方登录
     *
     * @param thirdOpenid 第三方Id
     * @param type        登录方式
     * @param phone       手机号
     * @param verifyCode  验证码
     * @return 业务请求
     */
    public static BusinessRequest relationPhoneNum(String thirdOpenid, @NonNull String type,
                                                   @NonNull String phone, @NonNull String verifyCode) {
        // Only the exact string "QQ" chooses the relationQQ endpoint and the "qq" key; any other
        // type, whatever its case, goes to relationWx with "wx". type must be non-null because
        // equals is called on it.
        boolean isQQ = type.equals("QQ");
        BusinessRequest.Builder builder = new BusinessRequest.Builder()
                .url("msvr://" + (isQQ ? "relationQQ" : "relationWx"))
                .isAddCommonParam(false)
                .param("phone", phone)
                .param("verifyCode", verifyCode)
                .showLoading(false);

        if (isQQ)
            builder.param("qq", thirdOpenid);
        else
            builder.param("wx", thirdOpenid);

        return builder.build();
    }

    /**
     * 微信登录
     *
     * @param oppId 微信登录参数
     * @return 业务请求
     */
    public static BusinessRequest loginByWx(String oppId) {
        return new BusinessRequest.Builder()
                .url("msvr://loginByWx")
                .isAddCommonParam(false)
                .param("wx", oppId)
                .showLoading(false)
                .build();
    }

    /**
     * QQ登录
     *
     * @param oppId QQ登录参数
     * @return 业务请求
     */
    public static BusinessRequest loginByQQ(String oppId) {
        return new BusinessRequest.Builder()
                .url("msvr://loginByQQ")
                .param("qq", oppId)
                .isAddCommonParam(false)
                .showLoading(false)
                .build();
    }

    /**
     * Token登录
     *
     * @return 业务请求
     */
    public static BusinessRequest loginByToken() {
        // The token is read from the session when this method runs, so it must already be stored
        // for the login to carry one.
        return new BusinessRequest.Builder()
                .url("msvr://loginByToken")
                .isAddCommonParam(false)
                .needToken(true)
                .showLoading(false)
                .build();
    }

    /**
     * 密码登录
     *
     * @param mobile   手机号
     * @param password 密码
     * @return 业务请求
     */
    public static BusinessRequest loginByPassword(@NonNull String mobile, @NonNull String password) {
        // Unlike the other logins, this one also attaches the current session token next to phone
        // and password.
        return new BusinessRequest.Builder()
                .url("msvr://loginByPassword")
                .isAddCommonParam(false)
                .param("phone", mobile)
                .param("password", password)
                .needToken(true)
                .showLoading(false)
                .build();
    }


    /**
     * 获取验证码
     *
     * @param mobile 手机号(登录手机，手机注册)
     * @param type   发送验证码类型
     * @return 业务请求
     */
    public static BusinessRequest getSmsCode(@NonNull String mobile, String type) {
        // type is forwarded as the "type" parameter; only mobile is marked @NonNull.
        return new BusinessRequest.Builder()
                .url("msvr://getVerifyCode")
                .isAddCommonParam(false)
                .param("phone", mobile)
                .param("type", type)
                .showLoading(true)
                .build();
    }

    /**
     * 获取版本更新信息
     *
     * @return 业务请求
     */
    public static BusinessRequest getAppVersion() {
        // Sends no parameters and shows no loading dialog; errors still toast by default.
        return new BusinessRequest.Builder()
                .url("msvr://getAppVersion")
                .isAddCommonParam(false)
                .build();
    }

    /**
     * 设置用户密码
     *
     * @return 业务请求
     */
    public static BusinessRequest setPassword(@NonNull String phone, @NonNull String password) {
        return new BusinessRequest.Builder()
                .url("msvr://setPassword")
                .isAddCommonParam(false)
                .param("phone", phone)
                .param("password", password)
                .showLoading(true)
                .build();
    }

    /**
     * 获取七牛云图片上传token
     *
     * @return 业务请求
     */
    public static BusinessRequest getQiNiuBitmapUploadToken() {
        // method(POST) repeats the default set in the BusinessRequest constructor.
        return new BusinessRequest.Builder()
                .url("msvr://getQiniuBitmapUploadToken")
                .method(BusinessRequest.POST)
                .isAddCommonParam(false)
                .needToken(true)
                .build();
    }


    /**
     * 获取融云上传key
     *
     * @param imageName 混淆加密image 的Name
     * @return 业务请求
     */
    public static BusinessRequest getRongCloudUploadKey(String imageName) {
        // The image name goes out as the "key" parameter along with the token.
        return new BusinessRequest.Builder()
                .url("msvr://getRongCloudUploadKey")
                .method(BusinessRequest.POST)
                .isAddCommonParam(false)
                .needToken(true)
                .param("key", imageName)
                .build();
    }

    /**
     * 上传位置信息
     *
     * @param poiJson 位置信息json
     * @return 业务请求
     */
    public static BusinessRequest uploadPoiInfo(String poiJson) {
        // poiJson is sent as the caller prepared it, with a loading dialog.
        return new BusinessRequest.Builder()
                .url("msvr://uploadPoiInfo")
                .method(BusinessRequest.POST)
                .isAddCommonParam(false)
                .needToken(true)
                .param("poiJson", poiJson)
                .showLoading(true)
                .build();
    }

    /**
     * 获取好友列表
     *
     * @return 业务请求
     */
    public static BusinessRequest getFriendList() {
        // Error toasts are turned off, so a failed fetch shows nothing through toastErrorMessage.
        return new BusinessRequest.Builder()
                .url("msvr://getFriendList")
                .isAddCommonParam(false)
                .needToken(true)
                .showLoading(false)
                .showErrorToast(false)
                .build();
    }

    /**
     * 获取好友信息
     *
     * @param id 用户ID
     * @return 业务请求
     */
    public static BusinessRequest getTaInfo(int id) {
        // The int id is boxed and stored through param(String, Object) under "taId"; no token is
        // attached.
        return new BusinessRequest.Builder()
                .url("msvr://getTaInfo")
                .param("taId", id)
                .isAddCommonParam(false)
                .build();
    }


    /**
     * 获取穿搭信息
     *
     * @param isMyStyle 是否是我的穿搭，否则为最近一次穿搭
     * @return 业务请求
     */
    public static BusinessRequest getDressedInInfo(boolean isMyStyle) {
        BusinessRequest.Builder builder = new BusinessRequest.Builder();
        return builder.url("msvr://".concat(isMyStyle ? "getDressedInInfo" : "getLastMatchDressedIn"))
                .isAddCommonParam(false)
                .needToken(true)
                .build();
    }

    /**
     * 上传穿衣信息
     *
     * @param dressedInJson .
     * @return 业务请求
     */
    public static BusinessRequest uploadDressedInInfo(String dressedInJson) {
        return new BusinessRequest.Builder()
                .url("msvr://uploadDressedInInfo")
                .param("dressedInJson", dressedInJson)
                .isAddCommonParam(false)
                .needToken(true)
                .build();
    }


    /**
     * 穿衣偶遇匹配
     *
     * @param dressedInJson .
     * @param sayHi   .
     */
    public static BusinessRequest matchByDressedIn(String dressedInJson,String sayHi) {
        // The location JSON is taken from the session when the request is built, not when it runs,
        // so a later location update is not seen by this request.
        return new BusinessRequest.Builder()
                .url("msvr://matchByDressedIn")
                .param("dressedInJson", dressedInJson)
                .param("poiJson", Session.getSession().getLocationEntityJson())
                .param("sayHi",sayHi)
                .isAddCommonParam(false)
                .needToken(true)
                .build();
    }

    /**
     * 位置偶遇匹配
     *
     * @return .
     */
    public static BusinessRequest matchByPosition() {
        // The session location is likewise captured at build time.
        return new BusinessRequest.Builder()
                .url("msvr://matchByPoi")
                .param("poiJson", Session.getSession().getLocationEntityJson())
                .isAddCommonParam(false)
                .needToken(true)
                .build();
    }

    /**
     * 获取融云的token
     *
     * @return 业务请求
     */
    public static BusinessRequest getRongCloudToken() {
        return new BusinessRequest.Builder()
                .url("msvr://getRongCloudToken")
                .isAddCommonParam(false)
                .needToken(true)
                .build();
    }

    /**
     * 获取用户信息
     *
     * @return 业务请求
     */
    public static BusinessRequest getUserInfo() {
        return new BusinessRequest.Builder()
                .url("msvr://getUserInfo")
                .method(BusinessRequest.POST)
                .isAddCommonParam(false)
                .needToken(true)
                .build();
    }

    /**
     * 修改保存用户信息
     *
     * @return .
     */
    public static BusinessRequest updateSaveUserInfo(String userJson) {
        // userJson is passed unchanged, and a loading dialog covers the save.
        return new BusinessRequest.Builder()
                .url("msvr://saveUserInfo")
                .isAddCommonParam(false)
                .method(BusinessRequest.POST)
                .needToken(true)
                .param("userJson", userJson)
                .showLoading(true)
                .build();
    }

    /**
     * Color lists are fetched by type without a token.
     */
    public static BusinessRequest getMyColorList(String colorType) {
        return new BusinessRequest.Builder()
                .url("msvr://getDressedInColorInfo")
                .param("type", colorType)
                .isAddCommonParam(false)
                .method(BusinessRequest.POST)
                .build();
    }


    /**
     * Like getMyColorList, this and the job and interest lookups send no token; they also send no
     * parameters.
     */
    public static BusinessRequest getMyHairList() {
        return new BusinessRequest.Builder()
                .url("msvr://getHairInfo")
                .isAddCommonParam(false)
                .method(BusinessRequest.POST)
                .build();
    }

    public static BusinessRequest getJobsList() {
        return new BusinessRequest.Builder()
                .url("msvr://getJobsInfo")
                .isAddCommonParam(false)
                .method(BusinessRequest.POST)
                .build();
    }


    public static BusinessRequest getInterestList() {
        return new BusinessRequest.Builder()
                .url("msvr://getInterestInfo")
                .isAddCommonParam(false)
                .method(BusinessRequest.POST)
                .build();
    }

    /**
     * The friend id is boxed like getTaInfo's and sent with the token, without a loading dialog.
     */
    public static BusinessRequest addFriend(int userIdOther) {
        return new BusinessRequest.Builder()
                .url("msvr://addFriend")
                .needToken(true)
                .isAddCommonParam(false)
                .param("friendId", userIdOther)
                .showLoading(false)
                .build();
    }
}
