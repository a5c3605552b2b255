/*
 * Clips an ImageView's drawing to a rounded rectangle over its padded content area, then lets
 * ImageView draw the image inside that clip.
 */
package com.pelvilix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelvilix.utls.Dimension;

/**
 * An ImageView that shows its image clipped to its content area with rounded corners (6 dp).
 */
public class RoundImageView extends ImageView {
    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();
    private final float mRadius = Dimension.dip2px(6);

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        // The path is rebuilt on every draw so it follows changes in size and padding, and reset
        // drops the previous rectangle.
        mClipPath.reset();
        mClipPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);

        // Restoring to the saved count limits the clip to the image drawn by super.onDraw, so
        // later drawing is not clipped.
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
