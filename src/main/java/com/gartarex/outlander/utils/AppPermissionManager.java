/*
 * Wraps runtime permission requests for the camera, fine location, external storage writes and
 * audio recording behind one callback type. Each request method passes a single permission and a
 * rationale string to RuntimePermissionRequest, then maps the first grant result to a boolean for
 * the caller. On denial the caller is told false first, and then a dialog from showGoSettings
 * offers a jump to this app's system settings page. Location is gated on GPS being on, and the
 * recording request first prepares a test MediaRecorder below API 23. Dialogs are built on the
 * activity that ActivityManager reports as top.
 */
package com.gartarex.outlander.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.Settings;

import com.pelvilix.ActivityManager;
import com.pelvilix.location.LocationUtil;
import com.pelvilix.utls.RuntimePermissionRequest;
import com.gartarex.outlander.MyApplication;
import com.gartarex.outlander.R;
import com.gartarex.outlander.session.Session;

/**
 * 运行时权限管理
 */

public class AppPermissionManager {

    /**
     * Result sink for the request methods, and null is accepted and skipped. It receives true on
     * grant and false on denial, but requestLocation never calls it when GPS is off.
     */
    public interface PermissionRequestResult {
        void onRequestResult(boolean granted);
    }

    /**
     * 请求相机权限
     */
    public static void requestCamera(final AppPermissionManager.PermissionRequestResult requestResult) {
        RuntimePermissionRequest.request(Manifest.permission.CAMERA, MyApplication.getContext().getString(R.string.capture_photo_003), new RuntimePermissionRequest.OnRequestPermissionsResultCallback() {
            @Override
            public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
                // Only index 0 is read because each request names exactly one permission.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (requestResult != null) {
                        requestResult.onRequestResult(true);
                    }
                } else {
                    // The caller hears false before the settings dialog is built, so its own
                    // handling, such as the toast in CapturePhoto, and the dialog both appear.
                    if (requestResult != null) {
                        requestResult.onRequestResult(false);
                    }
                    showGoSettings(MyApplication.getContext().getString(R.string.capture_photo_007), MyApplication.getContext().getString(R.string.capture_photo_003));
                }
            }
        });
    }

    /**
     * 请求位置权限
     */
    public static void requestLocation(final AppPermissionManager.PermissionRequestResult requestResult) {
        // With GPS off no permission request is made and requestResult is never invoked; the user
        // only gets a dialog leading to the location settings.
        if (LocationUtil.isGPSEnabled(MyApplication.getContext())) {
            RuntimePermissionRequest.request(Manifest.permission.ACCESS_FINE_LOCATION, MyApplication.getContext().getString(R.string.app_014), new RuntimePermissionRequest.OnRequestPermissionsResultCallback() {
                @Override
                public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (requestResult != null) {
                            requestResult.onRequestResult(true);
                        }
                    } else {
                        if (requestResult != null) {
                            requestResult.onRequestResult(false);
                        }
                        showGoSettings(MyApplication.getContext().getString(R.string.app_015), MyApplication.getContext().getString(R.string.app_014));

                    }
                }
            });
        } else {
            showGoGPSSettings(MyApplication.getContext().getString(R.string.app_015), MyApplication.getContext().getString(R.string.app_039));
        }
    }

    /**
     * 请求外部存储权限
     */
    public static void requestExternalStorage(final AppPermissionManager.PermissionRequestResult requestResult) {
        RuntimePermissionRequest.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, MyApplication.getContext().getString(R.string.capture_photo_004), new RuntimePermissionRequest.OnRequestPermissionsResultCallback() {
            @Override
            public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (requestResult != null) {
                        requestResult.onRequestResult(true);
                    }
                } else {
                    if (requestResult != null) {
                        requestResult.onRequestResult(false);
                    }
                    showGoSettings(MyApplication.getContext().getString(R.string.capture_photo_004), MyApplication.getContext().getString(R.string.app_016), true);
                }
            }
        });
    }

    /**
     * The public two-argument form always passes false for isExitApp.
     */
    public static void showGoSettings(String title, String msg) {
        showGoSettings(title, msg, false);
    }

    /**
     * Builds a two-button dialog: the positive OK button only dismisses, while the negative button
     * opens this app's details screen in system settings, addressed by a package-scheme URI built
     * from the application's package name.
     */
    private static void showGoSettings(String title, String msg, boolean isExitApp) {
        new AlertDialog
                .Builder(ActivityManager.getActivityManager().getTopActivity())
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.activity_setting_title, (dialog, which) -> {
                    Intent intent = new Intent();
                    // FLAG_ACTIVITY_NEW_TASK opens the settings screen in its own task rather than
                    // on the app's stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", MyApplication.getContext().getPackageName(), "");
                    intent.setData(uri);
                    // The top activity is looked up again on click, since it may differ from the
                    // one the dialog was built on; if none is current the tap does nothing.
                    if (ActivityManager.getActivityManager().getTopActivity() != null)
                        ActivityManager.getActivityManager().getTopActivity().startActivity(intent);
                }).show();
    }

    private static void showGoGPSSettings(String title, String msg) {
        // Captured once so the settings button targets the same activity the dialog was shown on.
        final Activity topActivity = ActivityManager.getActivityManager().getTopActivity();
        new AlertDialog
                .Builder(topActivity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.activity_setting_title, (dialog, which) -> {
                    LocationUtil.toSettingGPS(topActivity);
                }).show();
    }

    public static void requestMediaRecorder(final AppPermissionManager.PermissionRequestResult requestResult) {
        // Below API 23 the permission is not requested at run time; this block prepares and
        // releases a MediaRecorder recording from the microphone to a RecorderTest file in the
        // image cache directory. Any exception is only printed, and the RECORD_AUDIO request below
        // runs on every API level.
        if (android.os.Build.VERSION.SDK_INT < 23) {
            try {
                MediaRecorder mr = new MediaRecorder();
                mr.setOutputFile(Session.getSession().getImageCacheDirectory().concat("RecorderTest"));
                mr.setAudioSource(MediaRecorder.AudioSource.MIC);
                mr.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                mr.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                mr.prepare();
                mr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        RuntimePermissionRequest.request(Manifest.permission.RECORD_AUDIO, MyApplication.getContext().getString(R.string.contacts_028),
                new RuntimePermissionRequest.OnRequestPermissionsResultCallback() {
                    @Override
                    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            if (requestResult != null) {
                                requestResult.onRequestResult(true);
                            }
                        } else {
                            if (requestResult != null) {
                                requestResult.onRequestResult(false);
                            }
                            showGoSettings(MyApplication.getContext().getString(R.string.contacts_027), MyApplication.getContext().getString(R.string.contacts_028));
                        }
                    }
                });
    }

}
