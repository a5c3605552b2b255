/*
 * Stand-in for okhttputils' PostRequest (not served by any registry): a form POST of the common
 * params to a url, run by OkHttpUtils.
 */
package com.lzy.okhttputils.request;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

public class PostRequest {

    private final String mUrl;
    private Object mTag;

    public PostRequest(String url) {
        mUrl = url;
    }

    public PostRequest tag(Object tag) {
        mTag = tag;
        return this;
    }

    public void execute(StringCallback callback) {
        OkHttpUtils.getInstance().execute(mUrl, mTag, callback);
    }
}
