/*
 * List view that, whenever a layout is requested, also posts a task that measures it exactly at
 * its current width and height and lays it out at its current bounds.
 */
package com.pelvilix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.pelvilix.widget.suggestion.AmazingListView;

public class MyAmazingListView extends AmazingListView {

    // measure and layout the ListView again from a posted Runnable
    private final Runnable measureAndLayout = new Runnable() {
        @SuppressWarnings("SuspiciousNameCombination")
        @Override
        public void run() {
            measure(
                    View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(getHeight(), View.MeasureSpec.EXACTLY));
            layout(getLeft(), getTop(), getRight(), getBottom());
        }
    };

    public MyAmazingListView(Context context) {
        super(context);
    }

    public MyAmazingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyAmazingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        // Each request posts the runnable again, so it runs after the request, on a later pass of
        // the main message loop.
        post(measureAndLayout);
    }

}
