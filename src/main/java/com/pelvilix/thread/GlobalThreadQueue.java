package com.pelvilix.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The main-thread handler plus a pool of worker threads shared by the whole process. Workers are
 * created on demand and end after a minute without work; a task that sleeps does not hold up the
 * others.
 */
public class GlobalThreadQueue {
    private static GlobalThreadQueue sInstance;

    private final Handler mMainHandler;
    private final ExecutorService mWorkExecutor;

    private GlobalThreadQueue() {
        mMainHandler = new Handler(Looper.getMainLooper());
        mWorkExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), new ThreadFactory() {
                    private final AtomicInteger mCount = new AtomicInteger();

                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, "GlobalThreadQueue-work-" + mCount.incrementAndGet());
                        thread.setDaemon(true);
                        return thread;
                    }
                });
    }

    public static synchronized GlobalThreadQueue shareInstance() {
        if (sInstance == null) {
            sInstance = new GlobalThreadQueue();
        }
        return sInstance;
    }

    public void postToMain(Runnable runnable) {
        mMainHandler.post(runnable);
    }

    public void postToMain(Runnable runnable, long delayMillis) {
        mMainHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * Removes pending posts of this runnable from the main thread queue.
     */
    public void removeFromMain(Runnable runnable) {
        mMainHandler.removeCallbacks(runnable);
    }

    public void postToWork(Runnable runnable) {
        mWorkExecutor.execute(runnable);
    }

    public <P, R> void postToWork(BackgroundTask<P, R> task) {
        postToWork(null, task);
    }

    /**
     * Runs task.doInBackground(param) on a worker, then task.onPostExecute(result) on the main
     * thread.
     */
    public <P, R> void postToWork(final P param, final BackgroundTask<P, R> task) {
        postToWork(new Runnable() {
            @Override
            public void run() {
                final R result = task.doInBackground(param);
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        task.onPostExecute(result);
                    }
                });
            }
        });
    }
}
