package com.pelvilix.location;

/**
 * 定位 事件回调
 */

public interface MSLocationListener {

    /**
     * 定位完成后回调事件
     * @param location MSLocation对象
     */
    void onLocationChanged(MSLocation location);

    /**
     * 定位失败时回调事件
     * @param errorCode 错误码
     * @param errorInfo 错误详细信息
     *
     */
    void onLocationFailed(int errorCode, String errorInfo);
}
