/*
 * Stand-in for okhttputils' StringCallback (not served by any registry): gets a request's body as
 * text, on the main thread. A cached answer comes with isFromCache true and no response.
 */
package com.lzy.okhttputils.callback;

import android.support.annotation.Nullable;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class StringCallback {

    public abstract void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response);

    /** The request failed (no connection, or a status other than 2xx). */
    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
    }
}
