package com.pelvilix.utls;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public class IOUtils {
    private IOUtils() {
    }

    /**
     * Closes the object, ignoring null and any IOException.
     */
    public static void closeSilently(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Reads the stream to its end as UTF-8 text. The stream is left open.
     */
    public static String stream2String(InputStream in) throws IOException {
        return stream2String(in, null);
    }

    /**
     * Reads the stream to its end as text in the given charset, UTF-8 when it is null. The
     * stream is left open.
     */
    public static String stream2String(InputStream in, String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        return out.toString(charset != null ? charset : "UTF-8");
    }
}
