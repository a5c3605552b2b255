/*
 * Asks for Android runtime permissions through the top activity and routes the answer to a
 * callback. If every permission is already granted, the callback is posted to the main thread with
 * the checked results. Otherwise the callback is stored under a key built from the permission
 * names, and the system request starts, after a rationale dialog when one is called for. The
 * stored callback runs only when invokeOnRequestPermissionsResultCallback later receives the same
 * names; that call removes the callback and posts it to the main thread 300 ms later.
 */
package com.pelvilix.utls;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.pelvilix.ActivityManager;
import com.pelvilix.Foundation;
import com.pelvilix.app.BaseToolbarActivity;
import com.pelvilix.thread.GlobalThreadQueue;

import java.util.HashMap;

public class RuntimePermissionRequest {
    /**
     * Pending callbacks keyed by getKey and guarded by the map's own monitor. A new request with
     * the same key replaces a callback still waiting.
     */
    private static HashMap<String, OnRequestPermissionsResultCallback> CallbackMap = new HashMap<>();

    /**
     * 请求授权
     *
     * @param permission                 权限
     * @param description                授权的理由的描述，用于第一次被拒绝后重新申请时需要显示理由的描述对话框的描述
     * @param onRequestPermissionsResult 发放结果回调
     * @return 请求授权是否成功，即顶部activity是否为空
     */
    @MainThread
    public static boolean request(
            @NonNull String permission,
            @Nullable String description,
            @NonNull OnRequestPermissionsResultCallback onRequestPermissionsResult) {
        String[] permissions = {permission};
        return RuntimePermissionRequest.request(permissions, description, onRequestPermissionsResult);
    }

    /**
     * 请求授权
     *
     * @param permissions                权限
     * @param description                授权的理由的描述，用于第一次被拒绝后重新申请时需要显示理由的描述对话框的描述
     * @param onRequestPermissionsResult 发放结果回调
     * @return 请求授权是否成功，即顶部activity是否为空
     */
    @MainThread
    public static boolean request(
            @NonNull final String permissions[],
            @Nullable String description,
            @NonNull final OnRequestPermissionsResultCallback onRequestPermissionsResult) {
        // With no top activity, nothing is asked and no callback is stored or run.
        final Activity activity = ActivityManager.getActivityManager().getTopActivity();
        if (activity == null) {
            return false;
        }
        Context context = Foundation.shareInstance().currentApplication();
        boolean isAll = true;
        boolean isShowDescription = false;
        final int[] grantResults = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            // Permissions are checked against the application context; the activity is used only
            // for the rationale check and the request.
            grantResults[i] = ActivityCompat.checkSelfPermission(context, permission);
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                isAll = false;
//                判断当第一次被拒绝后，重新申请时是否需要相应的提示对话框
//                也就是在第一次时，提供对这个权限的说明，例如在拍照时，需要访问照相机的描述
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    isShowDescription = true;
                }
            }
        }
        // When all are granted no system dialog is needed, and the callback still runs later on
        // the main thread, not inside this call.
        if (isAll) {
            GlobalThreadQueue.shareInstance().postToMain(new Runnable() {
                @Override
                public void run() {
                    onRequestPermissionsResult.onRequestPermissionsResult(permissions, grantResults);
                }
            });
            return true;
        }
        synchronized (CallbackMap) {
            // The callback is stored before the dialog or the request starts, so the result path
            // can find it.
            CallbackMap.put(getKey(permissions), onRequestPermissionsResult);
        }
        // The dialog needs at least one denied permission that wants a rationale and a non-empty
        // description. It cannot be cancelled, so the request starts only from its button.
        if (isShowDescription && !TextUtils.isEmpty(description)) {
            new AlertDialog.Builder(activity)
                    .setMessage(description)
                    .setCancelable(false)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(activity, permissions, BaseToolbarActivity.REQUEST_CODE_PERMISSIONS_REQUEST);
                        }
                    })
                    .show();
        } else {
//            直接弹出系统提示框
            ActivityCompat.requestPermissions(activity, permissions, BaseToolbarActivity.REQUEST_CODE_PERMISSIONS_REQUEST);
        }
        return true;
    }

    public static void invokeOnRequestPermissionsResultCallback(
            final String[] permissions,
            final int[] grantResults) {
        synchronized (CallbackMap) {
            if (CallbackMap.size() == 0) {
                return;
            }
            // The key is rebuilt from the result's names, so the callback is found only if they
            // come in the same order as in the request. Unknown keys are ignored.
            final OnRequestPermissionsResultCallback callback = CallbackMap.remove(getKey(permissions));
            if (callback == null) {
                return;
            }
            GlobalThreadQueue.shareInstance().postToMain(new Runnable() {
                @Override
                public void run() {
                    callback.onRequestPermissionsResult(permissions, grantResults);
                }
            }, 300);
        }
    }

    /**
     * Joins the text after the last dot of each non-empty name. For example,
     * android.permission.CAMERA and android.permission.RECORD_AUDIO give CAMERARECORD_AUDIO.
     */
    private static String getKey(String permissions[]) {
        if (permissions == null || permissions.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String permission : permissions) {
            if (TextUtils.isEmpty(permission)) {
                continue;
            }
            String splits[] = permission.split("\\.");
            if (splits.length == 0) {
                continue;
            }
            sb.append(splits[splits.length - 1]);
        }
        return sb.toString();
    }

    public interface OnRequestPermissionsResultCallback {
        void onRequestPermissionsResult(String[] permissions, int[] grantResults);
    }
}
