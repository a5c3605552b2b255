package com.gartarex.outlander.utils;

import android.view.View;

/**
 * Sizes for views that draw themselves.
 */
public class DrawUtils {

    private DrawUtils() {
    }

    /**
     * The width left for content: the view's width minus its left and right padding.
     */
    public static int getRealWidth(View view) {
        return view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
    }

    /**
     * The height left for content: the view's height minus its top and bottom padding.
     */
    public static int getRealHeight(View view) {
        return view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
    }
}
