/*
 * Looks up drawables, strings and colors in the application context's resources, including
 * drawables found by resource name.
 */
package com.gartarex.outlander.utils;

import android.graphics.drawable.Drawable;

import com.gartarex.outlander.MyApplication;
import com.orhanobut.logger.Logger;

/**
 * 一些UI布局相关的通用工具方法
 */
public class UIUtils {

    public static final String RED = "red";
    public static final String BLUE = "blue";

    public static int getResourcesFromName(String drawableName) {

        // getIdentifier returns 0 when no drawable has that name. getDrawable then fails on id 0
        // and returns null.
        return MyApplication.getContext().getResources().getIdentifier(drawableName, "drawable", MyApplication.getContext().getPackageName());
    }

    public static Drawable getDrawableFromName(String drawableName) {

        return getDrawable(getResourcesFromName(drawableName));
    }

    public static Drawable getDrawable(int id) {

        Drawable d = null;

        try {
            d = MyApplication.getContext().getResources().getDrawable(id);

        } catch (Exception e) {
            // A missing or unreadable drawable is logged and yields null instead of throwing.
            // getString and getColor do not catch, so a bad id throws there.
            Logger.e("图片资源转换失败：getDrawable(int id) = " + id);
        }

        return d;
    }

    public static String getString(int id) {

        return MyApplication.getContext().getResources().getString(id);
    }

    public static int getColor(int id) {
        return MyApplication.getContext().getResources().getColor(id);
    }




}
