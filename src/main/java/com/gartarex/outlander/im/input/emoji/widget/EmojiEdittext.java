package com.gartarex.outlander.im.input.emoji.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.style.DynamicDrawableSpan;
import android.util.AttributeSet;

import com.gartarex.outlander.im.input.emoji.EmojiconHandler;

/**
 * An EditText that shows the Unicode emoji it holds as the app's emoji images. The text itself
 * keeps the code points.
 */
public class EmojiEdittext extends AppCompatEditText {

    public EmojiEdittext(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Also reached from the super constructor, so only the text size is used here, no fields.
        int textSize = (int) getTextSize();
        EmojiconHandler.addEmojis(getContext(), getText(), textSize, DynamicDrawableSpan.ALIGN_BOTTOM, textSize, false);
    }
}
