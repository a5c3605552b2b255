/*
 * Resolves a navigation type string to the activity class name to launch. "webview" goes to the
 * in-app web page activity, and every other type goes to the inherited lookup.
 */
package com.gartarex.outlander.app;

import android.content.Context;

import com.pelvilix.ActivityManager;
import com.gartarex.outlander.common.WebViewActivity;

public class AppActivityManager extends ActivityManager {

    @Override
    protected String getClassNameByType(Context context, String type, String action) {

        // Matching ignores case, so "WebView" and "WEBVIEW" also resolve here.
        if("webview".equalsIgnoreCase(type)){
            return WebViewActivity.class.getName();
        }
        return super.getClassNameByType(context,type, action);
    }
}
