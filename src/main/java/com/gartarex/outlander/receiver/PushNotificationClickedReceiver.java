/*
 * Handles a tap on one of the app's notifications by removing that notification and opening a
 * screen that receives the notification's parameters. Which screen opens depends on three things:
 * whether the main process is marked active, whether any activities are tracked, and whether the
 * session holds a login token. On each path the notification extras are copied onto the new intent
 * before it is started.
 */
package com.gartarex.outlander.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvilix.ActivityManager;
import com.gartarex.outlander.MyApplication;
import com.gartarex.outlander.activity.MainActivity;
import com.gartarex.outlander.activity.login.UnLoginHomeActivity;
import com.gartarex.outlander.activity.start.LauncherActivity;
import com.gartarex.outlander.manager.NotificationManager;
import com.gartarex.outlander.session.Session;

public class PushNotificationClickedReceiver extends BroadcastReceiver {

  @Override public void onReceive(Context context, Intent intent) {
    // Only the notification-clicked action is handled; a broadcast with any other action, or with
    // none, returns without touching the notification.
    if (!"com.gartarex.outlander.NOTIFICATION_CLICKED".equals(intent.getAction())) {
      return;
    }

    handleNotification(context, intent);
  }

  /**
   * Static, so a caller that already holds the clicked intent can run the same handling without a
   * receiver instance.
   */
  public static void handleNotification(Context context, Intent intent) {
    // The notification is removed first, whichever screen is opened afterwards.
    NotificationManager.getInstance().removeNotify(NotificationManager.getNotificationId(intent));
    if (MyApplication.getInstance().isMainProcessActivate()) {
      // If the main process is up but no activities are tracked, the app is restarted through
      // LauncherActivity instead of opening a home screen directly.
      if (ActivityManager.getActivityManager().getActivities().size() == 0) {
        Intent launcherIntent = new Intent(context, LauncherActivity.class);
        // NEW_TASK is required because a receiver context is not an activity. CLEAR_TOP drops any
        // activities above an existing instance of the target.
        launcherIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationManager.copyNotificationParameter(intent, launcherIntent);
        context.startActivity(launcherIntent);
      } else {
        NotificationManager.getNotificationAction(intent);
        ActivityManager.getActivityManager().getTopActivity();
        Intent mainIntent = null;
        // A non-empty session token selects MainActivity; otherwise the not-logged-in home screen
        // is opened.
        if (Session.getSession().isLogin()) {
          ActivityManager.getActivityManager().getActivities();
          mainIntent = new Intent(context, MainActivity.class);
        }else{
          mainIntent = new Intent(context, UnLoginHomeActivity.class);
        }
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationManager.copyNotificationParameter(intent, mainIntent);
        context.startActivity(mainIntent);
      }
    } else {
      // launch application
      final Intent launchIntent = context.getPackageManager()
          .getLaunchIntentForPackage(MyApplication.getInstance().getPackageName());

      // When the main process is not active, the package's launch intent is used.
      // RESET_TASK_IF_NEEDED lets an existing task be brought forward instead of a new one
      // starting beside it.
      launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
      NotificationManager.copyNotificationParameter(intent, launchIntent);

      context.startActivity(launchIntent);
    }
  }
}
