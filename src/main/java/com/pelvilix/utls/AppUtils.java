package com.pelvilix.utls;

import android.content.Context;
import android.content.pm.PackageManager;

import com.pelvilix.Foundation;

public class AppUtils {
    private AppUtils() {
    }

    /**
     * The versionCode of the running application, or 0 when it cannot be read.
     */
    public static int getVersionCode() {
        Context context = Foundation.shareInstance().currentApplication();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
