package com.pelvilix.utls;

import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.os.Process;
import android.text.TextUtils;

import com.pelvilix.Foundation;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class SystemUtil {
    private SystemUtil() {
    }

    /**
     * The name of this process, e.g. the package name for the main process. Read from the
     * platform on API 28+, else from the running processes or /proc/self/cmdline; "" when none
     * of them tells.
     */
    public static String getCurrentProcessName() {
        String name = null;
        if (Build.VERSION.SDK_INT >= 28) {
            name = Application.getProcessName();
        }
        if (TextUtils.isEmpty(name)) {
            name = getProcessNameByPid(Process.myPid());
        }
        if (TextUtils.isEmpty(name)) {
            name = readCmdline();
        }
        return name != null ? name : "";
    }

    /**
     * True when a process of this app with the given name is running.
     */
    public static boolean isProcessWork(String processName) {
        List<ActivityManager.RunningAppProcessInfo> processes = getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (TextUtils.equals(processName, info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True while the screen is on (the device is interactive).
     */
    public static boolean isScreenOn() {
        PowerManager pm = (PowerManager) Foundation.shareInstance().currentApplication()
                .getSystemService(Context.POWER_SERVICE);
        return Build.VERSION.SDK_INT >= 20 ? pm.isInteractive() : pm.isScreenOn();
    }

    /**
     * True while the keyguard (lock screen) is showing.
     */
    public static boolean isScreenLocked() {
        KeyguardManager km = (KeyguardManager) Foundation.shareInstance().currentApplication()
                .getSystemService(Context.KEYGUARD_SERVICE);
        return km.isKeyguardLocked();
    }

    private static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() {
        ActivityManager am = (ActivityManager) Foundation.shareInstance().currentApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        return am.getRunningAppProcesses();
    }

    private static String getProcessNameByPid(int pid) {
        List<ActivityManager.RunningAppProcessInfo> processes = getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }

    /**
     * The first NUL-terminated word of /proc/self/cmdline, which is the process name.
     */
    private static String readCmdline() {
        FileInputStream in = null;
        try {
            in = new FileInputStream("/proc/self/cmdline");
            byte[] buffer = new byte[256];
            int length = in.read(buffer);
            int end = 0;
            while (end < length && buffer[end] != 0) {
                end++;
            }
            return new String(buffer, 0, end, "UTF-8").trim();
        } catch (IOException e) {
            return null;
        } finally {
            IOUtils.closeSilently(in);
        }
    }
}
