/*
 * Stand-in for crystalrangeseekbar's OnRangeSeekbarChangeListener (not served by any registry):
 * the two values of a CrystalRangeSeekbar, told when the listener is set and whenever they change.
 */
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarChangeListener {
    void valueChanged(Number minValue, Number maxValue);
}
