/*
 * Implements every IHttpCallback method with an empty body. A caller can subclass it and override
 * only the events it cares about; used as is, it ignores every event.
 */
package com.pelvilix.net;

/**
 * 空实现
 */
public class HttpCallbackEmptyImplements implements IHttpCallback {
    @Override
    public void onStart(MSHttpRequest request) {

    }

    @Override
    public void onProgress(MSHttpRequest request, long currentLen, long contentLen) {

    }

    @Override
    public void onUpProgress(MSHttpRequest request, long upLen, long totalLen, float uploadRatio, long networkSpeed) {

    }

    @Override
    public void onFinish(MSHttpRequest request) {

    }

    /**
     * Success and failure both arrive with a ParseResult. Unless a subclass overrides these
     * methods, that result is dropped.
     */
    @Override
    public void onSuccess(MSHttpRequest request, MSHttpResponseHandler.ParseResult parseResult) {

    }

    @Override
    public void onFailure(MSHttpRequest request, MSHttpResponseHandler.ParseResult parseResult) {

    }

    @Override
    public void onCancel(MSHttpRequest request) {

    }

    @Override
    public void onFinally(MSHttpRequest request) {

    }
}
