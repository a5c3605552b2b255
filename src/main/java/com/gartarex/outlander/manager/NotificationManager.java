/*
 * Posts, rebuilds and cancels system notifications, and reads the extras that a tapped
 * notification carries. The singleton binds to PushService on first use and keeps the AIDL proxy
 * once it connects. Per-id counts, notification ids and the sound permission come from that
 * service, with fixed fallbacks while it is unbound or a remote call fails. A posted
 * notification's tap sends a package-scoped broadcast holding action, id and parameters, and the
 * static helpers read or copy those same extras. Large icons come from HeadPortraitManager's 60dp
 * cache, with the launcher icon as the fallback.
 */
package com.gartarex.outlander.manager;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.gartarex.outlander.MyApplication;
import com.gartarex.outlander.R;
import com.gartarex.outlander.receiver.PushNotificationClickedReceiver;
import com.gartarex.outlander.service.IPushServiceAIDL;
import com.gartarex.outlander.service.PushService;
import com.tot.badges.IconBadgeNumManager;
import com.xiaomi.mipush.sdk.MiPushClient;

public class NotificationManager implements ServiceConnection {

    private static NotificationManager mNotifyManager;
    /**
     * Null until onServiceConnected runs, and null again after a disconnect; every method that
     * uses it checks for null first.
     */
    private IPushServiceAIDL mBinder;
    /**
     * These three extras keys are shared by the click intent, setHomeIntent and the static
     * readers, so changing one breaks reading of intents built with the old key.
     */
    private static final String INTENT_KEY_ACTION = "NOTIFICATION_KEY_ACTION";
    private static final String INTENT_KEY_ID = "NOTIFICATION_KEY_ID";
    private static final String INTENT_KEY_PARAMETER = "NOTIFICATION_KEY_PARAMETER";
    private static Bitmap mDefaultLargeIcon;

    public static synchronized NotificationManager getInstance() {
        if(mNotifyManager == null) {
            mNotifyManager = new NotificationManager();

            Intent pushIntent = new Intent(MyApplication.getInstance(), PushService.class);
            // Binding is asynchronous, so calls made right after the first getInstance still see a
            // null binder and get the fallbacks.
            MyApplication.getInstance().bindService(pushIntent, mNotifyManager, Context.BIND_AUTO_CREATE);
            // Decoded once, and reused as the large icon whenever no head portrait is available.
            mDefaultLargeIcon = BitmapFactory.decodeResource(MyApplication.getContext().getResources(), R.mipmap.app_launcher);
        }

        return mNotifyManager;
    }

    private NotificationManager() {
    }

    /**
     * 在通知栏中添加一条消息提示
     *
     * @param id 通知Id
     * @param action 标识该消息对应的具体操作
     * @param title 标题
     * @param message 通知具体内容
     * @param param 点击时的传输的参数
     * @param count 通知提示的数目
     */
    public void addNotification(int id, String action, String title, String message, Bundle param,
                                int count, @Nullable String largeIconUrl) {
        addNotification(id, action, title, message, param, count, largeIconUrl, false);
    }

    public void addNotification(int id, String action, String title, String message, Bundle param,
                                int count, @Nullable String largeIconUrl, boolean ongoing) {

        // The message is passed as both the content text and the ticker.
        Notification.Builder mBuilder = getBuilder(id, action, title, message, message, param, count,
                largeIconUrl, ongoing);
        if(mBuilder == null) {
            return;
        }

        android.app.NotificationManager mNotificationManager = (android.app.NotificationManager) MyApplication.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // 更新应用图标上的未读数
        try {
            MyApplication mApplication = MyApplication.getInstance();
            // The unread count is raised before the badge is set, and a badge failure is only
            // logged, so the notification is still posted.
            MyApplication.getInstance().setUnReadNum(mApplication.getUnReadNum() + 1);
            new IconBadgeNumManager().setIconBadgeNum(MyApplication.getInstance(),
                    mBuilder.build(), mApplication.getUnReadNum());
        } catch(Exception e) {
            e.printStackTrace();
        }
        // Posting with an id that is already shown replaces that notification.
        mNotificationManager.notify(id, mBuilder.build());
    }

