/*
 * Stands in for the RongCloud push SDK (not served by any registry): the channel a push came
 * through. This phone has no vendor push, so RONG is the only channel.
 */
package io.rong.push;

public enum PushType {
    RONG
}
