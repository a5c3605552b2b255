/*
 * Stands in for the RongCloud push SDK (not served by any registry): the receiver of the push
 * channel's own broadcasts. Without a push connection on this phone it has nothing to do.
 */
package io.rong.push.rongpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
