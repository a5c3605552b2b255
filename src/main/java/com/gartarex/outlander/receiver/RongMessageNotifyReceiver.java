/*
 * Receives the push library's callbacks about notification messages. An arriving message is logged
 * and passed to PushMessageHandler, and a click is only logged. A third-party push state change is
 * forwarded to the superclass and then logged as an error.
 */
package com.gartarex.outlander.receiver;

import android.content.Context;

import com.gartarex.outlander.im.PushMessageHandler;
import com.orhanobut.logger.Logger;

import io.rong.push.PushType;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

public class RongMessageNotifyReceiver extends PushMessageReceiver {

  @Override
  public boolean onNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
    Logger.d("onNotificationMessageArrived 收到消息...pushType：" + pushType);
    PushMessageHandler.handlePushMessage(context, pushNotificationMessage);
    // Returns true for every arrival, after the handler has run.
    return true;
  }

  @Override
  public boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
    Logger.d(pushType + "| RongMessageNotifyReceiver 点击消息..." + pushNotificationMessage.getPushContent());
    // The click callback opens no screen itself; it only logs and returns true.
    return true;
  }

  @Override
  public void onThirdPartyPushState(PushType pushType, String action, long resultCode) {
    // The superclass runs first, so its handling of the state change happens before the log line.
    super.onThirdPartyPushState(pushType, action, resultCode);
    Logger.e("onThirdPartyPushState 异常推送...pushType：" + pushType);
  }
}
