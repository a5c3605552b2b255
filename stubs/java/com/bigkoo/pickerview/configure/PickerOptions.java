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

public class PickerOptions {

    public Context context;
    public OnTimeSelectListener timeSelectListener;
    public int layoutRes;
    public CustomListener customListener;
    public ViewGroup decorView;
    public boolean[] type = {true, true, true, false, false, false};
    public Calendar date;
    public Calendar startDate;
    public Calendar endDate;
    public String[] labels = {"年", "月", "日", "时", "分", "秒"};
    public boolean centerLabel = true;
    public boolean cyclic;
    public int textSizeContent = 18;
    public float lineSpacingMultiplier = 1.6f;
    public Integer textColorCenter;
    public Integer dividerColor;
}
