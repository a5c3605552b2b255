package com.pelvilix;

import android.app.Application;
import android.provider.Settings;

import com.pelvilix.utls.DeviceUtils;

/**
 * Process-wide holder of the Application for library code that has no Context of its own. It is
 * set first thing in Application.onCreate.
 */
public class Foundation {
    private static Foundation sInstance;

    private Application mApplication;

    private Foundation() {
    }

    public static synchronized Foundation shareInstance() {
        if (sInstance == null) {
            sInstance = new Foundation();
        }
        return sInstance;
    }

    /**
     * Also gives DeviceUtils the device's id (ANDROID_ID; "" where the platform has none, as a
     * request header may not be null). Returns this object, so the other setters can be chained.
     */
    public Foundation setCurrentApplication(Application application) {
        mApplication = application;
        String deviceId = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
        DeviceUtils.init(deviceId != null ? deviceId : "");
        return this;
    }

    /**
     * Null until setCurrentApplication has run.
     */
    public Application currentApplication() {
        return mApplication;
    }

    public Foundation setDeviceId(String deviceId) {
        return this;
    }
}
