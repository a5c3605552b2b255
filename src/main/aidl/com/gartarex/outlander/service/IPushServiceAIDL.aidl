// Binder interface of PushService: notification ids and counts kept in the push process.
package com.gartarex.outlander.service;

interface IPushServiceAIDL {
    void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString);

    int getNotificationId(String action, String uuid);

    int increaseNotificationCount(int id);

    void setNotificationCount(int id, int count);

    void clearNotificationCount(int id);

    void clearAllNotificationCount();

    boolean canSoundOrVibrate();
}
