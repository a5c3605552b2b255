/*
 * Stand-in for the QQ open SDK's connect.UserInfo (not served by any registry): asks QQ's open
 * API (graph.qq.com get_user_info) for the signed-in user's profile on a background thread and
 * answers on the main thread: onComplete(JSONObject) when ret == 0, else onError.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Fetches the token holder's profile from QQ's user-info endpoint on a daemon thread, with
 * 15-second timeouts, then posts the result to the main thread. It calls onComplete with the JSON
 * when ret is 0, and otherwise onError with the JSON or exception text.
 */
public class UserInfo {

    private static final String URL_USER_INFO = "https://graph.qq.com/user/get_user_info";

    private final QQToken mToken;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public UserInfo(Context context, QQToken token) {
        mToken = token;
    }

    public void getUserInfo(final IUiListener listener) {
        Thread thread = new Thread(() -> {
            try {
                String url = URL_USER_INFO + "?access_token=" + URLEncoder.encode(mToken.getAccessToken(), "UTF-8")
                        + "&oauth_consumer_key=" + URLEncoder.encode(mToken.getAppId(), "UTF-8")
                        + "&openid=" + URLEncoder.encode(mToken.getOpenId(), "UTF-8") + "&format=json";
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = conn.getInputStream()) {
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                }
                final JSONObject json = new JSONObject(out.toString("UTF-8"));
                if (json.optInt("ret", -1) == 0) {
                    mMainHandler.post(() -> listener.onComplete(json));
                } else {
                    mMainHandler.post(() -> listener.onError(new UiError(json.toString())));
                }
            } catch (Exception e) {
                mMainHandler.post(() -> listener.onError(new UiError(e.toString())));
            }
        }, "qq-user-info");
        thread.setDaemon(true);
        thread.start();
    }
}