    @Nullable
    public Notification.Builder getBuilder(int id, String action, String title, String message, String ticker, Bundle param,
                                int count, @Nullable String largeIconUrl, boolean ongoing) {
        Context context = MyApplication.getInstance();
        Notification.Builder mBuilder;
        mBuilder = new Notification.Builder(context);
        Intent notificationIntent = new Intent("com.gartarex.outlander.NOTIFICATION_CLICKED");
        // Only this app's receiver gets the tap, with the notification's title, text and parameters.
        notificationIntent.setPackage(context.getPackageName());
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.putExtra(INTENT_KEY_ACTION, action);
        notificationIntent.putExtra(INTENT_KEY_ID, id);
        if(param != null) {
            notificationIntent.putExtra(INTENT_KEY_PARAMETER, param);
        }
        // The notification id is also the request code, and FLAG_CANCEL_CURRENT drops any earlier
        // pending intent with the same id, so each repost carries fresh extras.
        PendingIntent appIntent = PendingIntent.getBroadcast(context, id, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        int defaults  = Notification.DEFAULT_LIGHTS;
        // Lights are always on. Sound and vibration are added unless the push service refuses
        // them, and they are allowed when it is unbound.
        if(canSoundOrVibrate()) {
            defaults = defaults | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        }
        Bitmap bmpLargeIcon = null;
        if(!TextUtils.isEmpty(largeIconUrl)) {
            // getSquareDp60 returns null on a cache miss and starts a download, so the first
            // notification for a new url shows the launcher icon.
            bmpLargeIcon = HeadPortraitManager.getInstance().getSquareDp60(largeIconUrl);
        }
        if(bmpLargeIcon == null) {
            bmpLargeIcon = mDefaultLargeIcon;
        }
        if (TextUtils.isEmpty(title)) {
            title = context.getResources().getString(R.string.app_name);
        }

        if(param != null) {
            // The caller's Bundle is changed in place, so the notification extras carry the title
            // and content; by this point an empty title has become the app name.
            param.putString("title", title);
            param.putString("content", message);
        }

        mBuilder.setSmallIcon(R.mipmap.app_launcher_round)
                .setLargeIcon(bmpLargeIcon)
                .setContentTitle(title)
                .setContentText(message)
                .setTicker(ticker)
                .setAutoCancel(true)
                .setOngoing(ongoing)
                .setContentIntent(appIntent)
                .addExtras(param)
                .setPriority(Notification.PRIORITY_HIGH)
                .setDefaults(defaults);
        // A count of 0 or 1 shows no number.
        if (count > 1) {
            mBuilder.setNumber(count);
        }
        return mBuilder;
    }

    public void clickedNotification(int id, String title, String content, String action, Bundle param) {
        // Carries the same extras as the builder's click intent, but sets no package and is passed
        // straight to the receiver's handler instead of being broadcast.
        Intent notificationIntent = new Intent("com.gartarex.outlander.NOTIFICATION_CLICKED");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.putExtra(INTENT_KEY_ACTION, action);
        notificationIntent.putExtra(INTENT_KEY_ID, id);
        if(param != null) {
            param.putString("title", title);
            param.putString("content", content);
            notificationIntent.putExtra(INTENT_KEY_PARAMETER, param);
        }

        PushNotificationClickedReceiver.handleNotification(MyApplication.getInstance(), notificationIntent);
    }

    public void configureNotification() {
        // Only on MIUI: push is resumed, and Xiaomi push's local notifications are set to use
        // lights, sound and vibration.
        if(!MyApplication.getInstance().isMIUI()) {
            return;
        }
        MiPushClient.resumePush(MyApplication.getInstance(), null);
        int notifyFlags = Notification.DEFAULT_LIGHTS;
        notifyFlags = notifyFlags | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        MiPushClient.setLocalNotificationType(MyApplication.getInstance(), notifyFlags);
    }

    private void lightenScreen() {
        PowerManager pm = (PowerManager) MyApplication.getInstance().getSystemService(Context.POWER_SERVICE);
        @SuppressLint("InvalidWakeLockTag")
        PowerManager.WakeLock mWakeLock = pm.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");

        mWakeLock.acquire(10*60*1000L); //10 minutes
    }

    /**
     * 取消通知提示消息
     *
     * @param id
     */
    public void removeNotify(int id) {
        android.app.NotificationManager mNotificationManager = (android.app.NotificationManager) MyApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(id);
        // The system notification is cancelled even when unbound; only the service-side count
        // reset needs the binder.
        if(mBinder != null) {
            try {
                mBinder.clearNotificationCount(id);
            } catch(RemoteException e) {
            }
        }
    }

    /**
     * 取消通知提示消息
     *
     * @param action
     * @param id 一般用于对话的targetId
     */
    public void removeNotify(@NonNull String action, @NonNull String id) {
        // While unbound, makeNotifyId returns 0, so this call cancels notification 0.
        int notificationId = makeNotifyId(action, id);
        removeNotify(notificationId);
    }

    /**
     * 取消所有通知提示消息
     */
    public void removeAllNotify() {
        android.app.NotificationManager mNotificationManager = (android.app.NotificationManager) MyApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
        if(mBinder != null) {
            try {
                mBinder.clearAllNotificationCount();
            } catch(RemoteException e) {
            }
        }

        // On MIUI, the notifications posted by Xiaomi push are cleared as well.
        if(MyApplication.getInstance().isMIUI()) {
            MiPushClient.clearNotification(MyApplication.getInstance());
        }
    }

    public int increaseNotificationCount(int id) {
        // Returns 0 when unbound or when the remote call fails; otherwise it returns the count
        // from the service.
        if(mBinder == null) {
            return 0;
        }
        try {
            return mBinder.increaseNotificationCount(id);
        } catch(RemoteException e) {
            return 0;
        }
    }

    public void setNotificationCount(int id, int count) {
        if(mBinder == null) {
            return;
        }
        try {
            mBinder.setNotificationCount(id, count);
        } catch(RemoteException ignored) {
        }
    }

    /**
     * 根据业务规则和目标Id生成一个通知Id.<br>
     * 通知Id主要用于区分通知

     * @param action
     * @param id
     * @return 通知Id
     */
    public int makeNotifyId(@NonNull String action, @NonNull String id) {
        // The id comes from the push service, based on action and target. It is 0 while unbound or
        // after a remote failure, so different targets can then share id 0.
        if(mBinder == null) {
            return 0;
        }
        try {
            return mBinder.getNotificationId(action, id);
        } catch(RemoteException ignored) {
        }

        return 0;
    }

    /**
     * 判断是否有权限响警报或振动
     *
     * @return
     */
    private boolean canSoundOrVibrate() {
        // A missing or failing service yields true, so notifications keep their sound and
        // vibration.
        if(mBinder != null) {
            try {
                return mBinder.canSoundOrVibrate();
            } catch(RemoteException e) {
                return true;
            }
        }
        return true;
    }

    /**
     * 设置Intent的通知参数
     *
     * @param intent
     * @param action
     * @param id
     * @param param
     */
    public static void setHomeIntent(@NonNull Intent intent, @NonNull String action, int id, @Nullable Bundle param) {
        if(intent == null) {
            return;
        }
        intent.putExtra(INTENT_KEY_ACTION, action);
        intent.putExtra(INTENT_KEY_ID, id);
        if(param != null) {
            intent.putExtra(INTENT_KEY_PARAMETER, param);
        }
    }

    /**
     * Copies the action and the parameters, but not the notification id; a missing parameter
     * Bundle is skipped.
     */
    public static void copyNotificationParameter(@Nullable Intent srcIntent, @NonNull Intent destIntent) {
        if(srcIntent == null) {
            return;
        }

        String notificationAction = srcIntent.getStringExtra(INTENT_KEY_ACTION);
        Bundle notificationParams = srcIntent.getBundleExtra(INTENT_KEY_PARAMETER);

        destIntent.putExtra(INTENT_KEY_ACTION, notificationAction);
        if(notificationParams != null) {
            destIntent.putExtra(INTENT_KEY_PARAMETER, notificationParams);
        }
    }

    /**
     * These readers never return null: a missing intent or extra gives an empty string, an empty
     * Bundle or id 0.
     */
    @NonNull
    public static String getNotificationAction(@Nullable Intent intent) {
        if(intent == null) {
            return "";
        }

        String action = intent.getStringExtra(INTENT_KEY_ACTION);
        if(action == null) {
            action = "";
        }

        return action;
    }

    @NonNull
    public static Bundle getNotificationParameter(@Nullable Intent intent) {
        if(intent == null) {
            return new Bundle();
        }

        Bundle bundle = intent.getBundleExtra(INTENT_KEY_PARAMETER);
        if(bundle == null) {
            bundle = new Bundle();
        }

        return bundle;
    }

    public static int getNotificationId(@Nullable Intent intent) {
        if(intent == null) {
            return 0;
        }

        return intent.getIntExtra(INTENT_KEY_ID, 0);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // For a service in the same process, asInterface returns the local object; otherwise it
        // returns a proxy.
        mBinder = IPushServiceAIDL.Stub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mBinder = null;
    }
}
