/*
 * An immutable snapshot of upload progress. MSHttpRequest's body listener builds it and carries it
 * in a Message to the main thread, where handleMessage reads its byte counts, fraction and speed.
 */
package com.pelvilix.net;

import java.io.Serializable;

class ProgressInfo implements Serializable {

    private long contentLength;

    private long networkSpeed;

    private long currentBytes;

    private boolean done;

    /**
     * Fraction of contentLength already sent, for example 0.25 after 512 of 2048 bytes.
     */
    private float currentProgress;

    public ProgressInfo(long currentBytes, long contentLength, float currentProgress, long networkSpeed, boolean done) {
        this.currentBytes = currentBytes;
        this.contentLength = contentLength;
        this.networkSpeed = networkSpeed;
        this.currentProgress = currentProgress;
        this.done = done;
    }

    public long getCurrentBytes() {
        return currentBytes;
    }

    public long getContentLength() {
        return contentLength;
    }

    public float getCurrentProgress() {
        return currentProgress;
    }

    public long getNetworkSpeed() {
        return networkSpeed;
    }
}
