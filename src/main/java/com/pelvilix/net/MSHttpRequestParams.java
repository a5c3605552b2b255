package com.pelvilix.net;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pelvilix.utls.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The parameters of one request. Plain values become the query of a GET, or a form body; files
 * and streams make a multipart body and require POST. Putting a null value removes the key.
 */
public class MSHttpRequestParams {
    private static final MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");

    /**
     * Plain values, in the order they were put.
     */
    private final LinkedHashMap<String, Object> mParams = new LinkedHashMap<>();
    private final LinkedHashMap<String, File> mFiles = new LinkedHashMap<>();
    private final LinkedHashMap<String, StreamPart> mStreams = new LinkedHashMap<>();

    public MSHttpRequestParams() {
    }

    /**
     * Hook for parameters every request of a kind carries; the base adds none.
     */
    public void appendCommonParams() {
    }

    public void put(String key, String value) {
        put(key, (Object) value);
    }

    /**
     * A File or InputStream value is sent as a file part; anything else as its string form.
     */
    public void put(String key, Object value) {
        remove(key);
        if (value instanceof File) {
            mFiles.put(key, (File) value);
        } else if (value instanceof InputStream) {
            mStreams.put(key, new StreamPart((InputStream) value, key));
        } else if (value != null) {
            mParams.put(key, value);
        }
    }

    public void put(String key, File file) {
        put(key, (Object) file);
    }

    /**
     * The stream is sent as a file part with the given file name and closed once written.
     */
    public void put(String key, InputStream stream, String filename) {
        remove(key);
        if (stream != null) {
            mStreams.put(key, new StreamPart(stream, filename));
        }
    }

    /**
     * Puts every key of the object.
     */
    public void put(JSONObject params) {
        if (params == null) {
            return;
        }
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            put(key, params.opt(key));
        }
    }

    /**
     * The body is always a form (multipart with files or streams), the one type requests set.
     */
    public void setContentType(String contentType) {
    }

    /**
     * True when files or streams are present, which only a POST body can carry.
     */
    public boolean isMustPost() {
        return !mFiles.isEmpty() || !mStreams.isEmpty();
    }

    /**
     * The plain values as "?k1=v1&amp;k2=v2" (URL-encoded, UTF-8), or "" when there are none.
     */
    @NonNull
    public String getQuery() {
        if (mParams.isEmpty()) {
            return "";
        }
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, Object> entry : mParams.entrySet()) {
            query.append(query.length() == 0 ? '?' : '&');
            query.append(encode(entry.getKey())).append('=').append(encode(String.valueOf(entry.getValue())));
        }
        return query.toString();
    }

    @NonNull
    public RequestBody getBody() {
        if (isMustPost()) {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, Object> entry : mParams.entrySet()) {
                builder.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
            }
            for (Map.Entry<String, File> entry : mFiles.entrySet()) {
                File file = entry.getValue();
                builder.addFormDataPart(entry.getKey(), file.getName(),
                        RequestBody.create(guessMediaType(file.getName()), file));
            }
            for (Map.Entry<String, StreamPart> entry : mStreams.entrySet()) {
                StreamPart part = entry.getValue();
                builder.addFormDataPart(entry.getKey(), part.filename, part.toRequestBody());
            }
            return builder.build();
        }

        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : mParams.entrySet()) {
            builder.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return builder.build();
    }

    /**
     * The plain values as a JSON object; files and streams appear by their file names.
     */
    @NonNull
    public JSONObject getJsonObjectBody() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : mParams.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
            for (Map.Entry<String, File> entry : mFiles.entrySet()) {
                json.put(entry.getKey(), entry.getValue().getName());
            }
            for (Map.Entry<String, StreamPart> entry : mStreams.entrySet()) {
                json.put(entry.getKey(), entry.getValue().filename);
            }
        } catch (JSONException ignored) {
            // Keys are never null here, and a non-finite number is the only other failure.
        }
        return json;
    }

    /**
     * The plain values by key (files and streams excluded). The map is live.
     */
    @NonNull
    public Map<String, Object> getObjectParams() {
        return mParams;
    }

    private void remove(String key) {
        mParams.remove(key);
        mFiles.remove(key);
        mStreams.remove(key);
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    private static MediaType guessMediaType(String filename) {
        String type = TextUtils.isEmpty(filename) ? null : URLConnection.guessContentTypeFromName(filename);
        return type != null ? MediaType.parse(type) : MEDIA_TYPE_STREAM;
    }

    private static class StreamPart {
        final InputStream stream;
        final String filename;

        StreamPart(InputStream stream, String filename) {
            this.stream = stream;
            this.filename = filename;
        }

        RequestBody toRequestBody() {
            final MediaType type = guessMediaType(filename);
            return new RequestBody() {
                @Override
                public MediaType contentType() {
                    return type;
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    try {
                        sink.writeAll(Okio.source(stream));
                    } finally {
                        IOUtils.closeSilently(stream);
                    }
                }
            };
        }
    }
}
