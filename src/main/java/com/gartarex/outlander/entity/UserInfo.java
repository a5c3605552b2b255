/*
 * Holds one user's profile, account data and relationship to the current user, with three ways in
 * and out. parse builds it from a server JSON object, the ORMLite annotations store it as a table
 * row keyed by userId, and the Parcelable pair carries it between Android components. The photo
 * wall is kept as JSON text in userImg and turned on demand into a cached list by getUserImgList;
 * that list travels in the Parcel but is not stored in the table. equals, hashCode and entityId
 * rest on userId alone, and the shown name falls back from remark to nickName in both getRemark
 * and entityName.
 */
package com.gartarex.outlander.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.gartarex.outlander.MyApplication;
import com.gartarex.outlander.R;
import com.gartarex.outlander.entity.base.IEntity;
import com.j256.ormlite.field.DatabaseField;
import com.orhanobut.logger.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户类
 */
public class UserInfo implements Parcelable, IEntity {

    /**
     * Values for the relation field. When a server object lacks "relation", parse gets 0 from
     * optInt, so the user reads as RELATION_NONE rather than RELATION_NOT.
     */
    public static final int RELATION_NOT = -1;//陌生人
    public static final int RELATION_NONE = 0;//未添加
    public static final int RELATION_SEND_REQUEST = 1;//发送好友请求
    public static final int RELATION_RECEIVE_REQUEST = 2;//接受好友请求
    public static final int RELATION_FRIEND = 3;//好友关系

    /**
     * Retained only in source, so it has no effect at runtime; it declares no value list and only
     * labels the int it marks.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface UserRelation {
    }

    /**
     * Values for disturb; an object without a "disturb" key parses to 0, which is DISTURB_CLOSE.
     */
    public static final int DISTURB_CLOSE = 0;
    public static final int DISTURB_OPEN = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface UserDisturb {
    }

    /**
     * Values for requestSource. A missing key parses to 0, which is SOURCE_FROM_CONTACTS. No
     * constant uses 7 or 8, so getRequestSourceText sends those, like any other unlisted number,
     * to its default label.
     */
    public static final int SOURCE_FROM_CONTACTS = 0;
    public static final int SOURCE_FROM_SEARCH = 1;
    public static final int SOURCE_FROM_GROUP = 2;
    public static final int SOURCE_FROM_FRIEND_CARD = 3;
    public static final int SOURCE_FROM_SEARCH_ID = 4;
    public static final int SOURCE_FROM_PEIPEI = 5;
    public static final int SOURCE_FROM_BOTTLE = 6;
    public static final int SOURCE_FROM_WANTED = 9;
    public static final int SOURCE_FROM_FORUM = 10;
    public static final int SOURCE_FROM_VIDEO_CHAT = 11;
    public static final int SOURCE_FROM_VIDEO = 12;

    @Retention(RetentionPolicy.SOURCE)
    public @interface RequestSource {
    }

    /**
     * 男
     */
    public static final String SEX_MALE = "1";
    /**
     * 女
     */
    public static final String SEX_FEMALE = "0";

    /**
     * Holds DISTURB_CLOSE or DISTURB_OPEN, though the setter accepts any int.
     */
    @DatabaseField
    private int disturb;// 免打扰

