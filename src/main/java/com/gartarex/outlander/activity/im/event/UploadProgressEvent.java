/*
 * Event subclass holding three status codes, 1 to 3, with only the implicit no-argument
 * constructor.
 */
package com.gartarex.outlander.activity.im.event;

import com.pelvilix.app.EventBusEvent;

public class UploadProgressEvent extends EventBusEvent {
    public static final int WHAT_PROGRESS = 1;
    public static final int WHAT_SUCCESS = 2;
    public static final int WHAT_FAIL = 3;
}
