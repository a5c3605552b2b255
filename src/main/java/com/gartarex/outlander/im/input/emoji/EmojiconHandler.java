/*
 * Maps emoji code points to drawable resources and marks matching characters in editable text with
 * EmojiconSpan image spans. A static table filled once at class load holds the mapping; addEmojis
 * walks the text code point by code point, looks each one up and attaches a span over its one or
 * two chars. The short addEmojis overload forwards to the range form with the whole text as the
 * range, and getEmojiResource gives other classes in the package lookup-only access to the same
 * table.
 */
package com.gartarex.outlander.im.input.emoji;

import android.content.Context;
import android.text.Spannable;
import android.text.Spanned;
import android.util.SparseIntArray;

import com.gartarex.outlander.R;

public class EmojiconHandler {
    /**
     * Key is a Unicode code point, value a drawable id; 1029 is only the initial capacity. A
     * missing key reads back as 0, which callers treat as no emoji.
     */
    private static final SparseIntArray sEmojisMap = new SparseIntArray(1029);
    /**
     * Private constructor: the class is used only through its static members.
     */
    private EmojiconHandler() {
    }

    /**
     * The drawable of an emoji code point, 0 when it has none.
     */
    static int getEmojiResource(int codePoint) {
        // SparseIntArray.get yields 0 for absent keys; unlike addEmojis there is no 0xFF pre-check
        // here, but no key lies in that range anyway.
        return sEmojisMap.get(codePoint);
    }

    /**
     * Replaces known emoji code points in the whole text with image spans.
     */
    public static void addEmojis(Context context, Spannable text, int emojiSize, int emojiAlignment,
                                    int textSize, boolean useSystemDefault) {
        // Index 0 and length -1 make the range form scan to the end of the text.
        addEmojis(context, text, emojiSize, emojiAlignment, textSize, 0, -1, useSystemDefault);
    }

