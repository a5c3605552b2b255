/*
 * Stands in for the RongCloud push SDK (not served by any registry): the channel a push came
 * through. This phone has no vendor push, so only the channels the app configures are named.
 */
package io.rong.push;

public enum PushType {
    RONG,
    HUAWEI,
    XIAOMI,
    GOOGLE_FCM
}
