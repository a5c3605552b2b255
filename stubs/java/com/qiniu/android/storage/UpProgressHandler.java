/*
 * Stand-in for Qiniu SDK's UpProgressHandler (the served SDK's cloud can't be reached from here):
 * told on the main thread how far an upload is (0.0 to 1.0).
 */
package com.qiniu.android.storage;

public interface UpProgressHandler {

    void progress(String key, double percent);
}
