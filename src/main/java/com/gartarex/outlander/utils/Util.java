package com.gartarex.outlander.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.Toast;

import com.gartarex.outlander.R;

/**
 * UI helpers of the QQ sign-in: a result dialog, a toast, and closing the dialog again. A null
 * activity (no screen on top) shows nothing.
 */
public class Util {

    private static Dialog sDialog;

    public static void showResultDialog(Activity activity, String message, String title) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            dismissDialog();
            sDialog = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, null)
                    .create();
            sDialog.show();
        });
    }

    public static void toastMessage(Activity activity, String message) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> Toast.makeText(activity, message, Toast.LENGTH_SHORT).show());
    }

    public static void dismissDialog() {
        if (sDialog != null) {
            if (sDialog.isShowing()) {
                sDialog.dismiss();
            }
            sDialog = null;
        }
    }
}
