/*
 * Loads the cars.json asset of the given activity as UTF-8 text and parses it with Gson into a
 * FriendInfoEntity. It returns null when opening, reading or parsing fails. readTextFromSDcard
 * reads the stream line by line, and the try-with-resources block closes the asset stream whether
 * or not the read succeeds.
 */
package com.gartarex.outlander.utils;

import android.app.Activity;

import com.gartarex.outlander.entity.FriendInfoEntity;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class Utils {

    public FriendInfoEntity readFromAssets(Activity mActivity) {
        FriendInfoEntity FriendInfoBean = null;
        // Any failure opening, reading or parsing the asset is printed, and null is returned. The
        // asset stream is closed either way.
        try (InputStream is = mActivity.getAssets().open("cars.json")) {
            String text = readTextFromSDcard(is);
            Gson gson = new Gson();
            FriendInfoBean = gson.fromJson(text, FriendInfoEntity.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return FriendInfoBean;
    }

    //然后从流里码出String字符串
    private String readTextFromSDcard(InputStream is) throws Exception {
        InputStreamReader reader = new InputStreamReader(is, StandardCharsets.UTF_8);
        BufferedReader bufferedReader = new BufferedReader(reader);
        StringBuilder buffer = new StringBuilder();
        String str;
        // readLine strips line terminators, so the lines are concatenated with nothing between
        // them.
        while ((str = bufferedReader.readLine()) != null) {
            buffer.append(str);
        }
        return buffer.toString();
    }
}
