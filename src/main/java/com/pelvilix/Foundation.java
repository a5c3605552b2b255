package com.pelvilix;

import android.app.Application;

/**
 * Process-wide holder of the Application (and the device id) for library code that has no
 * Context of its own. It is set first thing in Application.onCreate.
 */
public class Foundation {
    private static Foundation sInstance;

    private Application mApplication;
    private String mDeviceId;

    private Foundation() {
    }

    public static synchronized Foundation shareInstance() {
        if (sInstance == null) {
            sInstance = new Foundation();
        }
        return sInstance;
    }

    /**
     * Returns this object, so the other setters can be chained.
     */
    public Foundation setCurrentApplication(Application application) {
        mApplication = application;
        return this;
    }

    /**
     * Null until setCurrentApplication has run.
     */
    public Application currentApplication() {
        return mApplication;
    }

    public Foundation setDeviceId(String deviceId) {
        mDeviceId = deviceId;
        return this;
    }
}
