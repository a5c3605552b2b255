package com.gartarex.outlander.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Radar ripple shown while matches are searched: rings grow from the centre and fade out, until
 * stopAnimation. Not to be confused with View.startAnimation(Animation).
 */
public class SpreadView extends View {

    private static final int RING_COUNT = 3;
    /**
     * Time in ms a ring takes to grow from the centre to the edge.
     */
    private static final long RING_DURATION = 2400;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mStart;
    private long mStartTime;

    public SpreadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpreadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.parseColor("#36F3F1"));
    }

    public boolean isStart() {
        return mStart;
    }

    public void startAnimation() {
        if (mStart) {
            return;
        }
        mStart = true;
        mStartTime = SystemClock.uptimeMillis();
        invalidate();
    }

    public void stopAnimation() {
        mStart = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mStart) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float maxRadius = Math.min(cx, cy);
        long elapsed = SystemClock.uptimeMillis() - mStartTime;
        for (int i = 0; i < RING_COUNT; i++) {
            // Rings start a third of a period apart.
            long t = elapsed - i * RING_DURATION / RING_COUNT;
            if (t < 0) {
                continue;
            }
            float fraction = (t % RING_DURATION) / (float) RING_DURATION;
            mPaint.setAlpha((int) (160 * (1 - fraction)));
            canvas.drawCircle(cx, cy, maxRadius * fraction, mPaint);
        }
        // Next frame.
        postInvalidateOnAnimation();
    }
}
