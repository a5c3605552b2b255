/*
 * Stand-in for Qiniu SDK's UpCancellationSignal (the served SDK's cloud can't be reached from
 * here): asked while an upload runs whether it should stop.
 */
package com.qiniu.android.storage;

public interface UpCancellationSignal {

    boolean isCancelled();
}
