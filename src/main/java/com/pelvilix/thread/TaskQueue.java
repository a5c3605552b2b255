package com.pelvilix.thread;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

/**
 * Runs tasks one at a time on worker threads, in the order they were added. A task whose perform
 * returns true is done at once; one that returns false holds the queue until it calls
 * {@link Task#finish()}.
 */
public class TaskQueue {

    public interface OnTaskQueueListener {
        /**
         * Called on the worker thread just before task.perform().
         */
        void onPerformBefore(TaskQueue queue, Task task);

        /**
         * Called when the task is done, on the thread that finished it.
         */
        void onFinish(TaskQueue queue, Task task);
    }

    private final GlobalThreadQueue mThreadQueue;
    private final LinkedList<Task> mPendingTasks = new LinkedList<>();
    private Task mRunningTask;
    private OnTaskQueueListener mListener;
    private int mTagSequence;

    private TaskQueue(GlobalThreadQueue threadQueue) {
        mThreadQueue = threadQueue;
    }

    /**
     * A queue whose tasks perform on the given queue's worker threads.
     */
    public static TaskQueue createBackgroundQueue(GlobalThreadQueue threadQueue) {
        return new TaskQueue(threadQueue);
    }

    public void setOnTaskQueueListener(OnTaskQueueListener listener) {
        mListener = listener;
    }

    /**
     * Queues the task under its tag. A task whose tag is already waiting or running is dropped;
     * a task without a tag gets a unique one.
     */
    public void addTask(Task task) {
        synchronized (this) {
            String tag = task.getTag();
            if (tag == null) {
                tag = "TaskQueue#" + (++mTagSequence);
            } else if (hasTag(tag)) {
                return;
            }
            task.mTag = tag;
            task.mQueue = new WeakReference<>(this);
            mPendingTasks.addLast(task);
        }
        performNext();
    }

    /**
     * Ends the running task with this tag and starts the next one. Other tags are ignored.
     */
    void finish(String tag) {
        Task task;
        synchronized (this) {
            if (mRunningTask == null || !mRunningTask.mTag.equals(tag)) {
                return;
            }
            task = mRunningTask;
            mRunningTask = null;
        }
        OnTaskQueueListener listener = mListener;
        if (listener != null) {
            listener.onFinish(this, task);
        }
        performNext();
    }

    private boolean hasTag(String tag) {
        if (mRunningTask != null && tag.equals(mRunningTask.mTag)) {
            return true;
        }
        for (Task pending : mPendingTasks) {
            if (tag.equals(pending.mTag)) {
                return true;
            }
        }
        return false;
    }

    private void performNext() {
        final Task task;
        synchronized (this) {
            if (mRunningTask != null || mPendingTasks.isEmpty()) {
                return;
            }
            task = mPendingTasks.removeFirst();
            mRunningTask = task;
        }
        mThreadQueue.postToWork(new Runnable() {
            @Override
            public void run() {
                OnTaskQueueListener listener = mListener;
                if (listener != null) {
                    listener.onPerformBefore(TaskQueue.this, task);
                }
                if (task.perform()) {
                    finish(task.mTag);
                }
            }
        });
    }
}
