/*
 * Stand-in for the Xiaomi push SDK's MiPushClient (not served by any registry; no Xiaomi push
 * service exists on this phone). Only the three calls of manager/NotificationManager: each records
 * what the app asked for and does nothing else.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    private static volatile boolean sPushResumed;
    private static volatile String sResumedCategory;
    private static volatile int sLocalNotificationType = -1;
    private static volatile long sLastClearTime;

    /** Resumes push delivery (category null = all). */
    public static void resumePush(Context context, String category) {
        sPushResumed = true;
        sResumedCategory = category;
    }

    /** Sets how pushed notifications alert (Notification.DEFAULT_* flags). */
    public static void setLocalNotificationType(Context context, int notifyType) {
        sLocalNotificationType = notifyType;
    }

    /** Clears the notifications shown by push: push shows none here, so only the time is kept. */
    public static void clearNotification(Context context) {
        sLastClearTime = System.currentTimeMillis();
    }
}
