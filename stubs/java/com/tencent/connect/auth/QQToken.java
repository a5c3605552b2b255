/*
 * Stand-in for the QQ open SDK's QQToken (not served by any registry): the app id with the
 * signed-in user's access token, its expiry and openid.
 */
package com.tencent.connect.auth;

public class QQToken {

    private final String mAppId;
    private String mAccessToken;
    private String mOpenId;
    private long mExpireTime;

    public QQToken(String appId) {
        mAppId = appId;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getOpenId() {
        return mOpenId;
    }

    /** @param expiresIn seconds from now, as QQ answers "expires_in" */
    public void setAccessToken(String accessToken, String expiresIn) {
        mAccessToken = accessToken;
        mExpireTime = accessToken == null ? 0 : System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    public boolean isSessionValid() {
        return mAccessToken != null && System.currentTimeMillis() < mExpireTime;
    }
}
