/*
 * Stand-in for BadgeForAppIcon's IconBadgeNumManager (JitPack only, not served by any registry).
 * Hands the unread count on to the served ShortcutBadger: on Xiaomi the count rides on the
 * notification, elsewhere the launcher is told directly.
 */
package com.tot.badges;

import android.app.Application;
import android.app.Notification;
import android.os.Build;

import me.leolin.shortcutbadger.ShortcutBadger;

public class IconBadgeNumManager {

    public void setIconBadgeNum(Application context, Notification notification, int count) {
        if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            ShortcutBadger.applyNotification(context, notification, count);
        } else {
            ShortcutBadger.applyCount(context, count);
        }
    }
}
