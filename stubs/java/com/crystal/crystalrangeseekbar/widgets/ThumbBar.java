/*
 * Part of the stand-in for crystalrangeseekbar (not served by any registry): the bar the two
 * widgets share. A track from min_value to max_value with one or two thumbs, dragged by touch;
 * values snap to steps and to whole numbers. Thumbs do not pass each other. Attributes (styleable
 * CrystalRangeSeekbar): min_value, max_value, steps, min_start_value, max_start_value.
 */
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.R;

/**
 * Not a class of the library, only the shared base of the two stub bars: the five listed
 * attributes are the only ones read, and the library's colour and thumb-image attributes are
 * ignored.
 */
abstract class ThumbBar extends View {

    private final float mMin;
    private final float mMax;
    private final float mSteps;
    private final float[] mValues;
    private final float[] mStartValues;
    private final float mRadius;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mDragged = -1;

    ThumbBar(Context context, AttributeSet attrs, int thumbs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CrystalRangeSeekbar);
        mMin = ta.getFloat(R.styleable.CrystalRangeSeekbar_min_value, 0f);
        mMax = Math.max(mMin, ta.getFloat(R.styleable.CrystalRangeSeekbar_max_value, 100f));
        mSteps = ta.getFloat(R.styleable.CrystalRangeSeekbar_steps, 0f);
        mStartValues = new float[thumbs];
        mStartValues[0] = ta.getFloat(R.styleable.CrystalRangeSeekbar_min_start_value, mMin);
        if (thumbs == 2) {
            mStartValues[1] = ta.getFloat(R.styleable.CrystalRangeSeekbar_max_start_value, mMax);
        }
        ta.recycle();
        mValues = new float[thumbs];
        mRadius = 10 * getResources().getDisplayMetrics().density;
        applyStartValues();
    }

    /** Told whenever a value changes (and when a listener is set). */
    abstract void onValuesChanged();

    void setStartValue(int thumb, float value) {
        mStartValues[thumb] = value;
    }

    /** Moves the thumbs to the start values (set from code) and tells the listener. */
    public void apply() {
        applyStartValues();
        onValuesChanged();
    }

    /** Moves the thumbs to the start values. */
    private void applyStartValues() {
        for (int i = 0; i < mValues.length; i++) {
            mValues[i] = snap(mStartValues[i]);
        }
        if (mValues.length == 2 && mValues[0] > mValues[1]) {
            mValues[0] = mValues[1];
        }
        invalidate();
    }

    Number value(int thumb) {
        return Math.round(mValues[thumb]);
    }

    private float snap(float v) {
        v = Math.max(mMin, Math.min(mMax, v));
        if (mSteps > 0) {
            v = Math.min(mMax, mMin + Math.round((v - mMin) / mSteps) * mSteps);
        }
        return Math.round(v);
    }

    private float xOf(float value) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * mRadius;
        float fraction = mMax == mMin ? 0 : (value - mMin) / (mMax - mMin);
        return getPaddingLeft() + mRadius + fraction * width;
    }

    private float valueOf(float x) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * mRadius;
        float fraction = width <= 0 ? 0 : (x - getPaddingLeft() - mRadius) / width;
        return mMin + fraction * (mMax - mMin);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (2 * mRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float left = xOf(mMin);
        float right = xOf(mMax);
        float from = mValues.length == 2 ? xOf(mValues[0]) : left;
        float to = xOf(mValues[mValues.length - 1]);
        mPaint.setStrokeWidth(mRadius / 3);
        // The track and thumb colours are fixed here, where the library takes them from its bar
        // and thumb colour attributes.
        mPaint.setColor(0xFFC6C6C6);
        canvas.drawLine(left, cy, right, cy, mPaint);
        mPaint.setColor(0xFFFF6A8B);
        canvas.drawLine(from, cy, to, cy, mPaint);
        for (int i = 0; i < mValues.length; i++) {
            mPaint.setColor(i == mDragged ? 0xFFE0486B : 0xFFFF6A8B);
            canvas.drawCircle(xOf(mValues[i]), cy, mRadius, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragged = 0;
                if (mValues.length == 2) {
                    float d0 = Math.abs(x - xOf(mValues[0]));
                    float d1 = Math.abs(x - xOf(mValues[1]));
                    // equal distances (thumbs together): the side of the touch decides
                    if (d1 < d0 || (d1 == d0 && x > xOf(mValues[1]))) {
                        mDragged = 1;
                    }
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_UP:
                moveThumb(x);
                mDragged = -1;
                invalidate();
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDragged = -1;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveThumb(float x) {
        if (mDragged < 0) {
            return;
        }
        float v = snap(valueOf(x));
        if (mValues.length == 2) {
            v = mDragged == 0 ? Math.min(v, mValues[1]) : Math.max(v, mValues[0]);
        }
        if (v != mValues[mDragged]) {
            mValues[mDragged] = v;
            invalidate();
            onValuesChanged();
        }
    }
}
