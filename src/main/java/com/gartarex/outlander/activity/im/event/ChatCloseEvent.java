/*
 * Event carrying a conversation type, a target id and an optional result Bundle. getResult never
 * returns null: when no Bundle was given it makes an empty one.
 */
package com.gartarex.outlander.activity.im.event;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.pelvilix.app.EventBusEvent;

public class ChatCloseEvent extends EventBusEvent{
    /**
     * Both constructors overwrite this "private" default, even when they are passed null.
     */
    public String conversationType = "private";
    public String targetId;

    private Bundle mResult;

    public ChatCloseEvent(Bundle result, String conversationType, String targetId) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        mResult = result;
    }

    /**
     * Leaves mResult null, so each getResult call returns a new empty Bundle, and values put into
     * it are not kept.
     */
    public ChatCloseEvent(String conversationType, String targetId) {
        this.conversationType = conversationType;
        this.targetId = targetId;
    }

    @NonNull
    public Bundle getResult() {
        if (mResult != null) {
            return mResult;
        } else {
            return new Bundle();
        }
    }
}
