/*
 * Runs QQ or WeChat authorization and turns the result into a server login, a redirect to phone
 * binding, or a UserSimpleInfoEntity handed to the caller's callback. starAuth stores the callback
 * and picks the platform; WeChat only sends its auth request here, while QQ results arrive at
 * loginListener. If the QQ openid matches the one saved in the "logging_type_id" preferences, a
 * server login is tried. Otherwise the token and openid are saved, and the QQ profile is fetched
 * and passed through mHandler to resultCallback. The static isServerSideLogin flag is shared by
 * every instance.
 */
package com.gartarex.outlander.activity.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelvilix.ActivityManager;
import com.pelvilix.net.HttpCallbackEmptyImplements;
import com.pelvilix.net.MSHttpException;
import com.pelvilix.net.MSHttpRequest;
import com.pelvilix.net.MSHttpResponseHandler;
import com.gartarex.outlander.MyApplication;
import com.gartarex.outlander.entity.UserSimpleInfoEntity;
import com.gartarex.outlander.http.BusinessRequestFactory;
import com.gartarex.outlander.session.Session;
import com.gartarex.outlander.utils.ResultThirdCallback;
import com.gartarex.outlander.utils.Util;
import com.orhanobut.logger.Logger;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：第三方授权登录
 */
public class ThirdLoginAuth {
    public static final String LOGIN_TYPE_QQ = "QQ";
    public static final String LOGIN_TYPE_WECHAT = "WeChat";
    /**
     * Used as the SharedPreferences file name rather than a key; the openid is stored inside it
     * under LOGGING_TYPE_QQ_ID.
     */
    public static final String LOGGING_TYPE_ID = "logging_type_id";
    public static final String LOGGING_TYPE_QQ_ID = "logging_type_qq_id";//qq登录的openid
    public static final String LOGGING_TYPE_WECHAT_ID = "logging_type_wechat_id";//微信登录的openid
    /**
     * Static, so one value is shared by all instances; each login call and each cancel resets it
     * to false.
     */
    private static boolean isServerSideLogin = false; //标识是否需要服务端的 授权

    /**
     * Replaced on each starAuth call; only the QQ profile path in mHandler reports through it.
     */
    private ResultThirdCallback<UserSimpleInfoEntity, MSHttpException> resultCallback;

    /**
     * 按平台（QQ / 微信）发起授权
     */
    void starAuth(String authType, ResultThirdCallback<UserSimpleInfoEntity, MSHttpException> resultCallback) {
        this.resultCallback = resultCallback;
        // Any other authType does nothing, although the callback is still stored; a null authType
        // throws NullPointerException from the string switch.
        switch (authType) {
            case LOGIN_TYPE_QQ:
                qqLogin();
                break;
            case LOGIN_TYPE_WECHAT:
                wxLogin();
                break;
        }
    }

    private void wxLogin() {
        // Only dispatches the request; no WeChat response is handled in this class, and
        // resultCallback is not used on this path.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "outlander_sdk_demo_test";
        MyApplication.mWxApi.sendReq(req);
    }

    /**
     * QQ 登录
     */
    private void qqLogin() {
        // Three cases apply. With no valid session, a login starts with the trailing true
        // argument; with a valid session and the flag set, a login starts without that argument.
        // With a valid session and the flag clear, the call only logs out and passes no listener.
        if (!MyApplication.mTencent.isSessionValid()) {
            MyApplication.mTencent.login(ActivityManager.getActivityManager().getTopActivity(), "all", loginListener, true);
            isServerSideLogin = false;
        } else {
            if (isServerSideLogin) {
                String scope = "all";
                MyApplication.mTencent.login(ActivityManager.getActivityManager().getTopActivity(), scope, loginListener);
                isServerSideLogin = false;
                return;
            }
            MyApplication.mTencent.logout(ActivityManager.getActivityManager().getTopActivity());
        }
    }

