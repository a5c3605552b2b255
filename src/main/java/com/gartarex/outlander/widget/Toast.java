/*
 * Shows a toast through whichever activity is on top of the ActivityManager stack, but only when
 * it is a ToolbarActivity; otherwise the message is dropped. Calls off the main thread are posted
 * to that activity's UI thread.
 */
package com.gartarex.outlander.widget;

import android.app.Activity;
import android.os.Looper;
import android.support.annotation.StringRes;

import com.pelvilix.ActivityManager;
import com.pelvilix.Foundation;
import com.gartarex.outlander.app.ToolbarActivity;

public class Toast {
    public static void show(String message) {
        Activity activity = ActivityManager.getActivityManager().getTopActivity();
        if(activity instanceof ToolbarActivity) {
            // The main looper is the current thread's looper only when running on the UI thread.
            if(Looper.getMainLooper() == Looper.myLooper()) {
                ((ToolbarActivity) activity).toast(message);
            }else{
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((ToolbarActivity) activity).toast(message);
                    }
                });
            }
        }
    }

    /**
     * Resolves the string through the application context, then follows the same path as the text
     * overload.
     */
    public static void show(@StringRes int resid) {
        show(Foundation.shareInstance().currentApplication().getString(resid));
    }
}
