/*
 * Callback reporting an operation's outcome as a success value or an error, either possibly null.
 */
package com.gartarex.outlander.utils;

import android.support.annotation.Nullable;

public interface ResultCallback<T, E> {

    /**
     * 操作结果成功
     */
    void onSuccess(@Nullable T result);

    /**
     * 操作失败
     */
    void onFailure(@Nullable E error);

}
