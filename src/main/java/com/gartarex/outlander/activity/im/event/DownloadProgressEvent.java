/*
 * Holds only three status codes, 1 to 3, and extends no event class.
 */
package com.gartarex.outlander.activity.im.event;

public class DownloadProgressEvent {
    public static final int WHAT_PROGRESS = 1;
    public static final int WHAT_SUCCESS = 2;
    public static final int WHAT_FAIL = 3;
}
