/*
 * Stand-in for the Xiaomi push SDK's MiPushClient (not served by any registry; no Xiaomi push
 * service exists on this phone). Only the three calls of manager/NotificationManager: with no
 * push service there is nothing for them to do.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    /** Resumes push delivery (category null = all). */
    public static void resumePush(Context context, String category) {
    }

    /** Sets how pushed notifications alert (Notification.DEFAULT_* flags). */
    public static void setLocalNotificationType(Context context, int notifyType) {
    }

    /** Clears the notifications shown by push: push shows none here. */
    public static void clearNotification(Context context) {
    }
}