    /**
     * Replaces known emoji code points in the given range with image spans,
     * after removing all existing emoji spans from the text.
     */
    public static void addEmojis(Context context, Spannable text, int emojiSize, int emojiAlignment,
                                    int textSize, int index, int length, boolean useSystemDefault) {

        // With useSystemDefault true, or null text, the text is left untouched, existing
        // EmojiconSpans included.
        if (!useSystemDefault && text != null) {
            int textLength = text.length();
            int textLengthToProcessMax = textLength - index;
            // The scan end is exclusive. A negative length, or one reaching past the text, scans
            // to the end: for 10 chars with index 2, length 3 ends at 5, while length 8 or -1 ends
            // at 10. An index at or past the end leaves nothing to scan.
            int textLengthToProcess = (length < 0 || length >= textLengthToProcessMax) ? textLength : (length + index);


            // Every EmojiconSpan in the whole text is removed, not only those in the range, so
            // after a range call only emojis inside that range carry spans; re-running on the same
            // text therefore never stacks duplicate spans.
            EmojiconSpan[] oldSpans = text.getSpans(0, textLength, EmojiconSpan.class);
            for (int i = 0; i < oldSpans.length; i++) {
                text.removeSpan(oldSpans[i]);
            }

            int skipAdd;
            for (int i = index; i < textLengthToProcess; i += skipAdd) {
                int emojiResource = 0;
                // codePointAt joins a surrogate pair into one code point and charCount gives 2 for
                // such points, 1 otherwise, so the loop steps over whole characters: 0x1F603
                // advances i by 2, 0x263A by 1.
                int unicode = Character.codePointAt(text, i);
                    skipAdd = Character.charCount(unicode);
                    // Code points up to 0xFF skip the lookup; every key in the table lies above
                    // that.
                    if (unicode > 0xff) {
                        emojiResource = sEmojisMap.get(unicode);
                    }

                // Drawable ids are positive, so 0 means the code point has no entry.
                if (emojiResource > 0) {
                    EmojiconSpan span = new EmojiconSpan(context, emojiResource, emojiSize, emojiAlignment, textSize);
                    // The span covers exactly this code point's chars; exclusive-exclusive means
                    // text typed right before or after it does not join the span.
                    text.setSpan(span, i, i + skipAdd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

            }
        }
    }

    static {
        // Filled once when the class loads; each drawable is named u followed by its key in
        // lower-case hex.
        sEmojisMap.put(0x1F603, R.drawable.u1f603);
        sEmojisMap.put(0x1F600, R.drawable.u1f600);
        sEmojisMap.put(0x1F60A, R.drawable.u1f60a);
        sEmojisMap.put(0x263A, R.drawable.u263a);
        sEmojisMap.put(0x1F609, R.drawable.u1f609);
        sEmojisMap.put(0x1F60D, R.drawable.u1f60d);
        sEmojisMap.put(0x1F618, R.drawable.u1f618);
        sEmojisMap.put(0x1F61A, R.drawable.u1f61a);
        sEmojisMap.put(0x1F61C, R.drawable.u1f61c);
        sEmojisMap.put(0x1F61D, R.drawable.u1f61d);
        sEmojisMap.put(0x1F633, R.drawable.u1f633);
        sEmojisMap.put(0x1F601, R.drawable.u1f601);
        sEmojisMap.put(0x1F614, R.drawable.u1f614);
        sEmojisMap.put(0x1F60C, R.drawable.u1f60c);
        sEmojisMap.put(0x1F612, R.drawable.u1f612);
        sEmojisMap.put(0x1F61F, R.drawable.u1f61f);
        sEmojisMap.put(0x1F61E, R.drawable.u1f61e);
        sEmojisMap.put(0x1F623, R.drawable.u1f623);
        sEmojisMap.put(0x1F622, R.drawable.u1f622);
        sEmojisMap.put(0x1F602, R.drawable.u1f602);
        sEmojisMap.put(0x1F62D, R.drawable.u1f62d);
        sEmojisMap.put(0x1F62A, R.drawable.u1f62a);
        sEmojisMap.put(0x1F630, R.drawable.u1f630);
        sEmojisMap.put(0x1F605, R.drawable.u1f605);
        sEmojisMap.put(0x1F613, R.drawable.u1f613);
        sEmojisMap.put(0x1F62B, R.drawable.u1f62b);
        sEmojisMap.put(0x1F629, R.drawable.u1f629);
        sEmojisMap.put(0x1F628, R.drawable.u1f628);
        sEmojisMap.put(0x1F631, R.drawable.u1f631);
        sEmojisMap.put(0x1F621, R.drawable.u1f621);
        sEmojisMap.put(0x1F624, R.drawable.u1f624);
        sEmojisMap.put(0x1F616, R.drawable.u1f616);
        sEmojisMap.put(0x1F606, R.drawable.u1f606);
        sEmojisMap.put(0x1F60B, R.drawable.u1f60b);
        sEmojisMap.put(0x1F637, R.drawable.u1f637);
        sEmojisMap.put(0x1F60E, R.drawable.u1f60e);
        sEmojisMap.put(0x1F634, R.drawable.u1f634);
        sEmojisMap.put(0x1F632, R.drawable.u1f632);
        sEmojisMap.put(0x1F62E, R.drawable.u1f62e);
        sEmojisMap.put(0x1F608, R.drawable.u1f608);
        sEmojisMap.put(0x1F47F, R.drawable.u1f47f);
        sEmojisMap.put(0x1F62F, R.drawable.u1f62f);
        sEmojisMap.put(0x1F62C, R.drawable.u1f62c);
        sEmojisMap.put(0x1F615, R.drawable.u1f615);
        sEmojisMap.put(0x1F636, R.drawable.u1f636);
        sEmojisMap.put(0x1F607, R.drawable.u1f607);
        sEmojisMap.put(0x1F60F, R.drawable.u1f60f);
        sEmojisMap.put(0x1F611, R.drawable.u1f611);
        sEmojisMap.put(0x1F648, R.drawable.u1f648);
        sEmojisMap.put(0x1F649, R.drawable.u1f649);
        sEmojisMap.put(0x1F64A, R.drawable.u1f64a);
        sEmojisMap.put(0x1F47D, R.drawable.u1f47d);
        sEmojisMap.put(0x1F4A9, R.drawable.u1f4a9);
        sEmojisMap.put(0x1F494, R.drawable.u1f494);
        sEmojisMap.put(0x1F525, R.drawable.u1f525);
        sEmojisMap.put(0x1F4A2, R.drawable.u1f4a2);
        sEmojisMap.put(0x1F4A4, R.drawable.u1f4a4);
        sEmojisMap.put(0x1F6AB, R.drawable.u1f6ab);
        sEmojisMap.put(0x2B50, R.drawable.u2b50);
        sEmojisMap.put(0x26A1, R.drawable.u26a1);
        sEmojisMap.put(0x1F319, R.drawable.u1f319);
        sEmojisMap.put(0x2600, R.drawable.u2600);
        sEmojisMap.put(0x26C5, R.drawable.u26c5);
        sEmojisMap.put(0x2601, R.drawable.u2601);
        sEmojisMap.put(0x2744, R.drawable.u2744);
        sEmojisMap.put(0x2614, R.drawable.u2614);
        sEmojisMap.put(0x26C4, R.drawable.u26c4);
        sEmojisMap.put(0x1F44D, R.drawable.u1f44d);
        sEmojisMap.put(0x1F44E, R.drawable.u1f44e);
        sEmojisMap.put(0x1F44C, R.drawable.u1f44c);
        sEmojisMap.put(0x1F44A, R.drawable.u1f44a);
        sEmojisMap.put(0x270A, R.drawable.u270a);
        sEmojisMap.put(0x270C, R.drawable.u270c);
        sEmojisMap.put(0x270B, R.drawable.u270b);
        sEmojisMap.put(0x1F64F, R.drawable.u1f64f);
        sEmojisMap.put(0x261D, R.drawable.u261d);
        sEmojisMap.put(0x1F44F, R.drawable.u1f44f);
        sEmojisMap.put(0x1F4AA, R.drawable.u1f4aa);
        sEmojisMap.put(0x1F46A, R.drawable.u1f46a);
        sEmojisMap.put(0x1F46B, R.drawable.u1f46b);
        sEmojisMap.put(0x1F47C, R.drawable.u1f47c);
        sEmojisMap.put(0x1F434, R.drawable.u1f434);
        sEmojisMap.put(0x1F436, R.drawable.u1f436);
        sEmojisMap.put(0x1F437, R.drawable.u1f437);
        sEmojisMap.put(0x1F47B, R.drawable.u1f47b);
        sEmojisMap.put(0x1F339, R.drawable.u1f339);
        sEmojisMap.put(0x1F33B, R.drawable.u1f33b);
        sEmojisMap.put(0x1F332, R.drawable.u1f332);
        sEmojisMap.put(0x1F384, R.drawable.u1f384);
        sEmojisMap.put(0x1F381, R.drawable.u1f381);
        sEmojisMap.put(0x1F389, R.drawable.u1f389);
        sEmojisMap.put(0x1F4B0, R.drawable.u1f4b0);
        sEmojisMap.put(0x1F382, R.drawable.u1f382);
        sEmojisMap.put(0x1F356, R.drawable.u1f356);
        sEmojisMap.put(0x1F35A, R.drawable.u1f35a);
        sEmojisMap.put(0x1F366, R.drawable.u1f366);
        sEmojisMap.put(0x1F36B, R.drawable.u1f36b);
        sEmojisMap.put(0x1F349, R.drawable.u1f349);
        sEmojisMap.put(0x1F377, R.drawable.u1f377);
        sEmojisMap.put(0x1F37B, R.drawable.u1f37b);
        sEmojisMap.put(0x2615, R.drawable.u2615);
        sEmojisMap.put(0x1F3C0, R.drawable.u1f3c0);
        sEmojisMap.put(0x26BD, R.drawable.u26bd);
        sEmojisMap.put(0x1F3C2, R.drawable.u1f3c2);
        sEmojisMap.put(0x1F6B2, R.drawable.u1f6b2);
        sEmojisMap.put(0x1F3A4, R.drawable.u1f3a4);
        sEmojisMap.put(0x1F3B5, R.drawable.u1f3b5);
        sEmojisMap.put(0x1F3B2, R.drawable.u1f3b2);
        sEmojisMap.put(0x1F004, R.drawable.u1f004);
        sEmojisMap.put(0x1F451, R.drawable.u1f451);
        sEmojisMap.put(0x1F484, R.drawable.u1f484);
        sEmojisMap.put(0x1F48B, R.drawable.u1f48b);
        sEmojisMap.put(0x1F48D, R.drawable.u1f48d);
        sEmojisMap.put(0x1F4DA, R.drawable.u1f4da);
        sEmojisMap.put(0x1F393, R.drawable.u1f393);
        sEmojisMap.put(0x270F, R.drawable.u270f);
        sEmojisMap.put(0x1F3E1, R.drawable.u1f3e1);
        sEmojisMap.put(0x1F6BF, R.drawable.u1f6bf);
        sEmojisMap.put(0x1F4A1, R.drawable.u1f4a1);
        sEmojisMap.put(0x1F4DE, R.drawable.u1f4de);
        sEmojisMap.put(0x1F4E2, R.drawable.u1f4e2);
        sEmojisMap.put(0x1F556, R.drawable.u1f556);
        sEmojisMap.put(0x23F0, R.drawable.u23f0);
        sEmojisMap.put(0x23F3, R.drawable.u23f3);
        sEmojisMap.put(0x1F4A3, R.drawable.u1f4a3);
        sEmojisMap.put(0x1F52B, R.drawable.u1f52b);
        sEmojisMap.put(0x1F48A, R.drawable.u1f48a);
        sEmojisMap.put(0x1F680, R.drawable.u1f680);
        sEmojisMap.put(0x1F30F, R.drawable.u1f30f);
    }
}
