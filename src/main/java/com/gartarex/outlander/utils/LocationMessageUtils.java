/*
 * Launches the location chooser from the top activity and delivers the chosen LocationMessageBean
 * to a one-shot listener. startChooseLocation stores the listener in a static field and starts the
 * screen for a result. The host activity must pass its results to onActivityForResult, which reads
 * the bean under EXTRA_RESULT_LOCATION, notifies the listener and clears it.
 */
package com.gartarex.outlander.utils;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.pelvilix.ActivityManager;
import com.gartarex.outlander.activity.LocationActivity;
import com.gartarex.outlander.app.ToolbarActivity;
import com.gartarex.outlander.entity.LocationMessageBean;

/**
 * 位置消息管理工具类
 */
public class LocationMessageUtils {

    /**
     * 位置选择回调码
     */
    public static final int RESULT_CODE_LOCATION = 1008;

    /**
     * 传递选择的位置消息
     */
    public static final String EXTRA_RESULT_LOCATION = "extra_result_location";

    /**
     * Only one listener is pending at a time, and a new launch replaces it.
     */
    private static OnLocationDismissListener mListener;

    /**
     * 启动选择位置的界面
     */
    public static void startChooseLocation(OnLocationDismissListener listener) {

        // With no top activity nothing starts and the listener is never stored or called.
        Activity top = ActivityManager.getActivityManager().getTopActivity();
        if (top == null) {
            return;
        }

        mListener = listener;

        Intent intent = new Intent(top, LocationActivity.class);

        top.startActivityForResult(intent, ToolbarActivity.REQUEST_CODE_LOCATION_SELECTED);

    }

    /**
     * 响应结果
     */
    public static boolean onActivityForResult(int requestCode, int resultCode, Intent data) {

        LocationMessageBean locationInfo = null;
        boolean isHandler = false;

        if (requestCode == ToolbarActivity.REQUEST_CODE_LOCATION_SELECTED && data != null) {
            isHandler = true;
            locationInfo = (LocationMessageBean) data.getSerializableExtra(EXTRA_RESULT_LOCATION);
        }

        // The listener is called on every invocation, with null when the request code differs or
        // no data came back.
        if (mListener != null) {
            mListener.onLocationPickerDismiss(locationInfo);
        }

        mListener = null;

        return isHandler;
    }

    /**
     * 关闭结果事件
     */
    public interface OnLocationDismissListener {

        /**
         * 关闭选择位置界面
         */
        void onLocationPickerDismiss(@Nullable LocationMessageBean locationInfo);
    }

}
