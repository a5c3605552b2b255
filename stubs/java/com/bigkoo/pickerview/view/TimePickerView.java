/*
 * Stand-in for Android-PickerView's TimePickerView (not served by any registry): the custom
 * layout (PickerOptions.layoutRes) at the bottom of a dimmed full-screen overlay, its wheels
 * (ids year, month, day, hour, min, second; shown as setType says) holding a date inside the
 * range. Month and day wheels follow the year and month so only real dates inside the range can be
 * chosen. show()/dismiss() add/remove the overlay on the decor view; a tap on the dimmed part
 * dismisses. returnData() tells OnTimeSelectListener the date on the wheels.
 */
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bigkoo.pickerview.R;
import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.view.WheelView;

import java.util.Calendar;

public class TimePickerView {

    private static final int[] WHEEL_IDS = {R.id.year, R.id.month, R.id.day, R.id.hour, R.id.min, R.id.second};

    private final PickerOptions mOptions;
    private final ViewGroup mDecorView;
    private final FrameLayout mRootView;
    private final WheelView[] mWheels = new WheelView[6];
    private final Calendar mStart;
    private final Calendar mEnd;

    public TimePickerView(PickerOptions options) {
        mOptions = options;
        Context context = options.context;
        mDecorView = options.decorView;

        mRootView = new FrameLayout(context);
        mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mRootView.setBackgroundColor(0x60000000);
        mRootView.setOnClickListener(v -> dismiss());
        View content = LayoutInflater.from(context).inflate(options.layoutRes, mRootView, false);
        content.setClickable(true);
        mRootView.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        options.customListener.customLayout(content);
        content.findViewById(R.id.timepicker).setBackgroundColor(0xFFFFFFFF);

        mStart = options.startDate;
        mEnd = options.endDate;
        Calendar date = (Calendar) options.date.clone();
        if (date.before(mStart)) {
            date = (Calendar) mStart.clone();
        } else if (date.after(mEnd)) {
            date = (Calendar) mEnd.clone();
        }

        for (int i = 0; i < 6; i++) {
            WheelView wheel = (WheelView) content.findViewById(WHEEL_IDS[i]);
            mWheels[i] = wheel;
            wheel.setVisibility(options.type[i] ? View.VISIBLE : View.GONE);
            wheel.setTextSize(options.textSizeContent);
            wheel.setLineSpacingMultiplier(options.lineSpacingMultiplier);
            wheel.setCyclic(options.cyclic);
            wheel.setLabel(options.labels[i], options.centerLabel);
            wheel.setTextColorCenter(options.textColorCenter);
            wheel.setDividerColor(options.dividerColor);
        }
        mWheels[0].setRange(mStart.get(Calendar.YEAR), mEnd.get(Calendar.YEAR));
        mWheels[0].setValue(date.get(Calendar.YEAR));
        updateMonthRange();
        mWheels[1].setValue(date.get(Calendar.MONTH) + 1);
        updateDayRange();
        mWheels[2].setValue(date.get(Calendar.DAY_OF_MONTH));
        mWheels[3].setRange(0, 23);
        mWheels[3].setValue(date.get(Calendar.HOUR_OF_DAY));
        mWheels[4].setRange(0, 59);
        mWheels[4].setValue(date.get(Calendar.MINUTE));
        mWheels[5].setRange(0, 59);
        mWheels[5].setValue(date.get(Calendar.SECOND));

        mWheels[0].setOnValueChangedListener((wheel, value) -> {
            updateMonthRange();
            updateDayRange();
        });
        mWheels[1].setOnValueChangedListener((wheel, value) -> updateDayRange());
    }

    private static Calendar dateOf(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.set(year, month, day);
        return c;
    }

    /** Months 1..12, cut at the range's first and last month. */
    private void updateMonthRange() {
        int year = mWheels[0].getValue();
        int first = year == mStart.get(Calendar.YEAR) ? mStart.get(Calendar.MONTH) + 1 : 1;
        int last = year == mEnd.get(Calendar.YEAR) ? mEnd.get(Calendar.MONTH) + 1 : 12;
        mWheels[1].setRange(first, last);
    }

    /** Days of the chosen month, cut at the range's first and last day. */
    private void updateDayRange() {
        int year = mWheels[0].getValue();
        int month = mWheels[1].getValue();
        int last = dateOf(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        int first = 1;
        if (year == mStart.get(Calendar.YEAR) && month == mStart.get(Calendar.MONTH) + 1) {
            first = mStart.get(Calendar.DAY_OF_MONTH);
        }
        if (year == mEnd.get(Calendar.YEAR) && month == mEnd.get(Calendar.MONTH) + 1) {
            last = Math.min(last, mEnd.get(Calendar.DAY_OF_MONTH));
        }
        mWheels[2].setRange(first, last);
    }

    public void show() {
        if (mRootView.getParent() == null) {
            mDecorView.addView(mRootView);
        }
    }

    public void dismiss() {
        if (mRootView.getParent() != null) {
            mDecorView.removeView(mRootView);
        }
    }

    /** Tells the OnTimeSelectListener the date on the wheels. */
    public void returnData() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(mWheels[0].getValue(), mWheels[1].getValue() - 1, mWheels[2].getValue(),
                mWheels[3].getValue(), mWheels[4].getValue(), mWheels[5].getValue());
        mOptions.timeSelectListener.onTimeSelect(c.getTime(), null);
    }
}
