package com.gartarex.outlander.im.input.emoji;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji the keyboard offers: the code points EmojiconHandler draws, in keyboard order. init
 * keeps those EmojiconHandler has a drawable for.
 */
public class EmojiManager {

    /**
     * Keyboard order: faces first, then signs, weather, hands, people and animals, plants, food,
     * sports and things.
     */
    private static final int[] CODE_POINTS = {
            0x1F603, 0x1F600, 0x1F60A, 0x263A, 0x1F609, 0x1F60D, 0x1F618, 0x1F61A,
            0x1F61C, 0x1F61D, 0x1F633, 0x1F601, 0x1F614, 0x1F60C, 0x1F612, 0x1F61F,
            0x1F61E, 0x1F623, 0x1F622, 0x1F602, 0x1F62D, 0x1F62A, 0x1F630, 0x1F605,
            0x1F613, 0x1F62B, 0x1F629, 0x1F628, 0x1F631, 0x1F621, 0x1F624, 0x1F616,
            0x1F606, 0x1F60B, 0x1F637, 0x1F60E, 0x1F634, 0x1F632, 0x1F62E, 0x1F608,
            0x1F47F, 0x1F62F, 0x1F62C, 0x1F615, 0x1F636, 0x1F607, 0x1F60F, 0x1F611,
            0x1F648, 0x1F649, 0x1F64A, 0x1F47D, 0x1F4A9, 0x1F494, 0x1F525, 0x1F4A2,
            0x1F4A4, 0x1F6AB, 0x2B50, 0x26A1, 0x1F319, 0x2600, 0x26C5, 0x2601,
            0x2744, 0x2614, 0x26C4, 0x1F44D, 0x1F44E, 0x1F44C, 0x1F44A, 0x270A,
            0x270C, 0x270B, 0x1F64F, 0x261D, 0x1F44F, 0x1F4AA, 0x1F46A, 0x1F46B,
            0x1F47C, 0x1F434, 0x1F436, 0x1F437, 0x1F47B, 0x1F339, 0x1F33B, 0x1F332,
            0x1F384, 0x1F381, 0x1F389, 0x1F4B0, 0x1F382, 0x1F356, 0x1F35A, 0x1F366,
            0x1F36B, 0x1F349, 0x1F377, 0x1F37B, 0x2615, 0x1F3C0, 0x26BD, 0x1F3C2,
            0x1F6B2, 0x1F3A4, 0x1F3B5, 0x1F3B2, 0x1F004, 0x1F451, 0x1F484, 0x1F48B,
            0x1F48D, 0x1F4DA, 0x1F393, 0x270F, 0x1F3E1, 0x1F6BF, 0x1F4A1, 0x1F4DE,
            0x1F4E2, 0x1F556, 0x23F0, 0x23F3, 0x1F4A3, 0x1F52B, 0x1F48A, 0x1F680,
            0x1F30F,
    };

    private static final List<String> sEmojis = new ArrayList<>();
    private static final List<Integer> sDrawables = new ArrayList<>();

    private EmojiManager() {
    }

    /**
     * Loads the emoji set; later calls do nothing.
     */
    public static synchronized void init(Context ctx) {
        if (!sEmojis.isEmpty()) {
            return;
        }
        for (int codePoint : CODE_POINTS) {
            int drawable = EmojiconHandler.getEmojiResource(codePoint);
            if (drawable != 0) {
                sEmojis.add(new String(Character.toChars(codePoint)));
                sDrawables.add(drawable);
            }
        }
    }

    /**
     * How many emoji there are; 0 before init.
     */
    public static synchronized int getSize() {
        return sEmojis.size();
    }

    /**
     * The emoji at an index as the text it inserts.
     */
    public static synchronized String getEmoji(int index) {
        return sEmojis.get(index);
    }

    /**
     * The drawable of the emoji at an index.
     */
    public static synchronized int getDrawable(int index) {
        return sDrawables.get(index);
    }
}
