/*
 * Builds a swipe-to-reveal row by scrolling the whole ViewGroup sideways. The children sit side by
 * side, and a scrollX between 0 and the total menu width decides how much of the menu shows.
 * onInterceptTouchEvent decides when to take a gesture from the children. onTouchEvent drags the
 * row and then settles it by fling speed or by the half-way rule. Both share the down coordinates
 * and the drag flags. Every settle is animated by smoothScrollTo, and any running animation is
 * cancelled before a new scroll so that two never fight.
 */
package com.pelvilix.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

/**
 * A list row whose first child is the content and whose other children are menu buttons laid out
 * to the right of it. Swiping the row left reveals the menu; a tap on the content of an open row
 * closes it.
 */
public class SwipeMenuLayout extends ViewGroup {
    private static final int ANIMATION_DURATION = 200;

    private final int mTouchSlop;
    /**
     * Four times the platform minimum, so only a clearly fast flick decides open or closed; slower
     * releases fall back to the scroll position.
     */
    private final int mMinFlingVelocity;
    private boolean mSwipeEnable = true;
    /**
     * The sum of the measured widths of the visible menu children, recomputed in each onMeasure;
     * it is the largest scrollX the row allows.
     */
    private int mMenuWidth;

    private float mDownX;
    private float mDownY;
    private float mLastX;
    private boolean mDragging;
    /**
     * Set on down when the row is open and the touch lands on the visible content, so that the
     * matching up closes the row instead of reaching the child.
     */
    private boolean mCloseOnUp;
    private VelocityTracker mVelocityTracker;
    private ValueAnimator mAnimator;

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
    }

    /**
     * Turns swiping on or off. Turning it off also closes an open menu at once.
     */
    public void setSwipeEnable(boolean enable) {
        mSwipeEnable = enable;
        if (!enable) {
            cancelAnimation();
            scrollTo(0, 0);
        }
    }

    /**
     * Slides the menu shut.
     */
    public void smoothClose() {
        smoothScrollTo(0);
    }

    private void smoothOpen() {
        smoothScrollTo(mMenuWidth);
    }

    /**
     * Any positive scroll counts as open, including a partly revealed menu.
     */
    private boolean isOpen() {
        return getScrollX() > 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        if (count == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        View content = getChildAt(0);
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        int contentHeight = content.getMeasuredHeight();

        // Menu buttons are as tall as the content.
        int menuHeightSpec = MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY);
        // Reset before summing, so menus set to GONE no longer count toward the open width.
        mMenuWidth = 0;
        for (int i = 1; i < count; i++) {
            View menu = getChildAt(i);
            if (menu.getVisibility() == GONE) {
                continue;
            }
            // getChildMeasureSpec with zero padding lets each menu child size itself from its own
            // layout width within the parent's width spec.
            menu.measure(getChildMeasureSpec(widthMeasureSpec, 0, menu.getLayoutParams().width),
                    menuHeightSpec);
            mMenuWidth += menu.getMeasuredWidth();
        }

        // Only the content counts toward this view's width. The menu lies past the right edge and
        // shows only by scrolling.
        int width = resolveSize(content.getMeasuredWidth() + getPaddingLeft() + getPaddingRight(),
                widthMeasureSpec);
        int height = resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(),
                heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
        // If the menu shrank while open, the scroll is clamped so that no empty space shows past
        // the last menu child.
        if (getScrollX() > mMenuWidth) {
            scrollTo(mMenuWidth, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLastX = mDownX;
                mDragging = false;
                // A tap on the content of an open row only closes the row.
                mCloseOnUp = isOpen() && ev.getX() < getWidth() - getScrollX();
                // Returning true takes the down itself, so the content child never sees this tap.
                return mCloseOnUp;

            case MotionEvent.ACTION_MOVE:
                if (startDragIfSwiped(ev)) {
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLastX = mDownX;
                return true;

            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    // When no child took the down, the events come straight here, so the drag can
                    // also start in onTouchEvent.
                    startDragIfSwiped(ev);
                }
                if (mDragging) {
                    float dx = mLastX - ev.getX();
                    // dx is positive when the finger moves left, which raises scrollX, and the
                    // result is clamped to 0..mMenuWidth. For example, with scrollX 50 and the
                    // finger moving from 200 to 170, dx is 30 and the row scrolls to 80.
                    int x = (int) Math.max(0, Math.min(mMenuWidth, getScrollX() + dx));
                    scrollTo(x, 0);
                }
                mLastX = ev.getX();
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    // Velocity is in pixels per second, and a negative value is a leftward flick,
                    // which opens. Without a decisive fling, a 200 px menu opens when scrollX is
                    // above 100 and closes otherwise.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocity = mVelocityTracker.getXVelocity();
                    if (velocity < -mMinFlingVelocity) {
                        smoothOpen();
                    } else if (velocity > mMinFlingVelocity) {
                        smoothClose();
                    } else if (getScrollX() > mMenuWidth / 2) {
                        smoothOpen();
                    } else {
                        smoothClose();
                    }
                    // Gives interception back to the parent, undoing the request made when the
                    // drag started.
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else if (mCloseOnUp) {
                    smoothClose();
                }
                mDragging = false;
                mCloseOnUp = false;
                // The tracker is released at the end of each gesture, and the next event obtains a
                // fresh one.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                return true;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Starts dragging once the finger has moved further sideways than the touch slop and more
     * sideways than up or down.
     */
    private boolean startDragIfSwiped(MotionEvent ev) {
        // With swiping off or no menu, no drag ever starts, so the children keep the touch.
        if (!mSwipeEnable || mMenuWidth == 0) {
            return false;
        }
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
            mDragging = true;
            mLastX = ev.getX();
            cancelAnimation();
            // Stops the parent, for example a scrolling list, from taking the gesture while the
            // row is being dragged.
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }
        return false;
    }

    private void smoothScrollTo(int x) {
        cancelAnimation();
        // The row is already at x, so there is nothing to animate; any running animation was
        // already cancelled above.
        if (getScrollX() == x) {
            return;
        }
        mAnimator = ValueAnimator.ofInt(getScrollX(), x);
        mAnimator.setDuration(ANIMATION_DURATION);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        mAnimator.start();
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops a running animation so that it does not keep scrolling a view that has left the
        // window.
        cancelAnimation();
        super.onDetachedFromWindow();
    }
}
