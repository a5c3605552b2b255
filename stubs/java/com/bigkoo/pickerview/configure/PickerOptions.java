/*
 * Stand-in for Android-PickerView's PickerOptions (not served by any registry): what
 * TimePickerBuilder collected for TimePickerView.
 */
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.view.ViewGroup;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * Unset fields stay null, zero or false in this stub; the library's have defaults.
 */
public class PickerOptions {

    public Context context;
    public OnTimeSelectListener timeSelectListener;
    public int layoutRes;
    public CustomListener customListener;
    public ViewGroup decorView;
    public boolean[] type;
    public Calendar date;
    public Calendar startDate;
    public Calendar endDate;
    public String[] labels;
    public boolean centerLabel;
    public boolean cyclic;
    public int textSizeContent;
    public float lineSpacingMultiplier;
    public int textColorCenter;
    public int dividerColor;
}
