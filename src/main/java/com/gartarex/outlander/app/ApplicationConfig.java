/*
 * Reads the bundled config.json asset and keeps its ServerAddress object in a static field; load
 * must run before the getter can return anything other than null.
 */
package com.gartarex.outlander.app;

import android.support.annotation.Nullable;
import android.util.Log;

import com.pelvilix.utls.FileUtils;

import org.json.JSONObject;

public final class ApplicationConfig {
    private static JSONObject ServerAddressList;

    public static void load() {
        JSONObject root = null;
        try {
            root = new JSONObject(FileUtils.readAssetsFileContent("config.json"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A read or parse failure leaves root null, and the process exits with status 1 here
        // instead of running without configuration.
        if (root == null) {
            Log.e("init", "read config.json is failure.");
            System.exit(1);
        }

        // optJSONObject yields null when the key is absent or is not an object, hence the nullable
        // getter.
        ServerAddressList = root.optJSONObject("ServerAddress");
    }

    @Nullable
    public static JSONObject getServerAddressList() {
        return ServerAddressList;
    }
}
