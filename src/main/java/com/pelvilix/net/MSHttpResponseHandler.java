/*
 * An OkHttp callback that turns one call's outcome into the owning request's main-thread events.
 * onResponse reads a successful body into memory, passes the bytes to the subclass's parse, and
 * then sends finish followed by success or failure. onFailure sends either cancel, or finish plus
 * failure. Each path ends with fireOnFinally. setRequest must be called before the call is
 * enqueued, as MSHttpRequest.execute does.
 */
package com.pelvilix.net;

import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import okio.BufferedSource;

public abstract class MSHttpResponseHandler implements Callback {
    public static final int BUFFER_SIZE = 2048;
    protected MSHttpRequest mRequest;
    protected int mHttpStatusCode = 0;

    public static class ParseResult {
        @Nullable
        public MSHttpException exception;
        @Nullable
        public String code;
        @Nullable
        public String msg;
        @Nullable
        public Object data;

        public ParseResult() {
        }

        public ParseResult(MSHttpException exception) {
            this.exception = exception;
        }
    }

    public void setRequest(MSHttpRequest request) {
        this.mRequest = request;
    }

    public int getHttpStatusCode() {
        return mHttpStatusCode;
    }

    @Override
    public void onResponse(Call call, Response response) {
        // The code is kept for getHttpStatusCode whether or not the response succeeded.
        mHttpStatusCode = response.code();
        // isSuccessful covers 2xx codes. Any other code becomes a failure carrying that code and
        // message, and the body is not read.
        if (response.isSuccessful()) {
            byte[] bytes = null;
            try {
                bytes = read(response.body());
                ParseResult ret = parse(bytes);
                // Success needs the business code "0"; a handler that sets no code (file, text,
                // bytes, plain JSON) succeeds unless it reports an exception.
                if ("0".equals(ret.code) || (ret.code == null && ret.exception == null)) {
                    mRequest.fireOnFinish();
                    mRequest.fireOnSuccess(ret);
                } else {
                    mRequest.fireOnFinish();
                    mRequest.fireOnFailure(ret);
                }
            } catch (MSHttpException e) {
                // Exceptions from read or parse become failures, so finish and failure are still
                // sent.
                mRequest.fireOnFinish();
                mRequest.fireOnFailure(new ParseResult(e));
            } catch (IOException e) {
                mRequest.fireOnFinish();
                mRequest.fireOnFailure(new ParseResult(new MSHttpException(e)));
            }
        } else {
            mRequest.fireOnFinish();
            mRequest.fireOnFailure(new ParseResult(new MSHttpException(response.code(), response.message())));
        }
        // Releases the connection whether or not the body was read to its end.
        Util.closeQuietly(response);
        mRequest.fireOnFinally();
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A cancelled call reports only cancel and finally, with no finish message.
        if (call != null && call.isCanceled()) {
            mRequest.fireOnCancel();
            mRequest.fireOnFinally();
        } else {
            mRequest.fireOnFinish();
            mRequest.fireOnFailure(new ParseResult(new MSHttpException(e)));
            mRequest.fireOnFinally();
        }
    }

    /**
     * @param responseBody 响应流
     * @return 将流转成字节数组
     * @throws IOException exception
     */
    @WorkerThread
    protected byte[] read(ResponseBody responseBody) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        int currentBytes = 0;

        // contentLength is -1 when the length is unknown, and progress then carries -1 as the
        // total.
        int totalBytes = (int) responseBody.contentLength();

        BufferedSource bufferedSource = responseBody.source();
        byte[] bytes = new byte[BUFFER_SIZE];
        int bytesRead;
        // Reads up to 2048 bytes per pass and reports the running total after each chunk. For
        // example, a 5000-byte body reports 2048, then 4096, then 5000.
        while ((bytesRead = bufferedSource.read(bytes)) != -1) {
            byteArrayOutputStream.write(bytes, 0, bytesRead);
            currentBytes = currentBytes + bytesRead;
            mRequest.fireOnProgress(currentBytes, totalBytes);
        }
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        Util.closeQuietly(byteArrayOutputStream);
        return byteArray;
    }

    /**
     * 用于解析数据，由于服务端可能不同，
     * 所以实际使用中可能需要针对该接口进行重写，以达到兼容效果
     *
     * @param data 待解析的bytes
     *
     * @return 解析结果
     */
    @WorkerThread
    protected abstract ParseResult parse(byte[] data);
}
