/*
 * Shows toasts built from a custom layout, at most one tracked at a time, through a single shared
 * instance. makeToast cancels the last tracked toast, builds and shows the new one with the
 * requested gravity and offsets, then returns its TextView so the public methods can set the
 * message. A delayed task on the global main queue forgets the tracked toast 3500 ms after the
 * latest one was shown.
 */
package com.pelvilix.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvilix.R;
import com.pelvilix.thread.GlobalThreadQueue;

public class TopToast {
    /**
     * Created on the first shareInstance call and reused for the life of the process.
     */
    private static TopToast sToastInstance;
    
    private Toast mLastToast;

    private TopToast() {

    }

    public static TopToast shareInstance() {
        if (sToastInstance == null) {
            sToastInstance = new TopToast();
        }
        return sToastInstance;
    }

    public void showTop(Context context, @NonNull String msg) {
        // Places the toast at the top of the screen, offset 140 px down.
        TextView textView = makeToast(context, Gravity.TOP, 0, 140);
        textView.setText(msg);
    }

    public void show(Context context, String msg, int gravity, int xOffset, int yOffset) {
        // The message is set after makeToast has already called show(); the toast displays this
        // same view.
        TextView textView = makeToast(context, gravity, xOffset, yOffset);
        textView.setText(msg);
    }

    private TextView makeToast(Context context, int gravity, int xOffset, int yOffset) {
        // Cancels the last tracked toast so that a new message replaces it instead of waiting in
        // the queue.
        if(mLastToast != null) {
            mLastToast.cancel();
            mLastToast = null;
        }

        View view = LayoutInflater.from(context)
                .inflate(R.layout.widget_toast_tips, null);
        TextView textView = view.findViewById(R.id.toast_tips);

        Toast toast = new Toast(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(lp);

        toast.setGravity(gravity, xOffset, yOffset);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.show();
        mLastToast = toast;

        // Removing the pending clear first keeps only one clear scheduled, restarting the 3500 ms
        // wait, as long as a LENGTH_LONG toast shows. After it runs, a new toast no longer cancels
        // the old one.
        GlobalThreadQueue.shareInstance().removeFromMain(mClearToastRunnable);
        GlobalThreadQueue.shareInstance().postToMain(mClearToastRunnable, 3500L);
        
        return textView;
    }
    
    /**
     * Only drops the reference; it never cancels a toast that is still showing.
     */
    private Runnable mClearToastRunnable = new Runnable() {
        @Override
        public void run() {
            mLastToast = null;
        }
    };
}
