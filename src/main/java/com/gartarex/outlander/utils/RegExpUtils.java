package com.gartarex.outlander.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegExpUtils {

    /**
     * 正则匹配
     * @param reg 模式
     * @param text 原文本文字
     * @return 匹配到的关键字的起始和终止索引
     */
    public static List<String> matcherRegEx(String reg, String text) {

        // Each entry is "start-end" with an inclusive end: "ab" in "xab" gives "1-2".
        List<String> locationList = new ArrayList<>();

        // Null or empty text returns an empty list before any compiling.
        if (TextUtils.isEmpty(text)) {
            return locationList;
        }

        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(text);

        int last = 0;
        while (matcher.find()) {
            String key = matcher.group();

            // The start is taken from the matcher, where the pattern really matched.
            last = matcher.start();
            int end = key.length() + last - 1;

            locationList.add(last + "-" + end);
        }

        return locationList;
    }

    /**
     * 正则匹配
     * @param reg 模式
     * @param text 原文本文字
     * @return 匹配到的所有字符串
     */
    public static List<String> matcherRegExList(String reg, String text) {

        Pattern p = Pattern.compile(reg);

        Matcher match = p.matcher(text);

        // Matched texts are kept in order, duplicates included.
        List<String> tagList = new ArrayList<>();

        while (match.find()) {
            String key = match.group();
            tagList.add(key);
        }

        return tagList;
    }

    /**
     * 正则匹配
     * @param reg 模式
     * @param text 原文本文字
     * @return 匹配到的所有字符串
     */
    public static List<String> matcherRegExList(String reg, String text, int flag) {

        // flag goes straight to Pattern.compile, for example Pattern.CASE_INSENSITIVE.
        Pattern p = Pattern.compile(reg, flag);

        Matcher match = p.matcher(text);

        List<String> tagList = new ArrayList<>();

        while (match.find()) {
            String key = match.group();
            tagList.add(key);
        }

        return tagList;
    }


}
