/*
 * Stand-in for Qiniu SDK's UpCompletionHandler (the served SDK's cloud can't be reached from
 * here): told on the main thread how an upload ended; response is the store's JSON, null on error.
 */
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {

    void complete(String key, ResponseInfo info, JSONObject response);
}
