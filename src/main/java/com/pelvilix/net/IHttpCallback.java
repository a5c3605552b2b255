package com.pelvilix.net;

import android.support.annotation.MainThread;

/**
 * Http 事件
 */
public interface IHttpCallback {
    /**
     * 开始发起网络请求
     * @param request Http对象
     */
    @MainThread
    void onStart(MSHttpRequest request);

    /**
     * 网络数据读取进度
     * @param request Http对象
     */
    @MainThread
    void onProgress(MSHttpRequest request, long value, long total);

    /**
     * 上传进度
     * @param request Http对象
     * @param currentUp 当前已经上传多少
     * @param totalUp 上传总计
     * @param uploadRatio 上传进度(0-1)
     * @param networkSpeed 网络速度(bytes/s )
     */
    @MainThread
    void onUpProgress(MSHttpRequest request,long currentUp, long totalUp,float uploadRatio, long networkSpeed);

    /**
     * 请求完成接口
     * @param request Http请求对象
     */
    @MainThread
    void onFinish(MSHttpRequest request);

    /**
     * 请求成功
     * @param request 请求对象
     * @param parseResult 解析结果
     */
    @MainThread
    void onSuccess(MSHttpRequest request , MSHttpResponseHandler.ParseResult parseResult);

    /**
     * 请求失败
     * @param request 请求对象
     * @param parseResult 解析错误
     */
    @MainThread
    void onFailure(MSHttpRequest request ,MSHttpResponseHandler.ParseResult parseResult);

    /**
     * 请求被取消
     * @param request 请求对象
     */
    @MainThread
    void onCancel(MSHttpRequest request);

    /**
     * 请求结束
     */
    @MainThread
    void onFinally(MSHttpRequest request);
}
