/*
 * Stand-in for Qiniu SDK's UploadManager (the served SDK's cloud can't be reached from here).
 * put() sends the file to the stand-in server's store on a background thread, over okhttp as the
 * real SDK does: POST &lt;msvr:// base of assets/config.json&gt;upload?key=&amp;token= with the raw
 * bytes, which answers {"key","hash"} (401 {"error"} on a bad token). The handler (and the
 * progress handler, if given) is told on the main thread.
 */
package com.qiniu.android.storage;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

public class UploadManager {

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public void put(final String filePath, final String key, final String token,
                    final UpCompletionHandler completionHandler, final UploadOptions options) {
        Thread thread = new Thread(() -> upload(filePath, key, token, completionHandler, options), "qiniu-upload");
        thread.setDaemon(true);
        thread.start();
    }

    private void upload(String filePath, String key, String token, UpCompletionHandler handler, UploadOptions options) {
        File file = filePath == null ? null : new File(filePath);
        if (file == null || !file.isFile()) {
            finish(handler, key, new ResponseInfo(ResponseInfo.InvalidFile, "file not found: " + filePath), null);
            return;
        }
        UpProgressHandler progress = options == null ? null : options.progressHandler;
        UpCancellationSignal cancel = options == null ? null : options.cancellationSignal;
        String mimeType = options == null || options.mimeType == null ? "application/octet-stream" : options.mimeType;
        try {
            // The real Qiniu SDK sends a multipart form with the token, key and file fields to
            // Qiniu's own upload host; this stub instead POSTs the raw file bytes to the server
            // named in assets/config.json, with key and token in the query string.
            HttpUrl url = HttpUrl.get(serverBase() + "upload").newBuilder()
                    .addQueryParameter("key", key == null ? "" : key)
                    .addQueryParameter("token", token == null ? "" : token).build();
            RequestBody body = new RequestBody() {
                @Override
                public MediaType contentType() {
                    return MediaType.parse(mimeType);
                }

                @Override
                public long contentLength() {
                    return file.length();
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    long total = file.length();
                    long sent = 0;
                    try (InputStream in = new FileInputStream(file)) {
                        byte[] buf = new byte[16 * 1024];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            if (cancel != null && cancel.isCancelled()) {
                                throw new CancelledException();
                            }
                            sink.write(buf, 0, n);
                            sent += n;
                            if (progress != null) {
                                final double percent = total == 0 ? 1.0 : (double) sent / total;
                                mMainHandler.post(() -> progress.progress(key, percent));
                            }
                        }
                    }
                }
            };
            try (Response response = CLIENT.newCall(new Request.Builder().url(url).post(body).build()).execute()) {
                String text = response.body() == null ? "" : response.body().string();
                JSONObject json = text.isEmpty() ? new JSONObject() : new JSONObject(text);
                if (response.code() == 200) {
                    finish(handler, json.optString("key", key), new ResponseInfo(200, null), json);
                } else {
                    finish(handler, key, new ResponseInfo(response.code(),
                            json.optString("error", "HTTP " + response.code())), null);
                }
            }
        } catch (CancelledException e) {
            finish(handler, key, new ResponseInfo(ResponseInfo.Cancelled, "cancelled by user"), null);
        } catch (Exception e) {
            finish(handler, key, new ResponseInfo(ResponseInfo.NetworkError, e.toString()), null);
        }
    }

    private void finish(UpCompletionHandler handler, String key, ResponseInfo info, JSONObject response) {
        if (handler != null) {
            mMainHandler.post(() -> handler.complete(key, info, response));
        }
    }

    /** The msvr:// address of the app's assets/config.json. */
    private static String serverBase() throws Exception {
        Application app = ActivityThread.currentApplication();
        try (InputStream in = app.getAssets().open("config.json")) {
            return new JSONObject(readAll(in)).getJSONObject("ServerAddress").getString("msvr://");
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    private static class CancelledException extends IOException {
    }
}
