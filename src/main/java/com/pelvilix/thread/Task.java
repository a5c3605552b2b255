package com.pelvilix.thread;

import java.lang.ref.WeakReference;

public abstract class Task {
    String mTag;
    WeakReference<TaskQueue> mQueue;

    public abstract boolean perform();

    public String getTag() {
        return null;
    }

    /**
     * Does nothing unless both a queue and a tag have been set on this task, nor once the queue
     * is gone.
     */
    public final void finish() {
        if (mQueue == null || mTag == null) {
            return;
        }
        TaskQueue queue = mQueue.get();
        if (queue != null) {
            queue.finish(mTag);
        }
    }
}
