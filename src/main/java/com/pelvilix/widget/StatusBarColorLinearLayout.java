/*
 * LinearLayout that paints its own top padding, the area system window insets leave for the status
 * bar, in a chosen color, and can paint a bottom strip of a set height in a second color. Colors
 * come from XML attributes or setters, and each of the four color setters repaints the top padding
 * band. setLayoutToStatusBar makes fitSystemWindows zero the top inset, so content can start under
 * the status bar. onLayout notifies an optional listener just before the children are laid out.
 */
package com.pelvilix.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.Px;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;
import android.widget.LinearLayout;

import com.pelvilix.R;

/**
 * <p>
 * <b>概述：</b><br>
 * 该组件可以用于处理状态栏颜色的问题
 * </p>
 */
public class StatusBarColorLinearLayout extends LinearLayout {

    private OnWillLayoutListener mOnWillLayoutListener;

    private Paint mStatusPaint;
    private Paint mVirtualKeyboardPaint;

    private int mVirtualKeyboardHeight;
    /**
     * When true, the top inset is dropped, so the top padding stays 0.
     */
    private boolean mIsLayoutToStatusBar;
    /**
     * Read from the theme; a floating window, such as a dialog, skips the status bar band.
     */
    private boolean mWindowIsFloating;

    public StatusBarColorLinearLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public StatusBarColorLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public StatusBarColorLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    @TargetApi(21)
    public StatusBarColorLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // 初始化背景色为透明色
        mStatusPaint = new Paint();
        mStatusPaint.setColor(Color.TRANSPARENT);
        mVirtualKeyboardPaint = new Paint();
        mVirtualKeyboardPaint.setColor(Color.TRANSPARENT);

        // 界面必须支持绘制事件
        setWillNotDraw(false);

        // 获取当前主题的 "windowIsFloating" 属性值
        TypedArray ta = context.getTheme().obtainStyledAttributes(new int[]{
                android.R.attr.windowIsFloating,
        });

        mWindowIsFloating = ta.getBoolean(0, false);
        ta.recycle();

        if (attrs == null) {
            return; // 不用处理属性
        }

        // Both colors default to transparent when their attribute is absent, matching the paints
        // set up above.
        ta = context.obtainStyledAttributes(attrs, R.styleable.StatusBarColorLinearLayout, defStyle, defStyle);
        int color = ta.getColor(R.styleable.StatusBarColorLinearLayout_statusBarColor, Color.TRANSPARENT);
        setStatusBarColor(color);

