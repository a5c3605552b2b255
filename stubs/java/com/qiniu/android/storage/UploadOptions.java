/*
 * Stand-in for Qiniu SDK's UploadOptions (the served SDK's cloud can't be reached from here):
 * the mime type the file is stored with, plus the optional progress and cancellation hooks.
 * params and checkCrc are taken and not used; the stand-in store takes neither.
 */
package com.qiniu.android.storage;

import java.util.Map;

public class UploadOptions {

    final String mimeType;
    final UpProgressHandler progressHandler;
    final UpCancellationSignal cancellationSignal;

    public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
                         UpProgressHandler progressHandler, UpCancellationSignal cancellationSignal) {
        this.mimeType = mimeType;
        this.progressHandler = progressHandler;
        this.cancellationSignal = cancellationSignal;
    }
}
