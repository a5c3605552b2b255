/*
 * Runs runnables on the main thread after a delay given in seconds. Each runnable is grouped under
 * a string tag, and adding a tag again replaces its pending task. mTags keeps one token per tag,
 * and every post and removal uses that token under a lock on mHandler. That is how add, remove and
 * remove-all cancel exactly one tag's runnables.
 */
package com.pelvilix.utls;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * <b>概述：</b><br>
 * 使用 Handler 实现定时执行特定任务
 * 支持多组 Handler，每组 Handler 定时不相同
 * </p>
 */
public class TimeoutHandler {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Maps each tag to the token its runnables are posted with. The value is the first string
     * stored for that tag, so a later call with an equal but distinct string still passes the same
     * object, which Handler matches by identity.
     */
    private HashMap<String, String> mTags = new HashMap<>(20);

    @Override
    protected void finalize() throws Throwable {
        removeAllHandler();
        super.finalize();
    }

    /**
     * 添加定时器
     *
     * @param tag     任务标记
     * @param second  多少秒之后执行
     * @param handler 定时执行的任务
     * @return 是否设定成功
     */
    @MainThread
    public boolean addHandler(@NonNull String tag, float second, @NonNull Runnable handler) {
        if (second <= 0.0f) {
            return false;
        }
        if (TextUtils.isEmpty(tag)) {
            return false;
        }
        if (handler == null) {
            return false;
        }
        synchronized (mHandler) {
            String token = mTags.get(tag);
            if (token == null) {
                token = tag;
                mTags.put(tag, token);
            }
            // Cancels the tag's earlier task before posting, so a tag has at most one pending
            // runnable here. For example, 1.5 seconds becomes an uptime 1500 ms ahead.
            mHandler.removeCallbacksAndMessages(token);
            mHandler.postAtTime(handler, token, SystemClock.uptimeMillis() + (long) (second * 1000));
        }
        return true;
    }

    /**
     * 删除定时器
     *
     * @param tag 对应 addHandler 时的 tag
     */
    public void removeHandler(@NonNull String tag) {
        synchronized (mHandler) {
            String token = mTags.remove(tag);
            if (token == null) {
                return;
            }
            mHandler.removeCallbacksAndMessages(token);
        }
    }

    /**
     * 删除所有定时器
     */
    public void removeAllHandler() {
        synchronized (mHandler) {
            Set<Map.Entry<String, String>> set = mTags.entrySet();
            for (Map.Entry<String, String> entry : set) {
                mHandler.removeCallbacksAndMessages(entry.getValue());
            }
            mTags.clear();
        }
    }

}
