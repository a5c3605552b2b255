/*
 * Fixed set of framework-level event ids, carried in the inherited what field; the payload fields
 * keep their defaults. The Events annotation is kept only in source and lets lint flag ids outside
 * the five listed.
 */
package com.pelvilix.app;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Foundation framework event.
 */
public final class FoundationEvents extends EventBusEvent {
    /**
     * SDK已激活
     */
    public static final int EVENT_INITIALIZED = 1;
    /**
     * 收到内存不足提醒，需要尽快清理数据
     */
    public static final int EVENT_LOW_MEMORY = 2;
    /**
     * 网络状态已变化
     */
    public static final int EVENT_NET_CHANGED = 4;
    /**
     * 已进入可用网络状态
     */
    public static final int EVENT_NETWORK_APPEAR = 5;
    /**
     * 已进入离线状态
     */
    public static final int EVENT_NETWORK_NONE = 6;

    /**
     * The class is final and equals demands an exact class match, so a FoundationEvents never
     * equals a plain EventBusEvent with the same id.
     */
    public FoundationEvents(@Events int what) {
        super.what = what;
    }

    @IntDef({EVENT_INITIALIZED, EVENT_LOW_MEMORY, EVENT_NET_CHANGED, EVENT_NETWORK_APPEAR, EVENT_NETWORK_NONE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Events {
    }
}
