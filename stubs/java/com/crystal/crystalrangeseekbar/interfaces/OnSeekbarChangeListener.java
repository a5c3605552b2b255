/*
 * Stand-in for crystalrangeseekbar's OnSeekbarChangeListener (not served by any registry): the
 * value of a CrystalSeekbar, told when the listener is set and whenever the value changes.
 */
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnSeekbarChangeListener {
    void valueChanged(Number value);
}
