/*
 * Stand-in for Android-PickerView's CustomListener (not served by any registry): given the
 * inflated custom layout so the app can wire its own buttons.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
