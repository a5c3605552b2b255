/*
 * Builds one OkHttp call from a URL, a method, headers and MSHttpRequestParams. It enqueues the
 * call with an MSHttpResponseHandler as the OkHttp callback and relays each lifecycle event back
 * to the main thread. The handler runs on OkHttp's threads and calls the fire methods. Each fire
 * method posts a Message to a Handler on the main looper, and handleMessage turns it into the
 * matching protected on-method, which forwards to the optional IHttpCallback. Configure the
 * request with the chained setters and then call execute; setResponseHandler must come before
 * that. Subclasses can override onExecuteBefore to veto or adjust a request, and the on-methods to
 * react without a callback.
 */
package com.pelvilix.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;

import com.pelvilix.BuildConfig;
import com.pelvilix.thread.GlobalThreadQueue;
import com.orhanobut.logger.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;
import java.util.Set;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.RequestBody;

public class MSHttpRequest implements Handler.Callback{
    @Retention(RetentionPolicy.SOURCE)
    public @interface Method {

    }

    /**
     * Values for setMethod. executeRealRequest switches on exactly these two, so any other value
     * enqueues nothing.
     */
    public static final int GET = 0;
    public static final int POST = 1;

    private static final String TAG = "HttpRequest";

    /**
     * What-codes for main-thread messages: each fire method sends one, and handleMessage
     * dispatches on it.
     */
    private static final int MSG_PROGRESS = 1;
    private static final int MSG_FINISH = 2;
    private static final int MSG_SUCCESS = 3;
    private static final int MSG_FAILED = 4;
    private static final int MSG_CANCEL = 5;
    private static final int MSG_FINALLY = 6;
    private static final int MSG_START = 0;
    private static final int MSG_UPPROGRESS = 7;

    private String url;
    private int mMethod = GET;
    private Object mTag = null;
    private MSHttpClient mHttpClient;
    private Context mContext;

    private MSHttpRequestParams mRequestParams;
    /**
     * A single builder is reused by get and post, so headers, the tag and cache control set
     * beforehand all end up on the built Request.
     */
    private Request.Builder mRequestBuilder;
    private MSHttpResponseHandler mResponseHandler;
    private Call mCall;

    private IHttpCallback mCallback;
    private Handler mMainThreadHandler;
    /**
     * Holds the latest success or failure result. It is set on the main thread just before
     * onSuccess or onFailure runs, so getResponseResult already returns it from inside those
     * callbacks.
     */
    protected MSHttpResponseHandler.ParseResult mResult;

    /**
     * Sets up empty params, a fresh builder and a Handler bound to the main looper with this
     * object as its callback, whichever thread constructs the request.
     */
    protected MSHttpRequest(MSHttpClient httpClient) {
        mHttpClient = httpClient;
        mRequestParams = new MSHttpRequestParams();
        mRequestBuilder = new Request.Builder();
        mMainThreadHandler = new Handler(Looper.getMainLooper(), this);

        // By default every request is sent with no-cache and no-store; setCacheControl replaces
        // this.
        CacheControl.Builder builder = new CacheControl.Builder();
        builder.noCache();
        builder.noStore();
        mRequestBuilder.cacheControl(builder.build());
    }

    protected MSHttpRequest() {
        // Falls back to the shared client from MSHttpClient.defaultClient.
        this(MSHttpClient.defaultClient());
    }

    /**
     * 执行mRequestBuilder
     */
    public void execute() {
        // The hook runs first, so a subclass can still set the handler, tag or params before the
        // checks below, or veto the request by returning false.
        if (!onExecuteBefore()) {
            return;
        }
        if (mResponseHandler == null) {
            throw new NullPointerException("you must set a handler to handle response");
        }

        //用户没有显式的给出tag时，这里做一个统一的tag设置
        mResponseHandler.setRequest(this);
        if (mTag == null) {
            mTag = String.format("%s on %s", url, System.currentTimeMillis());
        }
        mRequestBuilder.tag(mTag);

        //添加header 标识
        mRequestBuilder.addHeader("User-Agent", "GartaRex Android Client");

        // The start message is posted before the call is enqueued, so onStart is queued ahead of
        // every message the response handler sends later. The handler already points back at this
        // request through setRequest above, which all of its fire calls rely on.
        fireOnStart();
        executeRealRequest();
    }

