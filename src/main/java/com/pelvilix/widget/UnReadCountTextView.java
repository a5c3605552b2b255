package com.pelvilix.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.pelvilix.utls.Dimension;

/**
 * The unread-count badge: white centred text on a red pill (unless the layout sets a
 * background), at least an 18 dp circle for one digit.
 */
public class UnReadCountTextView extends TextView {

    public UnReadCountTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public UnReadCountTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        int size = Dimension.dip2px(18);
        // A background given in the layout is kept.
        if (getBackground() == null) {
            GradientDrawable badge = new GradientDrawable();
            badge.setColor(Color.parseColor("#FF3B30"));
            badge.setCornerRadius(size / 2f);
            setBackgroundDrawable(badge);
        }

        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setMinWidth(size);
        setMinHeight(size);
        int padding = Dimension.dip2px(5);
        setPadding(padding, 0, padding, 0);
    }
}
