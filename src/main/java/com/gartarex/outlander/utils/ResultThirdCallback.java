/*
 * Callback with three outcomes: success with a possibly null value, failure with a message string,
 * or cancellation.
 */
package com.gartarex.outlander.utils;

import android.support.annotation.Nullable;

public interface ResultThirdCallback<T,E> {


    /**
     * 操作结果成功
     */
    void onSuccess(@Nullable T result);

    /**
     * 操作失败
     */
    void onFailure(String error);


    /**
     *  操作取消
     */

    void onCancel();
}
