/*
 * Stand-in for crystalrangeseekbar's CrystalSeekbar (not served by any registry): a one-thumb bar
 * (see ThumbBar for its attributes). setMinStartValue(..).apply() moves the thumb from code.
 */
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.crystal.crystalrangeseekbar.interfaces.OnSeekbarChangeListener;

public class CrystalSeekbar extends ThumbBar {

    private OnSeekbarChangeListener mListener;

    public CrystalSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs, 1);
    }

    public CrystalSeekbar setMinStartValue(float minStartValue) {
        setStartValue(0, minStartValue);
        return this;
    }

    public void setOnSeekbarChangeListener(OnSeekbarChangeListener listener) {
        mListener = listener;
        onValuesChanged();
    }

    @Override
    void onValuesChanged() {
        if (mListener != null) {
            mListener.valueChanged(value(0));
        }
    }
}
