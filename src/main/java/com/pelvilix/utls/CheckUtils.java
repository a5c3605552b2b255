package com.pelvilix.utls;

import java.util.Collection;

public class CheckUtils {
    private CheckUtils() {
    }

    /**
     * True for null or an empty collection.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * True for null or an empty character sequence.
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * True when the string holds at least one character.
     */
    public static boolean isExist(String text) {
        return !isEmpty(text);
    }
}
