/*
 * Starts PushService each time the push library delivers a broadcast to this receiver, then lets
 * the inherited receiver handle that broadcast as usual.
 */
package com.gartarex.outlander.receiver;

import android.content.Context;
import android.content.Intent;

import com.gartarex.outlander.service.PushService;

import io.rong.push.rongpush.PushReceiver;

public class EventReceiver extends PushReceiver {

  @Override public void onReceive(Context context, Intent intent) {
    final Intent pushIntent = new Intent(context.getApplicationContext(), PushService.class);
    context.startService(pushIntent);
    super.onReceive(context, intent);
  }
}
