/*
 * Carries an integer event id in what, plus one optional object, int and long payload, which the
 * chosen constructor fills in. Two events are equal only when they have the same runtime class and
 * all four fields match. objArg is compared with its own equals, and two nulls count as equal.
 * hashCode mixes the same fields. clone copies each field, so the clone shares the same objArg
 * reference as the source.
 */
package com.pelvilix.app;

/**
 * Base EventBus event.
 */
public class EventBusEvent implements Cloneable {
    /**
     * EventBus Event Type.
     */
    public static final int EVENT_NONE = 0;

    /**
     * 发出的事件ID
     */
    public int what = EVENT_NONE;
    /**
     * Object 拓展数据
     */
    public Object objArg;
    /**
     * Integer 拓展数据
     */
    public int intArg;
    /**
     * Long 拓展数据
     */
    public long longArg;

    public EventBusEvent() {
    }

    public EventBusEvent(int what) {
        this.what = what;
    }

    public EventBusEvent(int what, int arg) {
        this.what = what;
        this.intArg = arg;
    }

    public EventBusEvent(int what, long arg) {
        this.what = what;
        this.longArg = arg;
    }

    public EventBusEvent(int what, Object obj) {
        this.what = what;
        this.objArg = obj;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        EventBusEvent event = (EventBusEvent) super.clone();
        event.what = what;
        event.objArg = objArg;
        event.intArg = intArg;
        event.longArg = longArg;
        return event;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        // The class must match exactly, so a subclass instance never equals a base EventBusEvent,
        // even when every field is the same.
        if (getClass() != o.getClass()) {
            return false;
        }

        EventBusEvent that = (EventBusEvent) o;
        if (what != that.what
                || intArg != that.intArg
                || longArg != that.longArg) {
            return false;
        }

        // When both payloads are present the result rests on objArg's equals; one null and one
        // non-null falls through to false.
        if (objArg != null && that.objArg != null) {
            return objArg.equals(that.objArg);
        }

        if (objArg == null && that.objArg == null) {
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Built from the fields equals compares, so equal events hash alike.
        int result = what;
        result = 31 * result + (objArg != null ? objArg.hashCode() : 0);
        result = 31 * result + intArg;
        // Folds the 64-bit long into 32 bits by XORing its high and low halves; e.g. longArg
        // 2^32+1 gives 0x1_0000_0000, which casts to 0.
        result = 31 * result + (int) (longArg ^ (longArg >>> 32));
        return result;
    }

    @Override
    public String toString() {
        // intArg prints as arg1 and longArg prints as arg2.
        return String.format("%s,what=%d,obj=%s,arg1=%d,arg2=%d",
                getClass().getSimpleName(), what,
                objArg != null ? objArg.toString() : "null",
                intArg, longArg);
    }
}
