package com.pelvilix.utls;

public class StringUtils {
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private StringUtils() {
    }

    /**
     * True for null or "".
     */
    public static boolean isNull(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * True for a mainland mobile number, see {@link PhoneNumberUtils#isValid(String)}.
     */
    public static boolean isMobile(String text) {
        return PhoneNumberUtils.isValid(text);
    }

    /**
     * Null-safe equality: two nulls are equal.
     */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * The decimal number in the text, or 0 when it is null or not an int.
     */
    public static int str2Int(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The decimal number in the text, or 0 when it is null or not a long.
     */
    public static long str2Long(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Lower-case hex of the bytes, two digits per byte; null for null.
     */
    public static String bytes2HexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0f];
            chars[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0f];
        }
        return new String(chars);
    }
}
