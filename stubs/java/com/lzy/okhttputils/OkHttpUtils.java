/*
 * Stand-in for okhttputils' OkHttpUtils (not served by any registry), on okhttp3: global settings
 * (timeouts, cookie jar, common params, cache mode and time, debug log) and form POSTs whose
 * answers reach the callback on the main thread. The cache keeps successful answers in memory,
 * keyed by url and form; cache time -1 never expires.
 */
package com.lzy.okhttputils;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lzy.okhttputils.cache.CacheMode;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.model.HttpParams;
import com.lzy.okhttputils.request.PostRequest;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {

    private static Application sContext;
    private static OkHttpUtils sInstance;

    private final Handler mDelivery = new Handler(Looper.getMainLooper());
    private final Map<String, String[]> mCache = new ConcurrentHashMap<>();
    private final HttpParams mCommonParams = new HttpParams();
    private OkHttpClient.Builder mBuilder = new OkHttpClient.Builder();
    private OkHttpClient mClient;
    private String mDebugTag;
    private CacheMode mCacheMode = CacheMode.DEFAULT;
    private long mCacheTime = -1;

    public static void init(Application app) {
        sContext = app;
    }

    public static Context getContext() {
        if (sContext == null) {
            throw new IllegalStateException("call OkHttpUtils.init(Application) first");
        }
        return sContext;
    }

    public static synchronized OkHttpUtils getInstance() {
        if (sInstance == null) {
            sInstance = new OkHttpUtils();
        }
        return sInstance;
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    /** Logs each request and its outcome under this tag. */
    public OkHttpUtils debug(String tag) {
        mDebugTag = tag;
        return this;
    }

    public OkHttpUtils setConnectTimeout(long millis) {
        return rebuild(mBuilder.connectTimeout(millis, TimeUnit.MILLISECONDS));
    }

    public OkHttpUtils setReadTimeOut(long millis) {
        return rebuild(mBuilder.readTimeout(millis, TimeUnit.MILLISECONDS));
    }

    public OkHttpUtils setWriteTimeOut(long millis) {
        return rebuild(mBuilder.writeTimeout(millis, TimeUnit.MILLISECONDS));
    }

    public OkHttpUtils setCookieStore(CookieJar cookieStore) {
        return rebuild(mBuilder.cookieJar(cookieStore));
    }

    public OkHttpUtils setCacheMode(CacheMode cacheMode) {
        mCacheMode = cacheMode;
        return this;
    }

    /** @param millis how long a cached answer stays good; -1 for ever */
    public OkHttpUtils setCacheTime(long millis) {
        mCacheTime = millis;
        return this;
    }

    /** Fields added to every request's form. */
    public OkHttpUtils addCommonParams(HttpParams params) {
        mCommonParams.urlParamsMap.putAll(params.urlParamsMap);
        return this;
    }

    private synchronized OkHttpUtils rebuild(OkHttpClient.Builder builder) {
        mBuilder = builder;
        mClient = null;
        return this;
    }

    private synchronized OkHttpClient client() {
        if (mClient == null) {
            mClient = mBuilder.build();
        }
        return mClient;
    }

    /** Runs a form POST of the common params (PostRequest.execute). */
    public void execute(String url, Object tag, final StringCallback callback) {
        FormBody.Builder form = new FormBody.Builder();
        StringBuilder cacheKey = new StringBuilder(url);
        // The form is built from the common params alone, so the request carries no fields of its
        // own; the real okhttputils lets a request add its own fields with params(key, value),
        // which the PostRequest here does not offer.
        for (Map.Entry<String, String> e : mCommonParams.urlParamsMap.entrySet()) {
            form.add(e.getKey(), e.getValue());
            cacheKey.append('&').append(e.getKey()).append('=').append(e.getValue());
        }
        final String key = cacheKey.toString();
        final Request request = new Request.Builder().url(url).tag(tag).post(form.build()).build();
        log("POST " + url);

        if (mCacheMode == CacheMode.FIRST_CACHE_THEN_REQUEST) {
            String[] cached = mCache.get(key);
            if (cached != null && (mCacheTime == -1 || System.currentTimeMillis() - Long.parseLong(cached[0]) < mCacheTime)) {
                mDelivery.post(() -> callback.onResponse(true, cached[1], request, null));
            }
        }

        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                log("failed " + url + ": " + e);
                mDelivery.post(() -> callback.onError(false, call, null, e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body() == null ? "" : response.body().string();
                log(response.code() + " " + url);
                if (!response.isSuccessful()) {
                    mDelivery.post(() -> callback.onError(false, call, response, null));
                    return;
                }
                if (mCacheMode == CacheMode.FIRST_CACHE_THEN_REQUEST) {
                    mCache.put(key, new String[]{String.valueOf(System.currentTimeMillis()), body});
                }
                mDelivery.post(() -> callback.onResponse(false, body, request, response));
            }
        });
    }

    private void log(String msg) {
        if (mDebugTag != null) {
            Log.d(mDebugTag, msg);
        }
    }
}
