package com.pelvilix.thread;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A non-blocking busy flag: obtain succeeds only while the lock is free, and finish frees it.
 * finish may be called from another thread than obtain.
 */
public class ResourceLock {
    private final AtomicBoolean mLocked = new AtomicBoolean(false);

    public ResourceLock() {
    }

    /**
     * @return true when the lock was free and is now held by the caller, false when it is held
     */
    public boolean obtain() {
        return mLocked.compareAndSet(false, true);
    }

    public void finish() {
        mLocked.set(false);
    }
}
