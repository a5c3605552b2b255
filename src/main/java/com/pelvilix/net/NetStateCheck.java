/*
 * Static checks of the active network, made through the application's ConnectivityManager. Each
 * check returns its no-network answer (false or -1) when the service or the active network info is
 * null.
 */
package com.pelvilix.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelvilix.Foundation;

public class NetStateCheck {

    /**
     * Only this check requires isConnected; the type checks below also count an active network
     * that is still connecting.
     */
    public static boolean isNetConnected() {
        ConnectivityManager cm = (ConnectivityManager) Foundation.shareInstance().currentApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {// 网络是否连接
                return true;
            }
        }
        return false;
    }

    /**
     * 判断当前是否网络WIFI连接状态
     * Manifest.permission.ACCESS_NETWORK_STATE
     */
    public static boolean isWifi() {
        ConnectivityManager cm = (ConnectivityManager) Foundation.shareInstance().currentApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
            if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        }
        return false;

    }

    /**
     * 判断当前是否网络MOBILE连接状态
     * Manifest.permission.ACCESS_NETWORK_STATE
     */
    public static boolean isMOBILE() {
        ConnectivityManager cm = (ConnectivityManager) Foundation.shareInstance().currentApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
            if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取当前的网络状态
     *
     * @return 1 为WIFI ， 0 为MOBILE ，-1 为未连接网络
     */
    public static int netStateValue() {
        ConnectivityManager cm = (ConnectivityManager) Foundation.shareInstance().currentApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
            if (activeNetInfo != null) {
                // Returns the raw ConnectivityManager type, so WIFI gives 1 and MOBILE gives 0 as
                // the doc says, while other network types return their own constants.
                return activeNetInfo.getType();
            }
        }

        return -1;
    }
}
