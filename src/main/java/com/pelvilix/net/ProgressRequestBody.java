package com.pelvilix.net;

import android.support.annotation.Nullable;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Wraps a request body and reports to the listener how many of its bytes have been written, at
 * most every 200 ms and once more when the last byte is written. A null body is sent as an empty
 * body.
 */
public class ProgressRequestBody extends RequestBody {

    public interface Listener {
        /**
         * @param currentSize   bytes written so far
         * @param contentLength total bytes, -1 when unknown
         * @param networkSpeed  bytes per second since the previous report
         */
        void onRequestProgress(long currentSize, long contentLength, long networkSpeed);
    }

    private static final long REFRESH_INTERVAL = 200;

    private final RequestBody mDelegate;
    private Listener mListener;

    public ProgressRequestBody(@Nullable RequestBody delegate) {
        mDelegate = delegate;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Nullable
    @Override
    public MediaType contentType() {
        return mDelegate != null ? mDelegate.contentType() : null;
    }

    @Override
    public long contentLength() throws IOException {
        return mDelegate != null ? mDelegate.contentLength() : 0;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        if (mDelegate == null) {
            return;
        }
        final long contentLength = contentLength();
        BufferedSink countingSink = Okio.buffer(new ForwardingSink(sink) {
            private long mWritten;
            private long mLastReportWritten;
            private long mLastReportTime = now();

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                mWritten += byteCount;

                long now = now();
                long elapsed = now - mLastReportTime;
                if (elapsed >= REFRESH_INTERVAL || mWritten == contentLength) {
                    long speed = elapsed > 0 ? (mWritten - mLastReportWritten) * 1000 / elapsed : 0;
                    mLastReportTime = now;
                    mLastReportWritten = mWritten;
                    Listener listener = mListener;
                    if (listener != null) {
                        listener.onRequestProgress(mWritten, contentLength, speed);
                    }
                }
            }
        });
        mDelegate.writeTo(countingSink);
        countingSink.flush();
    }

    /**
     * Milliseconds of a monotonic clock.
     */
    private static long now() {
        return System.nanoTime() / 1000000L;
    }
}