    /**
     * 取消当前请求
     */
    public void cancel() {
        // There is nothing to cancel until execute has created a call.
        if (mCall == null) {
            return;
        }
        // Cancelling a call that is still in flight makes OkHttp report it through the handler's
        // onFailure, which then sends cancel and finally instead of finish and failure.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                mCall.cancel();
            }
        };

        // 在主线程调用时转到工作线程执行取消
        if (Looper.myLooper() == Looper.getMainLooper()) {
            GlobalThreadQueue.shareInstance().postToWork(runnable);
        } else {
            runnable.run();
        }
    }

    public void cancelAll() {
        mHttpClient.cancelAll();
    }

    /**
     * 设置url
     *
     * @param url 基础url
     *
     * @return MSHttpRequest
     */
    public MSHttpRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * 获取baseUrl
     *
     * @return baseUrl
     */
    public String getUrl() {
        return url;
    }

    /**
     * 设置该请求的方法，默认是GET
     *
     * @param method GET or POST
     */
    public MSHttpRequest setMethod(@Method int method) {
        mMethod = method;
        return this;
    }

    /**
     * 获取该请求的方法
     *
     * @return GET or POST
     */
    public int getMethod() {
        return mMethod;
    }

    /**
     * 设置当前请求的tag
     *
     * @param tag tag
     *
     * @return MSHttpRequest
     */
    public MSHttpRequest setTag(Object tag) {
        mTag = tag;
        return this;
    }

    /**
     * 获取当前请求的tag
     *
     * @return tag
     */
    public Object getTag() {
        return mTag;
    }

    /**
     * 设置请求参数
     *
     * @param requestParams MSHttpRequestParams
     */
    public MSHttpRequest setRequestParams(MSHttpRequestParams requestParams) {
        mRequestParams = requestParams;
        return this;
    }

    /**
     * 获取当前请求的请求参数
     *
     * @return MSHttpRequestParams
     */
    public MSHttpRequestParams getRequestParams() {
        return mRequestParams;
    }

    /**
     * 获取http response status code
     *
     * @return http response status code
     */
    public int getHttpStatusCode() {
        // Stays 0 without a handler, or before a response arrives, because the handler starts at 0
        // and records the code only in onResponse.
        int code = 0;
        if (mResponseHandler != null) {
            code = mResponseHandler.getHttpStatusCode();
        }
        return code;
    }

    /**
     * 设置context
     *
     * @param context 当前上下文
     */
    public MSHttpRequest setContext(Context context) {
        mContext = context;
        return this;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * 设置请求结果处理对象
     *
     * @param responseHandler MSHttpResponseHandler
     */
    public MSHttpRequest setResponseHandler(MSHttpResponseHandler responseHandler) {
        mResponseHandler = responseHandler;
        return this;
    }

    public MSHttpRequest setCallback(IHttpCallback callback) {
        mCallback = callback;
        return this;
    }

    /**
     * 设置请求的http header，具体参考okhttp3的相关文档
     */
    public MSHttpRequest setHeader(String key, String value) {
        // header() replaces any earlier values under this name, while addHeader below appends
        // another value.
        mRequestBuilder.header(key, value);
        return this;
    }

    /**
     * 添加请求header,具体参见okhttp3的相关文档
     */
    public MSHttpRequest addHeader(String key, String value) {
        mRequestBuilder.addHeader(key, value);
        return this;
    }

    /**
     * 添加请求header,具体参见okhttp3的相关文档
     */
    public MSHttpRequest setHeaders(Map<String, String> header) {
        // Each entry replaces the existing values for its key, and headers whose keys are not in
        // the map stay as they are.
        Set<Map.Entry<String, String>> entrySet = header.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            mRequestBuilder.header(entry.getKey(), entry.getValue());
        }
        return this;
    }

    public MSHttpRequest setCacheControl(CacheControl cacheControl) {
        mRequestBuilder.cacheControl(cacheControl);
        return this;
    }

    public MSHttpRequest setClient(MSHttpClient client) {
        mHttpClient = client;
        return this;
    }

    /**
     * 重写此方法，在请求开始执行前添加处理操作
     * {@link #execute()}
     */
    protected boolean onExecuteBefore() {
        // The default lets every request run; return false to stop execute before any check or
        // message.
        return true;
    }

    private void executeRealRequest() {
        int method = mMethod;

        // Params can force POST whatever setMethod chose, so a request set to GET whose params
        // report must-post still goes out as a POST.
        if (mRequestParams.isMustPost()) {
            method = POST;
        }

        switch (method) {
            case GET:
                get();
                break;
            case POST:
                post();
                break;
        }

        // In debug builds, logs the URL together with the dispatcher's queued and running call
        // counts right after enqueueing.
        if (BuildConfig.DEBUG) {
            Logger.d("发送请求\nURL: %s\n队列中请求数: %d\n执行中请求数: %d",
                    getUrl(),
                    mHttpClient.getInternalHttpClient().dispatcher().queuedCallsCount(),
                    mHttpClient.getInternalHttpClient().dispatcher().runningCallsCount());
        }

    }

    private void get() {
        // The query goes on a copy, so executing the request again doesn't append it twice.
        String url = this.url;
        if (mRequestParams != null) {
            // The query is concatenated directly onto the URL, so any "?" separator must already
            // be part of either the url or the query.
            url = String.format("%s%s", url, mRequestParams.getQuery());
        }

        Request r = mRequestBuilder.url(url).get().build();
        mCall = mHttpClient.getInternalHttpClient().newCall(r);
        // The response handler is the OkHttp callback, so parsing and all fire calls happen on
        // OkHttp's threads, not the caller's.
        mCall.enqueue(mResponseHandler);

        if (BuildConfig.DEBUG) {
            Logger.d("get请求 request " + url + " ,params = " + mRequestParams.getJsonObjectBody().toString());
        }
    }

    /**
     * Unlike get, the params go into the body and the url is used unchanged.
     */
    private void post() {
        RequestBody body = null;
        if (mRequestParams != null) {
            body = mRequestParams.getBody();
        }
        // The body is always wrapped for upload progress before it is attached to the request.
        body = wrapRequestBody(body);
        Request r = mRequestBuilder.url(url).post(body).build();
        mCall = mHttpClient.getInternalHttpClient().newCall(r);
        mCall.enqueue(mResponseHandler);

        if (BuildConfig.DEBUG) {
            Logger.d("post请求 request " + url + " ,params = " + mRequestParams.getJsonObjectBody().toString());
        }
    }


    /**
     * 通过监听上传的速度,及时统计进度
     *
     * @param requestBody requestBody
     * @return requestBody
     */
    public RequestBody wrapRequestBody(RequestBody requestBody) {
        ProgressRequestBody progressRequestBody = new ProgressRequestBody(requestBody);
        progressRequestBody.setListener(new ProgressRequestBody.Listener() {
            @Override
            public void onRequestProgress(long currentSize, long contentLength, long networkSpeed) {
                // Progress is the fraction of bytes sent: 512 of 2048 gives 0.25. done becomes
                // true only when currentSize equals contentLength.
                float currentProgress = currentSize * 1.0f / contentLength;
                ProgressInfo progressInfo = new ProgressInfo(currentSize, contentLength, currentProgress, networkSpeed, currentSize == contentLength);
                // The listener fires while OkHttp writes the body on its own thread, so the
                // snapshot is posted to the main thread rather than delivered directly.
                fireOnUpProgress(progressInfo);
            }
        });

        return progressRequestBody;
    }

    @Nullable
    Call getCall() {
        return mCall;
    }

    /**
     * 经异步处理后返回的数据
     *
     * @return 解析结果
     */
    @Nullable
    public MSHttpResponseHandler.ParseResult getResponseResult() {
        return mResult;
    }

    public void fireOnStart() {
        Message message = mMainThreadHandler.obtainMessage(MSG_START);
        message.sendToTarget();
    }

    public void fireOnProgress(long bytesRead, long contentLength) {
        // The byte counts travel in the message's int arguments, so both are narrowed from long
        // here.
        Message message = mMainThreadHandler.obtainMessage(MSG_PROGRESS, (int) bytesRead, (int) contentLength);
        message.sendToTarget();
    }

    public void fireOnUpProgress(ProgressInfo progressInfo) {
        // The snapshot travels in obj; handleMessage unpacks it into the four values onUpProgress
        // takes.
        Message message = mMainThreadHandler.obtainMessage(MSG_UPPROGRESS, progressInfo);
        message.sendToTarget();
    }

    public void fireOnFinish() {
        Message message = mMainThreadHandler.obtainMessage(MSG_FINISH);
        message.sendToTarget();
    }

    public void fireOnSuccess(MSHttpResponseHandler.ParseResult data) {
        Message message = mMainThreadHandler.obtainMessage(MSG_SUCCESS, data);
        message.sendToTarget();
    }

    public void fireOnFailure(MSHttpResponseHandler.ParseResult data) {
        Message message = mMainThreadHandler.obtainMessage(MSG_FAILED, data);
        message.sendToTarget();
    }

    public void fireOnCancel() {
        Message message = mMainThreadHandler.obtainMessage(MSG_CANCEL);
        message.sendToTarget();
    }

    /**
     * Package-private; the response handler sends it as the last message for each call, after
     * success, failure or cancel.
     */
    void fireOnFinally() {
        Message message = mMainThreadHandler.obtainMessage(MSG_FINALLY);
        message.sendToTarget();
    }

    @Override
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_START:
                onStart();
                break;
            case MSG_PROGRESS:
                onProgress(msg.arg1, msg.arg2);
                break;
            case MSG_UPPROGRESS:
                ProgressInfo progressInfo = (ProgressInfo) msg.obj;
                onUpProgress(progressInfo.getCurrentBytes(), progressInfo.getContentLength(), progressInfo.getCurrentProgress(), progressInfo.getNetworkSpeed());
                break;
            case MSG_FINISH:
                onFinish();
                break;
            case MSG_SUCCESS:
                mResult = (MSHttpResponseHandler.ParseResult) msg.obj;
                onSuccess(mResult);
                break;
            case MSG_FAILED:
                mResult = (MSHttpResponseHandler.ParseResult) msg.obj;
                onFailure(mResult);
                break;
            case MSG_CANCEL:
                onCancel();
                break;
            case MSG_FINALLY:
                onFinally();
                break;
        }
        return true;
    }

    @android.support.annotation.MainThread
    protected void onStart() {
        // Each on-method does nothing without a callback; subclasses override them to react
        // directly.
        if (mCallback == null) {
            return;
        }
        mCallback.onStart(this);
    }

    @android.support.annotation.MainThread
    protected void onProgress(long currentSize, long totalSize) {
        if (mCallback == null) {
            return;
        }
        mCallback.onProgress(this, currentSize, totalSize);
    }

    @android.support.annotation.MainThread
    protected void onUpProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
        if (mCallback == null) {
            return;
        }
        mCallback.onUpProgress(this, currentSize, totalSize, progress, networkSpeed);
    }

    @android.support.annotation.MainThread
    protected void onFinish() {
        if (mCallback == null) {
            return;
        }
        mCallback.onFinish(this);
    }

    @android.support.annotation.MainThread
    protected void onSuccess(MSHttpResponseHandler.ParseResult data) {
        if (mCallback == null) {
            return;
        }
        mCallback.onSuccess(this, data);
    }

    @android.support.annotation.MainThread
    protected void onFailure(MSHttpResponseHandler.ParseResult data) {
        if (mCallback == null) {
            return;
        }
        mCallback.onFailure(this, data);
    }

    @android.support.annotation.MainThread
    protected void onCancel() {
        if (mCallback == null) {
            return;
        }
        mCallback.onCancel(this);
    }

    @android.support.annotation.MainThread
    protected void onFinally() {
        if (mCallback == null) {
            return;
        }
        mCallback.onFinally(this);
    }


}