        color = ta.getColor(R.styleable.StatusBarColorLinearLayout_virtualKeyboardBackgroundColor, Color.TRANSPARENT);
        setVirtualKeyboardBackgroundColor(color);
        ta.recycle();
    }

    public int getStatusBarColor() {
        return mStatusPaint.getColor();
    }

    /**
     * 设置状态栏的背景色
     *
     * @param color 要设置的颜色值
     */
    public void setStatusBarColor(@ColorInt int color) {
        mStatusPaint.setColor(color);
        // Invalidates only the top padding band, the area onDraw fills with this color.
        invalidate(0, 0, getWidth(), getPaddingTop());
    }

    /**
     * 设置状态栏的背景色
     *
     * @param id 要设置颜色值对应的资源文件 id
     */
    public void setStatusBarColorRes(@ColorRes int id) {
        mStatusPaint.setColor(getContext().getResources().getColor(id));
        invalidate(0, 0, getWidth(), getPaddingTop());
    }

    /**
     * 设置虚拟键盘对应区域的背景色
     *
     * @param color 要设置的颜色值
     */
    public void setVirtualKeyboardBackgroundColor(@ColorInt int color) {
        mVirtualKeyboardPaint.setColor(color);
        invalidate(0, 0, getWidth(), getPaddingTop());
    }

    /**
     * 设置虚拟键盘对应区域的背景色
     *
     * @param id 要设置颜色值对应的资源 id
     */
    public void setVirtualKeyboardBackgroundRes(@ColorRes int id) {
        mVirtualKeyboardPaint.setColor(getContext().getResources().getColor(id));
        invalidate(0, 0, getWidth(), getPaddingTop());
    }

    /**
     * 设置虚拟键盘的高度
     *
     * @param height 虚拟键盘要显示的高度
     */
    public void setVirtualKeyboardHeight(int height) {
        // Read only in onDraw. This setter requests no redraw, so the strip changes on the next
        // draw.
        mVirtualKeyboardHeight = height;
    }

    /**
     * 设置是否内容可以从状态栏后面显示
     * 默认情况下显示的内容在状态栏之下
     *
     * @param isLayout 是否能够显示在状态栏背后
     */
    public void setLayoutToStatusBar(boolean isLayout) {
        if (isLayout == mIsLayoutToStatusBar) {
            return; // 没有状态切换，直接返回
        }

        mIsLayoutToStatusBar = isLayout;
        if (mIsLayoutToStatusBar) {
            // Enabling drops the top padding immediately. Disabling asks for the insets again, so
            // fitSystemWindows restores the top padding.
            setPadding(getPaddingLeft(), 0, getPaddingRight(), getPaddingBottom());
        } else {
            requestFitSystemWindows();
        }
        requestLayout();
    }

    /**
     * 查询是否可以内容布局在状态栏下面
     *
     * @return {@code TRUE} 表示可以布局在状态栏下面
     */
    public boolean isLayoutToStatusBar() {
        return mIsLayoutToStatusBar;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int top = getPaddingTop();
        int bottom = getPaddingBottom();
        int height = getHeight();
        int width = getWidth();

        // Example: a top padding of 72 px paints rows 0 to 72 in the status color. Nothing is
        // drawn when the padding is 0 or the window is floating.
        if (top > 0 && !mWindowIsFloating) {
            canvas.drawRect(0, 0, width, top, mStatusPaint);
        }

        // The strip is the bottom mVirtualKeyboardHeight pixels of the view; for example, height
        // 1920 and a keyboard height of 144 fill 1776 to 1920. It is drawn only while the bottom
        // padding is positive.
        if (bottom > 0 && mVirtualKeyboardHeight > 0) {
            canvas.drawRect(0, height - mVirtualKeyboardHeight, width, height, mVirtualKeyboardPaint);
        }
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // The default implementation turns the insets into padding when the view fits system
        // windows, so zeroing the top here gives a top padding of 0.
        if (mIsLayoutToStatusBar) {
            insets.top = 0; // 设置不考虑顶部间距，这会使界面布局信息能够显示在状态栏背后
        }
        return super.fitSystemWindows(insets);
    }

    @TargetApi(20)
    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        if (mIsLayoutToStatusBar) {
            insets.replaceSystemWindowInsets(insets.getSystemWindowInsetLeft(), 0,
                    insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        }
        return super.onApplyWindowInsets(insets);
    }

    @Override
    public void setPadding(@Px int left, @Px int top, @Px int right, @Px int bottom) {
        super.setPadding(left, top, right, bottom);
    }

    @TargetApi(20)
    @Override
    public WindowInsets dispatchApplyWindowInsets(WindowInsets insets) {
        return super.dispatchApplyWindowInsets(insets);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Read once into a local; the listener runs before super lays out the children with the
        // same bounds.
        OnWillLayoutListener listener = mOnWillLayoutListener;
        if (listener != null) {
            listener.onWillLayout(this, changed, l, t, r, b);
        }
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * 界面布局监听接口
     */
    public interface OnWillLayoutListener {
        /**
         * 界面即将显示
         *
         * @param view    显示的控件
         * @param changed 界面是否改变
         * @param left    left 坐标
         * @param top     top 坐标
         * @param right   right 坐标
         * @param bottom  bottom 坐标
         */
        void onWillLayout(View view, boolean changed, int left, int top, int right, int bottom);
    }

    /**
     * 设置布局改变时的监听器
     *
     * @param listener Layout 监听对象
     */
    public void setOnWillLayoutListener(OnWillLayoutListener listener) {
        mOnWillLayoutListener = listener;
    }

}
