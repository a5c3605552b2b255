/*
 * Draws a circular progress indicator: an optional outer ring, then a pie wedge for the current
 * progress and a second wedge in the background colour for the remainder. The constructor reads
 * colours, the ring flag and the values from XML attributes and converts the ring width and inner
 * gap from dp to pixels. Setters change the progress or limits, and onDraw recomputes the drawing
 * bounds from the view size and padding on every pass. The same Paint and RectF objects are reused
 * across draws, with style and colour reset before each shape.
 */
package com.gartarex.outlander.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.gartarex.outlander.R;
import com.gartarex.outlander.utils.DrawUtils;

public class CircleProgress extends View {

    /**
     * When false, onDraw skips the outer ring and uses no ring inset or inner spacing, so the
     * wedges fill the whole bounds.
     */
    private boolean mArc = true;
    /**
     * 绘制时控制画笔的类
     */
    private Paint mPaint;
    /**
     * view用来绘制圆弧的背景色彩
     */
    private int mArcBackgroundColor;
    /**
     * 圆弧颜色
     */
    private int mArcColor;
    /**
     * 画笔宽度
     */
    private int mAnnulusWidth = 0;
    /**
     * 最大值
     */
    private float mMaxValue = 100;
    /**
     * 当前进度
     */
    private float mCurrentProgress = 0;
    /**
     * 是否保持正方形绘制区域
     */
    private boolean mHoldSquare = true;
    /**
     * 内圆直径与绘画起始位置的间距
     */
    private float mSpacing;

    /**
     * Bounds of the two wedges, inset from the ring bounds by the spacing; reused each draw to
     * avoid allocation.
     */
    private RectF mRectF = new RectF();

    /**
     * Bounds of the outer ring; reused each draw.
     */
    private RectF mOval = new RectF();

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Defaults used when the view is built in code; with XML attributes they are replaced by
        // the attribute values or their own defaults below.
        mArcColor = 0x55ffffff;
        mArcBackgroundColor = 0x33333333;
        if (attrs != null) {
            // The attributes are read by position in the styleable array (0 to 4), so reordering
            // the declared attributes would change which value each call reads.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleProgress);
            mArc = typedArray.getBoolean(0, true);
            mArcBackgroundColor = typedArray.getColor(1, 0x66000000);
            mArcColor = typedArray.getColor(4, 0xeeffffff);
            mMaxValue = typedArray.getFloat(3, 100);
            mCurrentProgress = typedArray.getFloat(2, 0);
        }
        mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        mPaint.setColor(mArcColor);
        // 1dp and 1.6dp are converted once here, so a later density change is not reflected.
        mAnnulusWidth = dip2px(1);
        mSpacing = dip2px(1.6f);
    }

    /**
     * Only stores the width; it is used on the next draw, which this method does not request.
     */
    public void setAnnulusWidth(int annulusWidth) {
        this.mAnnulusWidth = annulusWidth;
    }

    public void setMaxValue(float maxValue) {
        mMaxValue = maxValue;
    }

    /**
     * Calls invalidate so the new progress is drawn; the value is not clamped to the 0..max range.
     */
    public void setCurrentProgress(float currProgress) {
        this.mCurrentProgress = currProgress;
        invalidate();
    }

    public float getCurrProgress() {
        return mCurrentProgress;
    }

    private int getWidthCentre() {
        // Horizontal centre of the padded content area, using integer division; for example width
        // 201 with padding 10 and 0 gives 191 / 2 + 10 = 105.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
    }

    private int getHeightCentre() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 2 + getPaddingTop();
    }

    private int getRealWidth() {
        return DrawUtils.getRealWidth(this);
    }

    private int getRealHeight() {
        return DrawUtils.getRealHeight(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left,top,right,bottom;
        // The ring width is only reserved around the edges when the ring is drawn.
        int annulusWidth = mArc?mAnnulusWidth:0;
        if (!mHoldSquare) {
            left = getPaddingLeft() + annulusWidth;
            top = getPaddingTop() + annulusWidth;
            right = getWidth() - getPaddingRight() - annulusWidth;
            bottom = getHeight() - getPaddingBottom() - annulusWidth;
        } else {
            // Centres a square on the shorter real side. For example, with width 200, no padding
            // and a real height of 100, the centre is 100, so left = 50 + ring and right = 150 -
            // ring.
            if (getRealWidth() > getRealHeight()) {
                // 取宽高中较短的一边
                left = getWidthCentre() - getRealHeight() / 2 + annulusWidth;
                top = getPaddingTop() + annulusWidth;
                right = getWidthCentre() + getRealHeight() / 2 - annulusWidth;
                bottom = getHeight() - getPaddingBottom() - annulusWidth;
            } else {
                left = getPaddingLeft() + annulusWidth;
                top = getHeightCentre() - getRealWidth() / 2 + annulusWidth;
                right = getWidth() - getPaddingRight() - annulusWidth;
                bottom = getHeightCentre() + getRealWidth() / 2 - annulusWidth;
            }
        }

        if(mArc){
            // 画圆环
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(annulusWidth);
            mPaint.setColor(mArcColor);
            mOval.set(left, top, right, bottom);
            canvas.drawOval(mOval, mPaint);
        }
        // A zero stroke width is a hairline, so the FILL_AND_STROKE wedges below add no thickness.
        mPaint.setStrokeWidth(0);
        // Progress as a fraction of a full turn; for example 25 of 100 gives 90 degrees. This is
        // float division, so a max of zero produces an infinite or NaN angle rather than an
        // exception.
        final float sweepAngle = mCurrentProgress / mMaxValue * 360;

        float spa = mArc?mSpacing:0;
        // The spacing leaves a gap between the ring and the wedges.
        mRectF.set(left+spa, top+spa, right-spa, bottom-spa);

        // 1.画剩余部分的背景扇形
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setColor(mArcBackgroundColor);

        // Draws the remainder first, starting where progress ends. With 90 degrees of progress it
        // starts at 0 (three o'clock) and sweeps 270 degrees back round to the top.
        canvas.drawArc(mRectF, sweepAngle - 90, 360 - sweepAngle, true, mPaint);

        // 2.画进度扇形
        mPaint.setColor(mArcColor);
        // Progress starts at -90, which is twelve o'clock in canvas angles, and runs clockwise.
        canvas.drawArc(mRectF, -90, sweepAngle, true, mPaint);

    }



    /**
     * 根据手机分辨率从dp转成px
     *
     * @param dip 设置dp值
     * @return 对应的px值
     */
    public int dip2px(float dip) {
        // Rounds to the nearest pixel by adding 0.5 before truncating; for example 1.6dp at
        // density 3 gives 4.8 + 0.5 = 5.3, which becomes 5. Returns 0 when there is no context.
        Context context = getContext();
        if (null != context) {
            float scale = context.getResources().getDisplayMetrics().density;
            return (int) (dip * scale + 0.5f);
        }
        return 0;
    }

}
