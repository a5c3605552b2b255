/*
 * Event carrying a sender object and a Bundle result, and every constructor passes 0 to the
 * superclass. One constructor keeps a ready Bundle. The others each build a new Bundle holding a
 * single String or primitive entry under the given key.
 */
package com.gartarex.outlander.activity.im.event;

import android.os.Bundle;

import com.pelvilix.app.EventBusEvent;

public class ChatSetResultEvent extends EventBusEvent {
    private Object mSender;
    private Bundle mResult;

    /**
     * The Bundle is stored as given, so a null here makes getResult return null, unlike
     * ChatCloseEvent.
     */
    public ChatSetResultEvent(Object sender, Bundle result) {
        super(0);
        mSender = sender;
        mResult = result;
    }

    public ChatSetResultEvent(Object sender, String key, String value) {
        super(0);
        mSender = sender;
        mResult = new Bundle();
        mResult.putString(key, value);
    }

    public ChatSetResultEvent(Object sender, String key, int value) {
        super(0);
        mSender = sender;
        mResult = new Bundle();
        mResult.putInt(key, value);
    }

    /**
     * Java picks the overload from the static type of the value: 5 selects the int version and 5L
     * selects this one. A reader must then use the matching Bundle getter, such as getLong.
     */
    public ChatSetResultEvent(Object sender, String key, long value) {
        super(0);
        mSender = sender;
        mResult = new Bundle();
        mResult.putLong(key, value);
    }

    public ChatSetResultEvent(Object sender, String key, boolean value) {
        super(0);
        mSender = sender;
        mResult = new Bundle();
        mResult.putBoolean(key, value);
    }

    public ChatSetResultEvent(Object sender, String key, float value) {
        super(0);
        mSender = sender;
        mResult = new Bundle();
        mResult.putFloat(key, value);
    }

    public ChatSetResultEvent(Object sender, String key, double value) {
        super(0);
        mSender = sender;
        mResult = new Bundle();
        mResult.putDouble(key, value);
    }

    public Bundle getResult() {
        return mResult;
    }

    public Object getSender() {
        return mSender;
    }
}