    /**
     * Most columns, this one included, are Strings, so values that look numeric, such as
     * friendLimit, latitude or age, are kept as text as the server sent them, and parse stores ""
     * for keys the object lacks.
     */
    @DatabaseField
    private String canSearch;// 模糊搜索添加
    @DatabaseField
    private String clientToken;
    /**
     * Kept as raw JSON text; nothing in this class parses it, unlike userImg.
     */
    @DatabaseField
    private String dynamicsPhotos;// 动态照片json数组
    @DatabaseField
    private String friendLimit;// 好友上限
    @DatabaseField
    private String headImg;// 原头像
    @DatabaseField
    private String headImgPreview;
    @DatabaseField
    private String isTrueHeadimg;// 是否本人头像
    @DatabaseField
    private String bubbleNumber;// 幻想圈号
    @DatabaseField
    private String lastLoginTime;
    @DatabaseField
    private String latitude;// 纬度
    @DatabaseField
    private String longitude;// 经度
    @DatabaseField
    private String locationDesc;// 位置描述
    @DatabaseField
    private String loginName;
    @DatabaseField
    private String mobileNo;
    @DatabaseField
    private String nickName;
    @DatabaseField
    private String openKey;
    @DatabaseField
    private String phoneUniqueKey;
    @DatabaseField
    private String qrcodeUrl;// 二维码地址
    @DatabaseField
    private String registerDate;
    /**
     * One of the RELATION_ constants; setRelation stores any int it is given.
     */
    @DatabaseField
    private int relation;
    @DatabaseField
    private String remark;// 备注
    /**
     * One of the SOURCE_FROM_ constants; getRequestSourceText turns it into a display label.
     */
    @DatabaseField
    private int requestSource;//  来源去向
    @DatabaseField
    private int status;
    @DatabaseField
    private String thirdPartyId;
    @DatabaseField
    private String thirdPartyToken;// 第三方token
    @DatabaseField
    private String thirdPartyType;
    @DatabaseField
    private String topicUrl;// 话题页
    @DatabaseField
    private String userCategoryId;
    @DatabaseField
    private String userH2Value;// 好感度
    /**
     * This is the ORMLite id column. equals, hashCode and entityId also rest on userId alone.
     */
    @DatabaseField(id = true)
    private String userId;
    @DatabaseField
    private String userMood;// 签名
    @DatabaseField
    private String userPhizEndTime;
    @DatabaseField
    private String userPhizId;
    @DatabaseField
    private String userPoints;
    @DatabaseField
    private String userPraise;
    @DatabaseField
    private String userPwd;
    /**
     * Compare against SEX_MALE or SEX_FEMALE with String equals. A value parsed from an object
     * without "userSex" is "", which matches neither.
     */
    @DatabaseField
    private String userSex;// 1=男, 0=女
    @DatabaseField
    private String userSort;// 排序
    @DatabaseField
    private String userSource;// 留存渠道
    @DatabaseField
    private String userVcr;// 幻想号视频
    @DatabaseField
    private String imAccount;// IM账号

    @DatabaseField
    private String birthday;// 生日
    @DatabaseField
    private String profession; //职业
    @DatabaseField
    private String city;//现居住地id
    @DatabaseField
    private String regionName;//现居住地名称
    @DatabaseField
    private String hobbyBook;// 喜欢的书籍
    @DatabaseField
    private String industryId;// 行业
    @DatabaseField
    private String horoscope;// 星座
    @DatabaseField
    private String hobbyMusic;// 喜欢的音乐
    @DatabaseField
    private String regionId;//家乡地id
    @DatabaseField
    private String company;// 所在单位
    @DatabaseField
    private String tag;// 自我标签
    @DatabaseField
    private String schoolName;// 学校名称
    @DatabaseField
    private String hobbyMovie;// 喜欢的电影

    /**
     * Kept as text; nothing here derives it from birthday.
     */
    @DatabaseField
    private String age;// 年龄

    /**
     * JSON array of strings. getUserImgList parses it into mUserImages, and setUserImg(String)
     * clears that cache whenever this text changes.
     */
    @DatabaseField
    private String userImg;// 用户个人照片墙

