/*
 * Holds the changing record of one file upload. The id, target URL and local file are set at
 * construction; lengths, progress, speed, thumbnail and a state code are set later by callers as
 * the upload advances. No method here derives one field from another, so whoever calls the setters
 * must keep current length, total length and progress consistent.
 */
package com.gartarex.outlander.entity;

import android.support.annotation.IntDef;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class UploadInfo {

    /**
     * Source-only marker that lets lint check setUploadState receives one of the six STATE_
     * constants; it has no effect at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({STATE_NONE, STATE_WAITING, STATE_PAUSE, STATE_UPLOADING, STATE_ERROR, STATE_UPLOADED})
    public @interface UploadState {
    }

    public static final int STATE_NONE = 0;
    public static final int STATE_WAITING = 1;
    public static final int STATE_UPLOADING = 2;
    public static final int STATE_PAUSE = 3;
    public static final int STATE_ERROR = 4;
    public static final int STATE_UPLOADED = 5;

    /**
     * Starts at STATE_NONE.
     */
    private int uploadState = STATE_NONE;
    private int mId;
    private long mTotalLength;
    private long mCurrLength;
    private float mCurrentProgress;//Upload progress
    private long mNetworkSpeed;//Upload speed
    private File mFile;
    private String mUrl;
    private String mThumUri;

    public UploadInfo(int id, String url, File file) {
        mId = id;
        mUrl = url;
        mFile = file;
    }

    public float getCurrentProgress() {
        return mCurrentProgress;
    }

    public void setCurrentProgress(float currentProgress) {
        mCurrentProgress = currentProgress;
    }

    public long getNetworkSpeed() {
        return mNetworkSpeed;
    }

    public void setNetworkSpeed(long networkSpeed) {
        mNetworkSpeed = networkSpeed;
    }

    public File getFile() {
        return mFile;
    }

    public void setFile(File file) {
        mFile = file;
    }

    public int getUploadState() {
        return uploadState;
    }

    /**
     * Only the annotation limits values to the STATE_ codes; at run time any int is stored as
     * given.
     */
    public void setUploadState(@UploadState int uploadState) {
        this.uploadState = uploadState;
    }

    /**
     * Equality is identity. Two records with the same id, URL and file are still unequal, so
     * equals-based list lookups find only the exact instance.
     */
    @Override
    public boolean equals(Object another) {
        return another instanceof UploadInfo && this == another;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public long getTotalLength() {
        return mTotalLength;
    }

    public void setTotalLength(long totalLength) {
        mTotalLength = totalLength;
    }

    public long getCurrLength() {
        return mCurrLength;
    }

    public void setCurrLength(long currLength) {
        mCurrLength = currLength;
    }

    public String getThumUri() {
        return mThumUri;
    }

    public void setThumUri(String mThumUri) {
        this.mThumUri = mThumUri;
    }

}
