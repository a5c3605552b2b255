/*
 * Builds a string of len random lowercase letters; a zero or negative len gives an empty string.
 */
package com.gartarex.outlander.utils;

public class RandomUtil {
    private static String chars = "abcdefghijklmnopqrstuvwxyz";
    public static String getRandomSequence(int len) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < len; i++) {
            buf.append(chars.charAt((int)(Math.random() * chars.length())));
        }
        return buf.toString();
    }
}
