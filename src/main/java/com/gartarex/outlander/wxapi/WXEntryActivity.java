/*
 * Receives WeChat SDK callbacks and drives the WeChat login chain. When authorization succeeds,
 * the code is exchanged for an access token and openid, and the token is then checked with WeChat.
 * If the openid matches the one stored in the "logging_type_id" preferences, the app logs in on
 * its own server; otherwise, or on server error code "3", the openid is stored and the
 * phone-binding screen opens. Each step starts the next from its network callback, and the
 * activity finishes at the branches that end the flow.
 */
package com.gartarex.outlander.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelvilix.ActivityManager;
import com.pelvilix.net.HttpCallbackEmptyImplements;
import com.pelvilix.net.MSHttpRequest;
import com.pelvilix.net.MSHttpResponseHandler;
import com.pelvilix.utls.StringUtils;
import com.gartarex.outlander.MyApplication;
import com.gartarex.outlander.activity.login.LoginManager;
import com.gartarex.outlander.http.BusinessRequestFactory;
import com.gartarex.outlander.session.Session;
import com.gartarex.outlander.session.User;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.orhanobut.logger.Logger;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = WXEntryActivity.class.getSimpleName();
    //微信登录返回消息类型
    private static final int RETURN_MSG_TYPE_LOGIN = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hands the launching intent to the SDK, which calls onReq or onResp on this activity; no
        // layout is set.
        MyApplication.mWxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Incoming requests from WeChat are not handled; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        //返回结果类型
        int type = baseResp.getType();

        // Unlisted error codes fall to default and leave the activity open. A successful response
        // of a non-login type does the same.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                if (type == RETURN_MSG_TYPE_LOGIN) {
                    // The cast relies on the type check above, since only login responses are
                    // SendAuth.Resp.
                    String code = ((SendAuth.Resp) baseResp).code;
                    Log.i(TAG, "code:------>received");
                    if (!TextUtils.isEmpty(code)) {
                        // Builds the OAuth request that trades the one-time code for an access
                        // token and openid.
                        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
                                + "YOUR_WX_APP_ID"
                                + "&secret="
                                + "YOUR_WX_APP_SECRET"
                                + "&code="
                                + code
                                + "&grant_type=authorization_code";
                        sendUrl(url);
                    } else {
                        // With an empty code, only a toast is shown and the activity is not
                        // finished.
                        Toast.makeText(this, "这里拿到了这个code，去做2次网络请求获取access_token和用户个人信息", Toast.LENGTH_SHORT).show();
                    }

                }
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Toast.makeText(this, "拒绝授权微信登录", Toast.LENGTH_SHORT).show();
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                // Non-login cancellations still show a toast, but with an empty message.
                String message = "";
                if (type == RETURN_MSG_TYPE_LOGIN) {
                    message = "取消了微信登录";
                }
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Posts the token-exchange URL, tagged with this activity. A reply without "access_token" or
     * "openid" makes getString throw JSONException; it is only printed, so the chain stops and the
     * activity stays open.
     */
    private void sendUrl(String url) {
        OkHttpUtils.post(url)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            // An empty body ends the chain silently.
                            if (StringUtils.isNull(s))
                                return;
                            JSONObject jsonObject = new JSONObject(s);
                            String access_token = jsonObject.getString("access_token");
                            String openid = jsonObject.getString("openid");
                            Log.i("pppp", "新id:"+openid);
                            CheckTokenCanUse(access_token, openid);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })
        ;
    }

    /**
     * Asks WeChat whether the access token is valid for this openid. It proceeds when the HTTP
     * status is 200 or the status message is "OK"; the response body is not inspected.
     */
    private void CheckTokenCanUse(final String access_token, final String openid) {
        String url = "https://api.weixin.qq.com/sns/auth?access_token=" + access_token + "&openid=" + openid;
        OkHttpUtils.post(url)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        if (response == null) {
                            return;
                        }
                        if (response.code()==200 || response.message().equals("OK")) {
                            SharedPreferences preferences = getSharedPreferences("logging_type_id", Context.MODE_PRIVATE);
                            String savedOpenid = preferences.getString("logging_type_wechat_id",null);
                            // The saved openid is written by bindPhone, so only an account that
                            // has already gone through binding once logs in directly.
                            if(openid.equals(savedOpenid)) {   //直接登录
                                //登录到本地服务器
                                BusinessRequestFactory.loginByWx(openid)
                                    .setCallback(new HttpCallbackEmptyImplements() {
                                    // The server result data is a JSON string. Its token is stored
                                    // on the session user before the login event is posted and the
                                    // follow-up LoginManager calls run.
                                    @Override
                                    public void onSuccess(MSHttpRequest request, MSHttpResponseHandler.ParseResult result) {
                                        Logger.i("登录成功："+result.code);
                                        String response = (String)result.data;
                                        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(response);
                                        // 将登录完成的用户token保存到当前用户
                                        Session.getSession().getUser().setToken(jsonObject.getString("token"));
                                        EventBus.getDefault().post(new LoginManager.LoginEvent(LoginManager.LoginEvent.EVENT_LOGGED));
                                        LoginManager.getUseInfo();
                                        LoginManager.loginedOperationalOrder(response);
                                        LoginManager.getRongToken();
                                        LoginManager.requestFriendListToNet();

                                        WXEntryActivity.this.finish();

                                    }
                                    @Override
                                    public void onFailure(MSHttpRequest request, MSHttpResponseHandler.ParseResult data) {
                                        // Only failure code "3" leads to phone binding; any other
                                        // failure leaves the activity open with no message.
                                        if("3".equals(data.code)) {
                                            Logger.e("登录失败："+data.msg);
                                            //手机绑定
                                            bindPhone(openid);
                                        }
                                    }
                                }).execute();
                            } else {
                                //手机绑定
                                bindPhone(openid);
                            }
                        }
                    }
                })
        ;
    }

    /**
     * Stores the openid first, so the next WeChat login with the same account takes the direct
     * server-login path. It then opens the binding screen by action with the login type and openid
     * as extras and closes this activity.
     */
    private void bindPhone(String openid) {
        Intent intent = new Intent();
        intent.putExtra("third_login_type", "WeChat");
        intent.putExtra("third_openid", openid);
        SharedPreferences preferences = getSharedPreferences("logging_type_id", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("logging_type_wechat_id", openid); //存登录类型微信openid
        editor.apply();
        ActivityManager.getActivityManager().startWithAction(".activity.login.BindPhoneNum", intent);
        WXEntryActivity.this.finish();
    }

    /**
     * Fetches the WeChat profile and copies nickname, avatar URL and sex into the session user,
     * using opt getters that default when a field is missing. It saves the user and opens the
     * binding screen without extras.
     */
    private void getWechatUserInfo(String access_token, String openid) {
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + access_token + "&openid=" + openid;
        OkHttpUtils.post(url)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        if (response == null) {
                            return;
                        }
                        if (response.code()==200 || response.message().equals("OK")) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                User user = Session.getSession().getUser();
                                user.setName(jsonObject.optString("nickname"));
                                user.setPicUrl(jsonObject.optString("headimgurl"));
                                user.setSex(jsonObject.optInt("sex"));
                                user.save();

                                //重定向到手机绑定界面
                                ActivityManager.getActivityManager().startWithAction(".activity.login.BindPhoneNum");
                                WXEntryActivity.this.finish();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                })
        ;
    }
}
