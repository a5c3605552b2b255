package com.pelvilix.thread;

public class ThreadUtil {
    private ThreadUtil() {
    }

    /**
     * Sleeps the current thread. An interrupt ends the sleep early and is kept as the thread's
     * interrupted status.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
