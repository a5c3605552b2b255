/*
 * Stands in for the RongCloud push SDK (not served by any registry): the app's push receiver
 * base. On the push broadcasts io.rong.push.intent.MESSAGE_ARRIVED / MESSAGE_CLICKED (extras as
 * PushNotificationMessage reads them) it hands the notification to onNotificationMessageArrived /
 * onNotificationMessageClicked, channel RONG.
 */
package io.rong.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import io.rong.push.PushType;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE_ARRIVED = "io.rong.push.intent.MESSAGE_ARRIVED";
    public static final String ACTION_MESSAGE_CLICKED = "io.rong.push.intent.MESSAGE_CLICKED";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        PushType pushType = PushType.RONG;
        if (ACTION_MESSAGE_ARRIVED.equals(intent.getAction())) {
            onNotificationMessageArrived(context, pushType, new PushNotificationMessage(extras));
        } else if (ACTION_MESSAGE_CLICKED.equals(intent.getAction())) {
            onNotificationMessageClicked(context, pushType, new PushNotificationMessage(extras));
        }
    }

    /** True when the app shows the notification itself. */
    public abstract boolean onNotificationMessageArrived(Context context, PushType pushType,
                                                         PushNotificationMessage message);

    /** True when the app handles the click itself. */
    public abstract boolean onNotificationMessageClicked(Context context, PushType pushType,
                                                         PushNotificationMessage message);

    /** A vendor channel's registration state; nothing to do by default. */
    public void onThirdPartyPushState(PushType pushType, String action, long resultCode) {
    }
}
