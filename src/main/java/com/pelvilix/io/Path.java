package com.pelvilix.io;

import android.content.Context;
import android.os.Environment;

import com.pelvilix.Foundation;

import java.io.File;

/**
 * Storage roots of the application. Every root ends with a separator, so callers append names
 * directly.
 */
public class Path {
    private Path() {
    }

    /**
     * The app's directory on external storage, which other apps (camera, crop) can also reach.
     * Falls back to the private root while external storage is not mounted.
     */
    public static String getStorageRootPath() {
        Context context = Foundation.shareInstance().currentApplication();
        File root = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            root = context.getExternalFilesDir(null);
        }
        if (root == null) {
            return getPrivateStorageRootPath();
        }
        return root.getAbsolutePath().concat(File.separator);
    }

    /**
     * The app's internal files directory, readable by this app only.
     */
    public static String getPrivateStorageRootPath() {
        Context context = Foundation.shareInstance().currentApplication();
        return context.getFilesDir().getAbsolutePath().concat(File.separator);
    }

    /**
     * Creates the directory and its missing parents. Returns true when it exists afterwards.
     */
    public static boolean ensureDirectory(String directory) {
        File dir = new File(directory);
        return dir.isDirectory() || dir.mkdirs();
    }
}
