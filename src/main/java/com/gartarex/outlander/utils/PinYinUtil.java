package com.gartarex.outlander.utils;

import java.io.UnsupportedEncodingException;

/**
 * Upper-case pinyin initial of the first character of a text, for grouping and indexing names.
 * Latin letters give themselves; Chinese characters are placed by their GB2312 code, whose first
 * level (the 3755 common characters) is ordered by pinyin. Common surnames that are read apart
 * from that order, and common name characters of the second level, come from a small table.
 * Anything else gives "#"; an empty text gives "".
 */
public class PinYinUtil {

    /**
     * GB2312 row-cell codes at which each initial starts in the first level; it ends before 5590.
     */
    private static final int[] BOUNDARIES = {
            1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212, 3472, 3635,
            3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590
    };
    private static final char[] INITIALS = "ABCDEFGHJKLMNOPQRSTWXYZ".toCharArray();

    /**
     * Surname readings (翟 Zhai, 单 Shan, 解 Xie, 仇 Qiu) and second-level characters, by initial.
     */
    private static final String[] EXTRA = {
            "A嫒",
            "B蓓",
            "C褚岑晁谌琛宸婵",
            "D窦邸",
            "G郜",
            "H扈晗昊皓瀚",
            "J嵇婧瑾珏婕璟",
            "K邝阚珂",
            "L栾蔺逯璐",
            "M缪闵淼",
            "N楠",
            "Q覃瞿阙裘亓仇琪琦倩芊茜淇祺",
            "R芮睿",
            "S佘单铄姝",
            "T滕佟仝邰婷",
            "W邬雯薇玮琬",
            "X胥奚冼解萱馨璇曦昕潇骁鑫",
            "Y闫晏鄢於钰琰妍怡瑜煜熠烨滢芸漪奕媛嫣妤娅玥",
            "Z臧昝翟梓",
    };

    public static String getInitial(String text) {
        if (text == null || text.length() == 0) {
            return "";
        }
        char c = text.charAt(0);
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return String.valueOf(Character.toUpperCase(c));
        }
        for (String extra : EXTRA) {
            if (extra.indexOf(c, 1) > 0) {
                return extra.substring(0, 1);
            }
        }
        int code = gb2312Code(c);
        for (int i = 0; i < INITIALS.length; i++) {
            if (code >= BOUNDARIES[i] && code < BOUNDARIES[i + 1]) {
                return String.valueOf(INITIALS[i]);
            }
        }
        return "#";
    }

    /**
     * Row * 100 + cell of the character in GB2312, or -1 when it has none. Encoded as GBK, which
     * every platform has; GBK codes with a byte below 0xA1 are its additions beyond GB2312.
     */
    private static int gb2312Code(char c) {
        try {
            byte[] bytes = String.valueOf(c).getBytes("GBK");
            if (bytes.length != 2 || (bytes[0] & 0xff) < 0xA1 || (bytes[1] & 0xff) < 0xA1) {
                return -1;
            }
            return ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
        } catch (UnsupportedEncodingException e) {
            return -1;
        }
    }
}