    /**
     * 自定义监听器实现 IUiListener 接口后，需要实现的方法：
     * onComplete返回授权结果，接口调用成功时执行该方法
     * onError返回错误结果，接口调用出错时执行该方法
     * onCancel取消授权，用户取消授权时执行该方法
     */
    IUiListener loginListener = new BaseUiListener() {

        // Reached only for non-empty responses, which BaseUiListener.onComplete filters. A missing
        // openid throws JSONException, which is only printed, so nothing further happens.
        @Override
        protected void doComplete(JSONObject values) {
            Log.d("SDKQQAgentPref", "loginListener-------");
            try {
                final String qq_openId = values.getString("openid");
                SharedPreferences sp = MyApplication.getContext().getSharedPreferences(LOGGING_TYPE_ID, Context.MODE_PRIVATE);
                String key = sp.getString(LOGGING_TYPE_QQ_ID, null);
                // On a first login the stored key is null and equals returns false. A match means
                // initOpenidAndToken or bindPhone saved this openid earlier, so a server login is
                // tried instead of a fresh profile fetch.
                if (qq_openId.equals(key)) {
                    BusinessRequestFactory.loginByWx(qq_openId).setCallback(new HttpCallbackEmptyImplements() {
                        @Override
                        public void onSuccess(MSHttpRequest request, MSHttpResponseHandler.ParseResult result) {
                            Logger.i("登录成功：" + result.code);
                            String json = (String) result.data;
                            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(json);
                            Session.getSession().getUser().setToken(jsonObject.getString("token"));
                            // Once the token is stored, the login event is posted and the
                            // LoginManager follow-up requests are started in this order.
                            EventBus.getDefault().post(new LoginManager.LoginEvent(LoginManager.LoginEvent.EVENT_LOGGED));
                            LoginManager.getUseInfo();
                            LoginManager.loginedOperationalOrder(json);
                            LoginManager.getRongToken();
                            LoginManager.requestFriendListToNet();
                        }

                        @Override
                        public void onFailure(MSHttpRequest request, MSHttpResponseHandler.ParseResult data) {
                            // Only code "3" leads to phone binding; any other failure code ends
                            // here without a message.
                            if ("3".equals(data.code)) {
                                Logger.e("登录失败：" + data.msg);
                                bindPhone(qq_openId);
                            }
                        }
                    }).execute();
                } else {
                    // The openid is saved before the profile request, so the next login with the
                    // same QQ account takes the server-login branch above.
                    initOpenidAndToken(values);
                    updateUserInfo();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * 用户自定义的监听器，实现IUiListener接口后，需要实现的方法
     */
    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            if (null == response) {
                Util.showResultDialog(ActivityManager.getActivityManager().getTopActivity(), "返回为空", "登录失败");
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            // An empty object such as {} gets the same failure dialog as null.
            if (jsonResponse.length() == 0) {
                Util.showResultDialog(ActivityManager.getActivityManager().getTopActivity(), "返回为空", "登录失败");
                return;
            }
            doComplete((JSONObject) response);
        }

        protected void doComplete(JSONObject values) {
        }

        @Override
        public void onError(UiError e) {
            Util.toastMessage(ActivityManager.getActivityManager().getTopActivity(), "onError: " + e.errorDetail);
            Util.dismissDialog();
        }

        @Override
        public void onCancel() {
            Util.toastMessage(ActivityManager.getActivityManager().getTopActivity(), "onCancel: ");
            Util.dismissDialog();
            // Clears the flag after a cancel, so the next qqLogin with a valid session does not
            // take the server-side branch.
            if (isServerSideLogin) {
                isServerSideLogin = false;
            }
        }
    }

    /**
     * 登录时，处理登录的回调
     */
    private void initOpenidAndToken(JSONObject jsonObject) {
        try {
            // If any of the three keys is absent, getString throws before the openid is saved, and
            // the empty catch drops the error. The token reaches the SDK only when all three
            // values are non-empty.
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            SharedPreferences sp = MyApplication.getContext().getSharedPreferences(LOGGING_TYPE_ID, Context.MODE_PRIVATE);
            SharedPreferences.Editor loggingTypeEditor = sp.edit();
            loggingTypeEditor.putString(LOGGING_TYPE_QQ_ID, openId);
            loggingTypeEditor.apply();
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                MyApplication.mTencent.setAccessToken(token, expires);
                MyApplication.mTencent.setOpenId(openId);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 获取用户信息
     */
    private void updateUserInfo() {
        // Needs a valid session, which depends on the token applied in initOpenidAndToken; without
        // one, no profile is fetched and resultCallback is never called.
        if (MyApplication.mTencent != null && MyApplication.mTencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {
                @Override
                public void onComplete(final Object response) {
                    // Hands the response to mHandler, so the toast and resultCallback run on the
                    // looper thread that created the handler.
                    Message msg = new Message();
                    msg.obj = response;
                    msg.what = 0;
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onError(UiError e) {

                }

                @Override
                public void onCancel() {

                }
            };
            // Each call replaces the stored UserInfo with one built from the current QQ token.
            mInfo = new UserInfo(MyApplication.getContext(), MyApplication.mTencent.getQQToken());
            mInfo.getUserInfo(listener);
        }
    }

    private UserInfo mInfo;

    // 处理获取到的QQ用户信息，回调授权结果
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // updateUserInfo sends only what 0. A profile without a nickname is dropped; otherwise
            // the entity gets the SDK access token, the figureurl_qq photo and the openid as its
            // uid.
            if (msg.what == 0) {
                JSONObject response = (JSONObject) msg.obj;
                if (response.has("nickname")) {
                    try {
                        Toast.makeText(MyApplication.getContext(), "登录成功", Toast.LENGTH_SHORT).show();
                        UserSimpleInfoEntity userSimpleInfoEntity = new UserSimpleInfoEntity();
                        userSimpleInfoEntity.setToken(MyApplication.mTencent.getQQToken().getAccessToken());
                        userSimpleInfoEntity.setPhoto(response.getString("figureurl_qq"));
                        userSimpleInfoEntity.setUid(MyApplication.mTencent.getOpenId());
                        resultCallback.onSuccess(userSimpleInfoEntity);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    };

    /**
     * 跳转绑定手机号页面
     */
    private void bindPhone(String wx_openid) {
        // Passes the openid to the phone-binding screen as third_openid with type "WeChat". It
        // also stores the openid under the QQ key, so a later login with the same openid takes the
        // server-login branch.
        Intent intent = new Intent();
        intent.putExtra("third_login_type", "WeChat");
        intent.putExtra("third_openid", wx_openid);
        SharedPreferences sp = MyApplication.getContext().getSharedPreferences(LOGGING_TYPE_ID, Context.MODE_PRIVATE);
        SharedPreferences.Editor loggingTypeEditor = sp.edit();
        loggingTypeEditor.putString(LOGGING_TYPE_QQ_ID, wx_openid);
        loggingTypeEditor.apply();
        ActivityManager.getActivityManager().startWithAction(".activity.login.BindPhoneNum", intent);
    }

}
