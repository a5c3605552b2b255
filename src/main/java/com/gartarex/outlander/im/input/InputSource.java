/*
 * Base for a pluggable keyboard attached to an InputBar, supplying its view, its height and its
 * activity-result handling.
 */
package com.gartarex.outlander.im.input;

import android.content.Intent;
import android.view.View;

import com.pelvilix.utls.Dimension;

public abstract class InputSource {

    public static final int INPUT_TYPE_NONE = 0;
    public static final int INPUT_TYPE_DEFAULT = 1;
    public static final int INPUT_TYPE_USER = 100;

    protected InputBar mInputBar;

    /**
     * Subclasses used with changeInputSource need a public constructor that takes exactly an
     * InputBar.
     */
    public InputSource(InputBar inputBar) {
        mInputBar = inputBar;
    }

    /**
     * The default height is 211 passed through Dimension.dip2px.
     */
    public int getKeyboardHeight() {
        return Dimension.dip2px(211);
    }

    /**
     * @param inputType 0 is input none, 1 is system input, more then 1 is self defined
     */
    public abstract View getKeyboardView(int inputType);

    public abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
