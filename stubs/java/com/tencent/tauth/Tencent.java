/*
 * Stand-in for the QQ open SDK's Tencent (not served by any registry). Sign-in goes through the
 * QQ app: without "com.tencent.mobileqq" on the phone, login reports onError; with it, QQ's
 * authorize screen is started for result (request code 11101) and onActivityResultData reads its
 * answer ("key_response", the JSON with openid, access_token, expires_in).
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final int REQUEST_LOGIN = 11101;
    private static final String QQ_AUTH_ACTIVITY = "com.tencent.open.agent.AgentActivity";

    private final QQToken mToken;

    private Tencent(String appId) {
        mToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isSessionValid() {
        return mToken.isSessionValid();
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        return login(activity, scope, listener, false);
    }

    /** @param qrcode allow QR-code sign-in (QQ's own screen decides) */
    public int login(Activity activity, String scope, IUiListener listener, boolean qrcode) {
        if (activity == null || !isQQInstalled(activity)) {
            listener.onError(new UiError("QQ is not installed on this phone"));
            return -1;
        }
        Intent intent = new Intent().setClassName(QQ_PACKAGE, QQ_AUTH_ACTIVITY)
                .putExtra("client_id", mToken.getAppId())
                .putExtra("scope", scope)
                .putExtra("qrcode", qrcode);
        try {
            activity.startActivityForResult(intent, REQUEST_LOGIN);
            return 0;
        } catch (ActivityNotFoundException e) {
            listener.onError(new UiError(e.toString()));
            return -1;
        }
    }

    public void logout(Context context) {
        mToken.setAccessToken(null, "0");
        mToken.setOpenId(null);
    }

    /** @param expiresIn seconds, as the login answer gives them */
    public void setAccessToken(String accessToken, String expiresIn) {
        mToken.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        mToken.setOpenId(openId);
    }

    public String getOpenId() {
        return mToken.getOpenId();
    }

    public QQToken getQQToken() {
        return mToken;
    }

    /** Hands QQ's answer to the listener; false when the request code is not a QQ one. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN && requestCode != 10102) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
            return true;
        }
        String response = data == null ? null : data.getStringExtra("key_response");
        if (response == null) {
            listener.onError(new UiError("the result carries no key_response"));
            return true;
        }
        try {
            listener.onComplete(new JSONObject(response));
        } catch (JSONException e) {
            listener.onError(new UiError(e.getMessage()));
        }
        return true;
    }
}
