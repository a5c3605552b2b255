/*
 * Static helpers that check device state around locating: whether the GPS provider is switched on
 * and whether an active network is available. A third helper opens the system location settings
 * screen so the user can turn location on.
 */
package com.pelvilix.location;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.pelvilix.ActivityManager;
import com.orhanobut.logger.Logger;

public class LocationUtil {

    /**
     * 功能描述：检测GPS是否打开 
     */
    public static boolean isGPSEnabled(Context context){
        LocationManager locationManager =  (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // This reports only whether the GPS provider is enabled in settings, not whether a fix can
        // actually be obtained.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * 功能描述：打开设置页面让用户自己设置 
     */
    public static void toSettingGPS(Activity activity){
        try {
            Intent backIntent = new Intent();
            backIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
            backIntent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            //activity 不为空时从栈顶页面跳转
            if (activity != null) {
                try {
                    ActivityManager.getActivityManager().getTopActivity().startActivity(backIntent);
                } catch (ActivityNotFoundException e) {
                    Logger.e(e.getMessage());
                }
            }
        } catch (Exception e) {
            // Any other exception is logged and not rethrown, including the NullPointerException
            // from a null top activity.
            Logger.e("跳转系统定位服务失败：" + e.getMessage());
        }
    }

    /**
     * 网络可用
     * 
     * @param mContext 上下文
     * @return 当前网络是否可用
     */
    public static boolean isNetworkAvailable(Context mContext) {
        ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            // Returns false in three cases: there is no connectivity service, there is no active
            // network, or the active network reports itself unavailable.
            return info != null && info.isAvailable();
        }
    }
}
