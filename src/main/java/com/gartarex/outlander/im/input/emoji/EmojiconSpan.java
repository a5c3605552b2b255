package com.gartarex.outlander.im.input.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.style.DynamicDrawableSpan;

/**
 * Draws an emoji drawable in place of its code point, as an emojiSize square (the text size when
 * emojiSize is not positive), aligned as DynamicDrawableSpan aligns it.
 */
class EmojiconSpan extends DynamicDrawableSpan {
    private final Context mContext;
    private final int mResourceId;
    private final int mSize;
    private Drawable mDrawable;

    EmojiconSpan(Context context, int resourceId, int emojiSize, int alignment, int textSize) {
        super(alignment);
        mContext = context;
        mResourceId = resourceId;
        mSize = emojiSize > 0 ? emojiSize : textSize;
    }

    @Override
    public Drawable getDrawable() {
        if (mDrawable == null) {
            mDrawable = ContextCompat.getDrawable(mContext, mResourceId);
            if (mDrawable != null) {
                mDrawable.setBounds(0, 0, mSize, mSize);
            }
        }
        return mDrawable;
    }
}
