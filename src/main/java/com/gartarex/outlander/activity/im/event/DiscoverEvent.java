/*
 * Event whose key is handed to the superclass constructor and is one of the constants below,
 * numbered 1 to 3.
 */
package com.gartarex.outlander.activity.im.event;

import com.pelvilix.app.EventBusEvent;

public class DiscoverEvent extends EventBusEvent {

    public DiscoverEvent(int key) {
        super(key);
    }

    public static final int WHAT_RECEIVE_INSERT = 1;
    public static final int WHAT_RECEIVE_UPDATE = 2;
    public static final int WHAT_RECEIVE_DELETE = 3;
}
