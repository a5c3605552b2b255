/*
 * Stands in for the RongCloud IM SDK (not served by any registry): how the media message types
 * carry a file inside their JSON (base64) and put a received one back into a local file.
 */
package io.rong.message;

import android.app.ActivityThread;
import android.app.Application;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class MediaFiles {
    private static final String TAG = "MediaFiles";

    private MediaFiles() {
    }

    /** The bytes of a local file uri (file:// or a plain path) in base64, null when unreadable. */
    static String readBase64(Uri uri) {
        if (uri == null || uri.getPath() == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(uri.getPath())) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            Log.w(TAG, "cannot read " + uri, e);
            return null;
        }
    }

    /**
     * Writes base64 data to the app's cache (rong_media/, named by the data's MD5 so the same data
     * is written once) and answers its file uri; null for no data or no writable cache.
     */
    static Uri saveBase64(String base64, String suffix) {
        Application app = ActivityThread.currentApplication();
        if (TextUtils.isEmpty(base64) || app == null) {
            return null;
        }
        try {
            byte[] data = Base64.decode(base64, Base64.DEFAULT);
            StringBuilder name = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                name.append(String.format("%02x", b));
            }
            File dir = new File(app.getCacheDir(), "rong_media");
            File file = new File(dir, name + suffix);
            if (!file.exists()) {
                dir.mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    out.write(data);
                }
            }
            return Uri.fromFile(file);
        } catch (IOException | IllegalArgumentException | NoSuchAlgorithmException e) {
            Log.w(TAG, "cannot save media", e);
            return null;
        }
    }
}
