/*
 * Event holding only a conversation type and a target id as public fields, both set by the
 * constructor.
 */
package com.gartarex.outlander.activity.im.event;

import com.pelvilix.app.EventBusEvent;

public class ChatDeleteMessageEvent extends EventBusEvent{
    public String targetId;
    public String conversationType;

    public ChatDeleteMessageEvent(String conversationType, String targetId) {
        this.targetId = targetId;
        this.conversationType = conversationType;
    }
}
