/*
 * Stand-in for Android-PickerView's wheel (com.contrarywind:wheelview, not served by any
 * registry): a vertical wheel of whole numbers from a minimum to a maximum, showing five rows with
 * the current value in the middle between two divider lines. Dragging turns it a row per row
 * height; a tap on a row above or below turns it there. Cyclic wheels wrap around at the ends.
 * The listener is told the new value when a touch ends on a different one.
 */
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class WheelView extends View {

    /** Told the wheel's new value after the user turned it. */
    public interface OnValueChangedListener {
        void onValueChanged(WheelView wheel, int value);
    }

    private static final int VISIBLE_ROWS = 5;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTouchSlop;
    private int mMin = 0;
    private int mMax = 0;
    private int mValue = 0;
    private boolean mCyclic;
    private String mLabel;
    private boolean mCenterLabel;
    private float mTextSize;
    private float mLineSpacing;
    private int mTextColorCenter;
    private int mTextColorOut = 0xFFA8A8A8;
    private int mDividerColor;
    private OnValueChangedListener mListener;
    private float mDownY;
    private float mLastY;
    private float mOffset;
    private boolean mDragging;
    private int mValueAtDown;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Values min..max (inclusive); the current value is kept inside. */
    public void setRange(int min, int max) {
        mMin = min;
        mMax = Math.max(min, max);
        mValue = Math.max(mMin, Math.min(mMax, mValue));
        invalidate();
    }

    public void setValue(int value) {
        mValue = Math.max(mMin, Math.min(mMax, value));
        invalidate();
    }

    public int getValue() {
        return mValue;
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
    }

    /** @param centerLabel true: the label shows once beside the middle row; false: after every value */
    public void setLabel(String label, boolean centerLabel) {
        mLabel = label;
        mCenterLabel = centerLabel;
        invalidate();
    }

    /** @param dp text size in dp */
    public void setTextSize(float dp) {
        mTextSize = dp * getResources().getDisplayMetrics().density;
        requestLayout();
    }

    public void setTextColorCenter(int color) {
        mTextColorCenter = color;
        invalidate();
    }

    public void setDividerColor(int color) {
        mDividerColor = color;
        invalidate();
    }

    public void setLineSpacingMultiplier(float multiplier) {
        mLineSpacing = multiplier;
        requestLayout();
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        mListener = listener;
    }

    private float rowHeight() {
        return mTextSize * mLineSpacing;
    }

    /** The value k rows from the current one, or null past a non-cyclic end. */
    private Integer valueAt(int k) {
        int v = mValue + k;
        if (v >= mMin && v <= mMax) {
            return v;
        }
        if (!mCyclic) {
            return null;
        }
        int n = mMax - mMin + 1;
        return mMin + ((v - mMin) % n + n) % n;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (VISIBLE_ROWS * rowHeight()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        float cx = getWidth() / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        mPaint.setTextSize(mTextSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
        float baseline = -(mPaint.descent() + mPaint.ascent()) / 2;
        int half = VISIBLE_ROWS / 2 + 1;
        for (int k = -half; k <= half; k++) {
            Integer v = valueAt(k);
            if (v == null) {
                continue;
            }
            float y = cy + k * row + mOffset;
            boolean center = Math.abs(y - cy) < row / 2;
            mPaint.setColor(center ? mTextColorCenter : mTextColorOut);
            String text = mCenterLabel ? String.valueOf(v) : v + mLabel;
            canvas.drawText(text, cx, y + baseline, mPaint);
            if (center && mCenterLabel && !mLabel.isEmpty()) {
                mPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(mLabel, cx + mPaint.measureText(text) / 2 + mTextSize / 4, cy + baseline, mPaint);
                mPaint.setTextAlign(Paint.Align.CENTER);
            }
        }
        mPaint.setColor(mDividerColor);
        canvas.drawLine(0, cy - row / 2, getWidth(), cy - row / 2, mPaint);
        canvas.drawLine(0, cy + row / 2, getWidth(), cy + row / 2, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = y;
                mLastY = y;
                mDragging = false;
                mValueAtDown = mValue;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(y - mDownY) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    turn(y - mLastY);
                    mLastY = y;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!mDragging) {
                    float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    step(Math.round((y - cy) / rowHeight()));
                    performClick();
                }
                // fall through: settle on the nearest row
            case MotionEvent.ACTION_CANCEL:
                mOffset = 0;
                mDragging = false;
                invalidate();
                if (mValue != mValueAtDown && mListener != null) {
                    mListener.onValueChanged(this, mValue);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Moves the rows by dy pixels (down shows smaller values), a value per row height. */
    private void turn(float dy) {
        float row = rowHeight();
        mOffset += dy;
        while (mOffset > row / 2) {
            if (!step(-1)) {
                mOffset = Math.min(mOffset, 0);
                break;
            }
            mOffset -= row;
        }
        while (mOffset < -row / 2) {
            if (!step(1)) {
                mOffset = Math.max(mOffset, 0);
                break;
            }
            mOffset += row;
        }
        invalidate();
    }

    /** Turns by rows; false when a non-cyclic end stops it at once. */
    private boolean step(int rows) {
        Integer v = valueAt(rows);
        if (v == null) {
            v = rows < 0 ? mMin : mMax;
        }
        boolean moved = v != mValue;
        mValue = v;
        invalidate();
        return moved;
    }
}
