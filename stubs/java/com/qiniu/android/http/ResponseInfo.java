/*
 * Stand-in for Qiniu SDK's ResponseInfo (the served SDK's cloud can't be reached from here): the
 * HTTP status of an upload (or a negative SDK code) and its error text, null when it went well.
 */
package com.qiniu.android.http;

public class ResponseInfo {

    public static final int NetworkError = -1;
    public static final int Cancelled = -2;
    public static final int InvalidFile = -3;

    public final int statusCode;
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }

    @Override
    public String toString() {
        return "{ResponseInfo statusCode:" + statusCode + ", error:" + error + "}";
    }
}
