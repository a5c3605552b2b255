/*
 * Reports whether a package with the given name is installed by asking the PackageManager for its
 * info with no flags.
 */
package com.gartarex.outlander.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class CheckAppInstallUtils {
    /**
     * 判断设备是否安装了指定包名的应用
     */
    public static boolean IsInstall(Context mContext, String packageName){
        PackageInfo mPacketInfo = null;
        PackageManager pManager = mContext.getPackageManager();
        boolean isInstall = false;
        try {
            // A missing package throws NameNotFoundException, which maps to false; any returned
            // info means installed.
            mPacketInfo = pManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            mPacketInfo = null;
            isInstall = false;
        }
        if (mPacketInfo != null) {
            isInstall = true;

        } else {
            isInstall = false;
        }
        return isInstall;
    }
}
