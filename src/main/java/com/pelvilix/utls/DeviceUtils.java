/*
 * Keeps a device id in a static field; getDeviceId returns null until init runs.
 */
package com.pelvilix.utls;

public class DeviceUtils {
    private static String DEVICE_ID;  //保存设备Id

    private DeviceUtils() {
    }

    public static void init(String deviceId) {
        DEVICE_ID = deviceId;
    }

    public static String getDeviceId() {
        return DEVICE_ID;
    }
}
