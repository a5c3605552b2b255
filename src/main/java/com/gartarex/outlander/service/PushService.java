/*
 * Keeps a notification-bookkeeping service running and exposes three things through a binder:
 * notification id allocation, per-id counters and a throttle for sound or vibration. Ids and
 * counters live in the "NotifyCount" preferences file, which is opened in onCreate, so every
 * binder call depends on onCreate having run. Creation, destruction and task removal each call
 * startPushService. That method broadcasts a start action and schedules a repeating alarm that
 * keeps starting this service.
 */
package com.gartarex.outlander.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;

public class PushService extends Service {

  /**
   * Holds the action:uuid to id entries, the IdCount counter and the idN counters together, so
   * clearAllNotificationCount wipes all three kinds at once.
   */
  private SharedPreferences mSharedPreferences;
  /**
   * Wall-clock time of the last sound or vibration that canSoundOrVibrate allowed; the starting
   * value of zero lets the first call through.
   */
  private long mLastPlaySoundOrVibrateTime = 0;
  private static final String KEY_ID_COUNT = "IdCount";

  IPushServiceAIDL.Stub mBinder = new IPushServiceAIDL.Stub() {

    @Override
    public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString)
        throws RemoteException {

    }

    @Override
    public synchronized int getNotificationId(String action, String uuid) throws RemoteException {
      if (TextUtils.isEmpty(uuid)) {
        uuid = "";
      }

      if (TextUtils.isEmpty(action)) {
        action = "";
      }

      // Null or empty parts become empty strings, so a missing action and a missing uuid give the
      // key ":".
      String key = String.format("%s:%s", action, uuid);
      int id = -1;
      // A "PushCommand" action with no uuid never looks up a stored id, so it gets a fresh id on
      // every call. Any other pair reuses the id stored under its key.
      if (!"PushCommand".equals(action) || !"".equals(uuid)) {
        id = mSharedPreferences.getInt(key, -1);
      }
      if (id == -1) {
        id = mSharedPreferences.getInt(KEY_ID_COUNT, 0) + 1;
        // Ids wrap after 0xffff: with IdCount at 65535 the next id is 65536, which becomes 1, so
        // earlier ids can be handed out again.
        if (id > 0xffff) {
          id = 1;
        }

        // The counter and the key's id are written in one editor so they change together; apply
        // writes them to disk asynchronously.
        mSharedPreferences.edit().putInt(KEY_ID_COUNT, id).putInt(key, id).apply();
      }
      return id;
    }

    @Override
    public int increaseNotificationCount(int id) throws RemoteException {
      String key = makeKey(id);
      // Counts are stored under "id" plus the number, so id 7 uses the key "id7". A missing key
      // counts as 0, which makes the first call return 1.
      int count = mSharedPreferences.getInt(key, 0) + 1;
      mSharedPreferences.edit().putInt(key, count).apply();
      return count;
    }

    @Override
    public void setNotificationCount(int id, int count) throws RemoteException {
      mSharedPreferences.edit().putInt(makeKey(id), count).apply();
    }

    @Override
    public void clearNotificationCount(int id) throws RemoteException {
      mSharedPreferences.edit().remove(makeKey(id)).apply();
    }

    @Override
    public void clearAllNotificationCount() throws RemoteException {
      mSharedPreferences.edit().clear().apply();
    }

    @Override
    public boolean canSoundOrVibrate() throws RemoteException {
      long now = System.currentTimeMillis();
      // Allows at most one sound or vibration per 2000 ms. A call 1500 ms after the last allowed
      // one returns false and leaves the timestamp unchanged, so the window is always measured
      // from the last allowed call.
      if (now - mLastPlaySoundOrVibrateTime > 2000) {
        mLastPlaySoundOrVibrateTime = now;
        return true;
      } else {
        return false;
      }
    }

    private String makeKey(int id) {
      return String.format("id%d", id);
    }
  };

  @Override @Nullable public IBinder onBind(Intent intent) {
    return mBinder;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    startPushService();
  }

  @Override
  public void onCreate() {
    super.onCreate();
    startPushService();

    // The binder methods read this field, so it must be set before any client calls them.
    mSharedPreferences = getApplicationContext().getSharedPreferences("NotifyCount", MODE_PRIVATE);
  }

  @Override
  public void onTaskRemoved(Intent rootIntent) {
    super.onTaskRemoved(rootIntent);
    startPushService();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // START_REDELIVER_INTENT asks the system to restart the service if its process is killed and
    // to hand it the last intent again.
    return Service.START_REDELIVER_INTENT;
  }

  private void startPushService() {
    // send broadcast
    Intent bIntent = new Intent("com.gartarex.outlander.action.START_PUSH");
    getApplicationContext().sendBroadcast(bIntent);

    // setup alarm
    Intent sIntent = new Intent(getApplicationContext(), PushService.class);
    PendingIntent pendingIntent =
        PendingIntent.getService(getApplicationContext(), 0, sIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    android.app.AlarmManager alarmManager =
        (android.app.AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
    // ELAPSED_REALTIME counts time since boot and does not wake the device. The first alarm fires
    // 2 s from now and then every 5 s after that, each time starting this service.
    // FLAG_CANCEL_CURRENT replaces any earlier pending intent for this service, so repeated calls
    // leave a single schedule.
    alarmManager.setRepeating(android.app.AlarmManager.ELAPSED_REALTIME,
        SystemClock.elapsedRealtime() + 2 * 1000, 5 * 1000, pendingIntent);
  }
}
