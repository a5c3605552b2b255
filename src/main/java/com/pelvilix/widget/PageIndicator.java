/*
 * Draws a horizontal row of equal circles, one per page, and highlights the current one.
 * setPageCount and setCurrentPage store state, then ask for a new layout or a redraw. onMeasure
 * and onDraw both work out the row's width from the same count, dot size and spacing, so the row
 * that is measured is the row that is drawn.
 */
package com.pelvilix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pelvilix.utls.Dimension;

/**
 * A row of dots, one per page, centred in the view; the current page's dot is opaque white and
 * the others translucent.
 */
public class PageIndicator extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mDotSize = Dimension.dip2px(8);
    private final int mDotSpacing = Dimension.dip2px(8);
    private int mPageCount;
    private int mCurrentPage;

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageCount(int pageCount) {
        // A negative count becomes zero, which measures as zero content width and makes onDraw
        // draw nothing.
        mPageCount = Math.max(0, pageCount);
        requestLayout();
        invalidate();
    }

    /**
     * Out-of-range pages are ignored.
     */
    public void setCurrentPage(int page) {
        if (page < 0 || page >= mPageCount) {
            return;
        }
        mCurrentPage = page;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is the dots plus the gaps between them: 3 pages of 8 dp dots with 8 dp spacing
        // give 3*8 + 2*8 = 40 dp. With no pages there are no gaps either, hence the separate zero
        // case.
        int contentWidth = mPageCount > 0 ? mPageCount * mDotSize + (mPageCount - 1) * mDotSpacing : 0;
        int width = resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(mDotSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPageCount == 0) {
            return;
        }
        int contentWidth = mPageCount * mDotSize + (mPageCount - 1) * mDotSpacing;
        int innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = mDotSize / 2f;
        // x starts at the centre of the first dot: the left padding, plus half the spare inner
        // width to centre the row, plus one radius.
        float x = getPaddingLeft() + (innerWidth - contentWidth) / 2f + radius;
        float y = getPaddingTop() + innerHeight / 2f;

        for (int i = 0; i < mPageCount; i++) {
            mPaint.setColor(i == mCurrentPage ? Color.WHITE : Color.argb(0x80, 0xFF, 0xFF, 0xFF));
            canvas.drawCircle(x, y, radius, mPaint);
            x += mDotSize + mDotSpacing;
        }
    }
}
