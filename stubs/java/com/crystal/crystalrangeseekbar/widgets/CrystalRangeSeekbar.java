/*
 * Stand-in for crystalrangeseekbar's CrystalRangeSeekbar (not served by any registry): a two-thumb
 * bar choosing a range (see ThumbBar for its attributes). setMinStartValue/setMaxStartValue then
 * apply() move the thumbs from code.
 */
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;

public class CrystalRangeSeekbar extends ThumbBar {

    private OnRangeSeekbarChangeListener mListener;

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs, 2);
    }

    public CrystalRangeSeekbar setMinStartValue(float minStartValue) {
        setStartValue(0, minStartValue);
        return this;
    }

    public CrystalRangeSeekbar setMaxStartValue(float maxStartValue) {
        setStartValue(1, maxStartValue);
        return this;
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        mListener = listener;
        onValuesChanged();
    }

    @Override
    void onValuesChanged() {
        if (mListener != null) {
            mListener.valueChanged(value(0), value(1));
        }
    }
}
