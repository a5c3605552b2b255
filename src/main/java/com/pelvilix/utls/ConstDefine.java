/*
 * Holds one shared constant, the namespace string of Android resource XML attributes.
 */
package com.pelvilix.utls;

/**
 * @Describe 常量定义类
 */
public class ConstDefine {
    public final static String ANDROID_NAMESPACE= "http://schemas.android.com/apk/res/android";
}