    @DatabaseField
    private String profilePercentage;// 个人资料完成百分比
    @DatabaseField
    private String isUserVideoAuth;// 是否视频认证
    /**
     * Read with optInt, so it is 0 when the server omits it.
     */
    @DatabaseField
    private int vipType; // 会员类型

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in a fixed order that the Parcel constructor reads back field by field; intimacy goes
     * first though it is declared last. Adding, removing or moving a write without the same change
     * in the constructor shifts every later read onto the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.intimacy);
        dest.writeInt(this.disturb);
        dest.writeString(this.userId);
        dest.writeString(this.bubbleNumber);
        dest.writeString(this.canSearch);
        dest.writeString(this.clientToken);
        dest.writeString(this.dynamicsPhotos);
        dest.writeString(this.friendLimit);
        dest.writeString(this.headImg);
        dest.writeString(this.headImgPreview);
        dest.writeString(this.isTrueHeadimg);
        dest.writeString(this.lastLoginTime);
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
        dest.writeString(this.locationDesc);
        dest.writeString(this.loginName);
        dest.writeString(this.mobileNo);
        dest.writeString(this.nickName);
        dest.writeString(this.openKey);
        dest.writeString(this.phoneUniqueKey);
        dest.writeString(this.qrcodeUrl);
        dest.writeString(this.registerDate);
        dest.writeInt(this.relation);
        dest.writeString(this.remark);
        dest.writeInt(this.requestSource);
        dest.writeInt(this.status);
        dest.writeString(this.thirdPartyId);
        dest.writeString(this.thirdPartyToken);
        dest.writeString(this.thirdPartyType);
        dest.writeString(this.topicUrl);
        dest.writeString(this.userCategoryId);
        dest.writeString(this.userH2Value);
        dest.writeString(this.userMood);
        dest.writeString(this.userPhizEndTime);
        dest.writeString(this.userPhizId);
        dest.writeString(this.userPoints);
        dest.writeString(this.userPraise);
        dest.writeString(this.userPwd);
        dest.writeString(this.userSex);
        dest.writeString(this.userSort);
        dest.writeString(this.userSource);
        dest.writeString(this.userVcr);
        dest.writeString(this.imAccount);
        dest.writeString(this.birthday);
        dest.writeString(this.profession);
        dest.writeString(this.city);
        dest.writeString(this.regionName);
        dest.writeString(this.hobbyBook);
        dest.writeString(this.industryId);
        dest.writeString(this.horoscope);
        dest.writeString(this.hobbyMusic);
        dest.writeString(this.regionId);
        dest.writeString(this.company);
        dest.writeString(this.tag);
        dest.writeString(this.schoolName);
        dest.writeString(this.hobbyMovie);
        dest.writeString(this.age);
        dest.writeString(this.userImg);
        dest.writeString(this.profilePercentage);
        dest.writeString(this.isUserVideoAuth);
        dest.writeInt(this.vipType);
        // Writes the cached list, not a fresh parse. If neither getUserImgList nor
        // setUserImg(ArrayList) filled the cache, this writes null and the reader's
        // createStringArrayList gives null again; userImg itself was written just above, so the
        // receiver can still parse it.
        dest.writeStringList(this.mUserImages);
    }

    /**
     * Called by CREATOR.createFromParcel; reads in exactly writeToParcel's order, an int read for
     * each int write and a string read for each string write.
     */
    protected UserInfo(Parcel in) {
        this.intimacy = in.readInt();
        this.disturb = in.readInt();
        this.userId = in.readString();
        this.bubbleNumber = in.readString();
        this.canSearch = in.readString();
        this.clientToken = in.readString();
        this.dynamicsPhotos = in.readString();
        this.friendLimit = in.readString();
        this.headImg = in.readString();
        this.headImgPreview = in.readString();
        this.isTrueHeadimg = in.readString();
        this.lastLoginTime = in.readString();
        this.latitude = in.readString();
        this.longitude = in.readString();
        this.locationDesc = in.readString();
        this.loginName = in.readString();
        this.mobileNo = in.readString();
        this.nickName = in.readString();
        this.openKey = in.readString();
        this.phoneUniqueKey = in.readString();
        this.qrcodeUrl = in.readString();
        this.registerDate = in.readString();
        this.relation = in.readInt();
        this.remark = in.readString();
        this.requestSource = in.readInt();
        this.status = in.readInt();
        this.thirdPartyId = in.readString();
        this.thirdPartyToken = in.readString();
        this.thirdPartyType = in.readString();
        this.topicUrl = in.readString();
        this.userCategoryId = in.readString();
        this.userH2Value = in.readString();
        this.userMood = in.readString();
        this.userPhizEndTime = in.readString();
        this.userPhizId = in.readString();
        this.userPoints = in.readString();
        this.userPraise = in.readString();
        this.userPwd = in.readString();
        this.userSex = in.readString();
        this.userSort = in.readString();
        this.userSource = in.readString();
        this.userVcr = in.readString();
        this.imAccount = in.readString();
        this.birthday = in.readString();
        this.profession = in.readString();//工作、行业
        this.city = in.readString();
        this.regionName = in.readString();
        this.hobbyBook = in.readString();
        this.industryId = in.readString();
        this.horoscope = in.readString();
        this.hobbyMusic = in.readString();
        this.regionId = in.readString();
        this.company = in.readString();
        this.tag = in.readString();
        this.schoolName = in.readString();
        this.hobbyMovie = in.readString();
        this.age = in.readString();
        this.userImg = in.readString();
        this.profilePercentage = in.readString();
        this.isUserVideoAuth = in.readString();
        this.vipType = in.readInt();
        // Restores the cache as sent, so a receiver with a non-null list returns it from
        // getUserImgList without re-parsing userImg.
        this.mUserImages = in.createStringArrayList();
    }

    /**
     * Copies one same-named key into each field, intimacy included. optString gives "" and optInt
     * gives 0 for a missing key, so a sparse object yields empty strings and zeros rather than
     * nulls, and absent keys never throw; jsonObject itself must not be null. mUserImages stays
     * null, so the photo list is parsed from userImg on first use.
     */
    public static UserInfo parse(JSONObject jsonObject) {
        UserInfo userInfo = new UserInfo();
        userInfo.setIntimacy(jsonObject.optInt("intimacy"));

        userInfo.setDisturb(jsonObject.optInt("disturb"));
        // Becomes "" when the key is absent, and equals and hashCode then treat all such parsed
        // users as the same user.
        userInfo.setUserId(jsonObject.optString("userId"));
        userInfo.setBubbleNumber(jsonObject.optString("bubbleNumber"));

        userInfo.setCanSearch(jsonObject.optString("canSearch"));
        userInfo.setClientToken(jsonObject.optString("clientToken"));
        userInfo.setDynamicsPhotos(jsonObject.optString("dynamicsPhotos"));
        userInfo.setFriendLimit(jsonObject.optString("friendLimit"));
        userInfo.setHeadImg(jsonObject.optString("headImg"));
        userInfo.setHeadImgPreview(jsonObject.optString("headImgPreview"));
        userInfo.setIsTrueHeadimg(jsonObject.optString("isTrueHeadimg"));

        userInfo.setLastLoginTime(jsonObject.optString("lastLoginTime"));
        userInfo.setLatitude(jsonObject.optString("latitude"));
        userInfo.setLongitude(jsonObject.optString("longitude"));
        userInfo.setLocationDesc(jsonObject.optString("locationDesc"));
        userInfo.setLoginName(jsonObject.optString("loginName"));
        userInfo.setMobileNo(jsonObject.optString("mobileNo"));
        userInfo.setNickName(jsonObject.optString("nickName"));
        userInfo.setOpenKey(jsonObject.optString("openKey"));
        userInfo.setPhoneUniqueKey(jsonObject.optString("phoneUniqueKey"));
        userInfo.setQrcodeUrl(jsonObject.optString("qrcodeUrl"));
        userInfo.setRegisterDate(jsonObject.optString("registerDate"));
        userInfo.setRelation(jsonObject.optInt("relation"));
        userInfo.setRemark(jsonObject.optString("remark"));
        userInfo.setRequestSource(jsonObject.optInt("requestSource"));
        userInfo.setStatus(jsonObject.optInt("status"));
        userInfo.setThirdPartyId(jsonObject.optString("thirdPartyId"));
        userInfo.setThirdPartyToken(jsonObject.optString("thirdPartyToken"));
        userInfo.setThirdPartyType(jsonObject.optString("thirdPartyType"));
        userInfo.setTopicUrl(jsonObject.optString("topicUrl"));
        userInfo.setUserCategoryId(jsonObject.optString("userCategoryId"));
        userInfo.setUserH2Value(jsonObject.optString("userH2Value"));
        userInfo.setUserMood(jsonObject.optString("userMood"));
        userInfo.setUserPhizEndTime(jsonObject.optString("userPhizEndTime"));
        userInfo.setUserPhizId(jsonObject.optString("userPhizId"));
        userInfo.setUserPoints(jsonObject.optString("userPoints"));
        userInfo.setUserPraise(jsonObject.optString("userPraise"));
        userInfo.setUserPwd(jsonObject.optString("userPwd"));
        userInfo.setUserSex(jsonObject.optString("userSex"));
        userInfo.setUserSort(jsonObject.optString("userSort"));
        userInfo.setUserSource(jsonObject.optString("userSource"));
        userInfo.setUserVcr(jsonObject.optString("userVcr"));
        userInfo.setImAccount(jsonObject.optString("imAccount"));
        userInfo.setBirthday(jsonObject.optString("birthday"));
        userInfo.setProfession(jsonObject.optString("profession"));//工作、行业
        userInfo.setCity(jsonObject.optString("city"));
        userInfo.setRegionName(jsonObject.optString("regionName"));
        userInfo.setHobbyBook(jsonObject.optString("hobbyBook"));
        userInfo.setIndustryId(jsonObject.optString("industryId"));
        userInfo.setHoroscope(jsonObject.optString("horoscope"));
        userInfo.setHobbyMusic(jsonObject.optString("hobbyMusic"));
        userInfo.setRegionId(jsonObject.optString("regionId"));
        userInfo.setCompany(jsonObject.optString("company"));
        userInfo.setTag(jsonObject.optString("tag"));
        userInfo.setSchoolName(jsonObject.optString("schoolName"));
        userInfo.setHobbyMovie(jsonObject.optString("hobbyMovie"));
        userInfo.setAge(jsonObject.optString("age"));
        // Goes through setUserImg(String), which also clears the list cache.
        userInfo.setUserImg(jsonObject.optString("userImg"));
        userInfo.setProfilePercentage(jsonObject.optString("profilePercentage"));
        userInfo.setIsUserVideoAuth(jsonObject.optString("isUserVideoAuth"));

        userInfo.setVipType(jsonObject.optInt("vipType"));
        return userInfo;
    }

    public String getProfilePercentage() {
        return profilePercentage;
    }

    public void setProfilePercentage(String profilePercentage) {
        this.profilePercentage = profilePercentage;
    }

    public String getUserImg() {
        return userImg;
    }

    /**
     * Clearing mUserImages makes the next getUserImgList parse the new text instead of returning a
     * list built from the old text.
     */
    public void setUserImg(String userImg) {
        this.userImg = userImg;
        mUserImages = null;
    }

    /**
     * Parsed or supplied form of the photo wall. It has no DatabaseField annotation, so ORMLite
     * does not store it; it lives only in memory and in the Parcel.
     */
    private ArrayList<String> mUserImages;

    /**
     * Returns the cached list when one exists, otherwise parses userImg. With userImg ["a","b"]
     * the result is [a, b], it is cached, and later calls return that same instance, so a caller's
     * edits to it persist and are parcelled. When userImg is null, empty or not a JSON array (say
     * "abc"), a new empty list comes back each call and nothing is cached, so edits to it are lost
     * and the next call tries to parse again.
     */
    public ArrayList<String> getUserImgList() {
        ArrayList<String> userImgList = mUserImages;
        // Parsing runs only when nothing is cached, so a list set through setUserImg(ArrayList)
        // hides userImg from this method.
        if (userImgList == null && !TextUtils.isEmpty(this.userImg)) {
            try {
                JSONArray jsonArray = new JSONArray(this.userImg);
                userImgList = new ArrayList<>();
                int length = jsonArray.length();
                for (int j = 0; j < length; j++) {
                    // Adds one entry per array slot, so list positions match the positions in the
                    // JSON array.
                    userImgList.add(jsonArray.optString(j, ""));
                }
            } catch (Exception e) {
                // Only the JSONArray constructor can throw here; userImgList is then still null,
                // so the method falls through to a fresh empty list.
                Logger.e("解析用户头像List异常");
            }
        }
        // A list from the cache or from a parse that just succeeded is cached and returned as the
        // same instance.
        if (userImgList != null) {
            mUserImages = userImgList;
            return userImgList;
        }
        return new ArrayList<>();
    }

    /**
     * Replaces only the cache, leaving userImg and so the stored column unchanged. A null argument
     * becomes an empty list, which still counts as cached, so getUserImgList returns that empty
     * list and skips userImg until setUserImg(String) clears it.
     */
    public void setUserImg(ArrayList<String> userImgList) {
        if (userImgList != null) {
            this.mUserImages = userImgList;
        } else {
            this.mUserImages = new ArrayList<String>();
        }
    }


    public int getVipType() {
        return vipType;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    public String getImAccount() {
        return imAccount;
    }

    public void setImAccount(String imAccount) {
        this.imAccount = imAccount;
    }

    public int getDisturb() {
        return disturb;
    }

    public void setDisturb(@UserDisturb int disturb) {
        this.disturb = disturb;
    }

    public String getBubbleNumber() {
        return bubbleNumber;
    }

    public void setBubbleNumber(String bubbleNumber) {
        this.bubbleNumber = bubbleNumber;
    }

    public String getCanSearch() {
        return canSearch;
    }

    /**
     * This setter and the other private ones can be called only from inside the class, where parse
     * uses them; outside callers cannot change these fields through setters.
     */
    private void setCanSearch(String canSearch) {
        this.canSearch = canSearch;
    }

    public String getClientToken() {
        return clientToken;
    }

    private void setClientToken(String clientToken) {
        this.clientToken = clientToken;
    }

    public String getDynamicsPhotos() {
        return dynamicsPhotos;
    }

    private void setDynamicsPhotos(String dynamicsPhotos) {
        this.dynamicsPhotos = dynamicsPhotos;
    }

    public String getFriendLimit() {
        return friendLimit;
    }

    private void setFriendLimit(String friendLimit) {
        this.friendLimit = friendLimit;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getHeadImgPreview() {
        return headImgPreview;
    }

    private void setHeadImgPreview(String headImgPreview) {
        this.headImgPreview = headImgPreview;
    }

    public String getIsTrueHeadimg() {
        return isTrueHeadimg;
    }

    private void setIsTrueHeadimg(String isTrueHeadimg) {
        this.isTrueHeadimg = isTrueHeadimg;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }

    private void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public String getLatitude() {
        return latitude;
    }

    private void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    private void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLocationDesc() {
        return locationDesc;
    }

    public void setLocationDesc(String locationDesc) {
        this.locationDesc = locationDesc;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getOpenKey() {
        return openKey;
    }

    private void setOpenKey(String openKey) {
        this.openKey = openKey;
    }

    public String getPhoneUniqueKey() {
        return phoneUniqueKey;
    }

    public void setPhoneUniqueKey(String phoneUniqueKey) {
        this.phoneUniqueKey = phoneUniqueKey;
    }

    public String getQrcodeUrl() {
        return qrcodeUrl;
    }

    public void setQrcodeUrl(String qrcodeUrl) {
        this.qrcodeUrl = qrcodeUrl;
    }

    public String getRegisterDate() {
        return registerDate;
    }

    public void setRegisterDate(String registerDate) {
        this.registerDate = registerDate;
    }

    public String getIsUserVideoAuth() {
        return isUserVideoAuth;
    }

    public void setIsUserVideoAuth(String isUserVideoAuth) {
        this.isUserVideoAuth = isUserVideoAuth;
    }

    /**
     * Returns nickName when remark is null or "", so it gives a name to show rather than the raw
     * remark. With remark "" and nickName "nick" the result is "nick"; no getter returns the
     * stored remark when it is empty.
     */
    public String getRemark() {
        if (TextUtils.isEmpty(remark)) {
            return nickName;
        }
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getRequestSource() {
        return requestSource;
    }

    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    /**
     * Maps requestSource to a string resource through MyApplication.getInstance(), so the label
     * follows the app's current resources. For example 0, also what parse gives when the key is
     * missing, yields app_019, while 7, 8 or -1 fall to the default app_026. Each constant has its
     * own case, so a new source needs a new case or it shows the default text.
     */
    public String getRequestSourceText() {
        switch (getRequestSource()) {
            case SOURCE_FROM_SEARCH:
                return MyApplication.getInstance().getString(R.string.app_020);
            case SOURCE_FROM_GROUP:
                return MyApplication.getInstance().getString(R.string.app_021);
            case SOURCE_FROM_FRIEND_CARD:
                return MyApplication.getInstance().getString(R.string.app_022);
            case SOURCE_FROM_SEARCH_ID:
                return MyApplication.getInstance().getString(R.string.app_023);
            case SOURCE_FROM_PEIPEI:
                return MyApplication.getInstance().getString(R.string.app_027);
            case SOURCE_FROM_BOTTLE:
                return MyApplication.getInstance().getString(R.string.app_028);
            case SOURCE_FROM_WANTED:
                return MyApplication.getInstance().getString(R.string.app_024);
            case SOURCE_FROM_FORUM:
                return MyApplication.getInstance().getString(R.string.app_025);
            case SOURCE_FROM_CONTACTS:
                return MyApplication.getInstance().getString(R.string.app_019);
            case SOURCE_FROM_VIDEO_CHAT:
                return MyApplication.getInstance().getString(R.string.app_036);
            case SOURCE_FROM_VIDEO:
                return MyApplication.getInstance().getString(R.string.app_037);
            default:
                return MyApplication.getInstance().getString(R.string.app_026);
        }
    }

    /**
     * The annotation does not limit the value; any int is stored.
     */
    public void setRequestSource(@RequestSource int requestSource) {
        this.requestSource = requestSource;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getThirdPartyId() {
        return thirdPartyId;
    }

    public void setThirdPartyId(String thirdPartyId) {
        this.thirdPartyId = thirdPartyId;
    }

    public String getThirdPartyToken() {
        return thirdPartyToken;
    }

    public void setThirdPartyToken(String thirdPartyToken) {
        this.thirdPartyToken = thirdPartyToken;
    }

    public String getThirdPartyType() {
        return thirdPartyType;
    }

    public void setThirdPartyType(String thirdPartyType) {
        this.thirdPartyType = thirdPartyType;
    }

    public String getTopicUrl() {
        return topicUrl;
    }

    public void setTopicUrl(String topicUrl) {
        this.topicUrl = topicUrl;
    }

    public String getUserCategoryId() {
        return userCategoryId;
    }

    public void setUserCategoryId(String userCategoryId) {
        this.userCategoryId = userCategoryId;
    }

    public String getUserH2Value() {
        return userH2Value;
    }

    public void setUserH2Value(String userH2Value) {
        this.userH2Value = userH2Value;
    }

    public String getUserMood() {
        return userMood;
    }

    public void setUserMood(String userMood) {
        this.userMood = userMood;
    }

    public String getUserPhizEndTime() {
        return userPhizEndTime;
    }

    public void setUserPhizEndTime(String userPhizEndTime) {
        this.userPhizEndTime = userPhizEndTime;
    }

    public String getUserPhizId() {
        return userPhizId;
    }

    public void setUserPhizId(String userPhizId) {
        this.userPhizId = userPhizId;
    }

    public String getUserPoints() {
        return userPoints;
    }

    public void setUserPoints(String userPoints) {
        this.userPoints = userPoints;
    }

    public String getUserPraise() {
        return userPraise;
    }

    public void setUserPraise(String userPraise) {
        this.userPraise = userPraise;
    }

    public String getUserPwd() {
        return userPwd;
    }

    public void setUserPwd(String userPwd) {
        this.userPwd = userPwd;
    }

    public String getUserSex() {
        return userSex;
    }

    public void setUserSex(String userSex) {
        this.userSex = userSex;
    }

    public String getUserSort() {
        return userSort;
    }

    public void setUserSort(String userSort) {
        this.userSort = userSort;
    }

    public String getUserSource() {
        return userSource;
    }

    public void setUserSource(String userSource) {
        this.userSource = userSource;
    }

    public String getUserVcr() {
        return userVcr;
    }

    public void setUserVcr(String userVcr) {
        this.userVcr = userVcr;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    /**
     * Adds to the count held in this object; a negative argument lowers it, and int arithmetic
     * wraps past Integer.MAX_VALUE. The new value is what entityOrder returns.
     */
    public void incrementIntimacy(int intimacy) {
        this.intimacy += intimacy;
    }

    public int getIntimacy() {
        return intimacy;
    }

    public void setIntimacy(int intimacy) {
        this.intimacy = intimacy;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getHobbyBook() {
        return hobbyBook;
    }

    public void setHobbyBook(String hobbyBook) {
        this.hobbyBook = hobbyBook;
    }

    public String getIndustryId() {
        return industryId;
    }

    public void setIndustryId(String industryId) {
        this.industryId = industryId;
    }

    public String getHoroscope() {
        return horoscope;
    }

    public void setHoroscope(String horoscope) {
        this.horoscope = horoscope;
    }

    public String getHobbyMusic() {
        return hobbyMusic;
    }

    public void setHobbyMusic(String hobbyMusic) {
        this.hobbyMusic = hobbyMusic;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getHobbyMovie() {
        return hobbyMovie;
    }

    public void setHobbyMovie(String hobbyMovie) {
        this.hobbyMovie = hobbyMovie;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    /**
     * The no-argument constructor that parse uses and that ORMLite needs to create objects for
     * rows it reads.
     */
    public UserInfo() {
    }

    /**
     * Android finds this field by name when reading the Parcel, so it must stay public, static and
     * named CREATOR.
     */
    public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    /**
     * Two users are equal when their userIds match; TextUtils.equals treats two null ids as equal.
     * For anything that is not a UserInfo, Object.equals compares identity, which is false here.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof UserInfo) {
            UserInfo userInfo = (UserInfo) o;
            return TextUtils.equals(userInfo.getUserId(), this.userId);
        } else {
            return super.equals(o);
        }
    }

    /**
     * Agrees with equals: equal userIds give equal hashes, and a null userId hashes to 0.
     */
    @Override
    public int hashCode() {
        return userId != null ? userId.hashCode() : 0;
    }

    /**
     * Same key as the ORMLite id column, so an entity id found here can be used to look up the
     * stored row.
     */
    @Override
    public String entityId() {
        return userId;
    }

    /**
     * Same fallback as getRemark, written directly against the fields: an empty or null remark
     * gives nickName.
     */
    @Override
    public String entityName() {
        return TextUtils.isEmpty(remark) ? nickName : remark;
    }

    @Override
    public String entityDescription() {
        return userMood;
    }

    @Override
    public String entityImage() {
        return headImg;
    }

    /**
     * Returns the constant 0 for every user; the value that differs between users is entityOrder.
     */
    @Override
    public short entitySort() {
        return 0;
    }

    /**
     * Returns intimacy widened to long, so intimacy 42 gives 42L.
     */
    @Override
    public long entityOrder() {
        return intimacy;
    }

    /**
     * Declared last but the first value written to and read from the Parcel; parse fills it from
     * "intimacy" and incrementIntimacy adjusts it.
     */
    @DatabaseField
    private int intimacy;
}
