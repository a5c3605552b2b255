/*
 * Event whose code, passed to the superclass constructor, is expected to be one of the constants
 * below, numbered 1 to 3.
 */
package com.gartarex.outlander.activity.im.event;

import com.pelvilix.app.EventBusEvent;

public class ChatUpdateEvent extends EventBusEvent {
    public ChatUpdateEvent(int what) {
        super(what);
    }

    public static final int RECEIVE_CONVERSATION_MESSAGE = 1;
    public static final int RECEIVE_NEW_FRIEND_AGREE = 2;
    public static final int RECEIVE_CONVERSATION_MESSAGE_READ = 3;
}
