/*
 * Supplies the emoji panel for the chat input bar and turns taps on it into edits of the bar's
 * text field. Each keyboard request builds a fresh EmojiKeyBoard with this object as its item
 * listener, so taps come back through onClick, which either deletes or inserts at the cursor.
 */
package com.gartarex.outlander.im.input.emoji;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.gartarex.outlander.MyApplication;
import com.gartarex.outlander.im.input.InputBar;
import com.gartarex.outlander.im.input.InputSource;
import com.gartarex.outlander.im.input.emoji.widget.EmojiKeyBoard;

/**
 * 表情软键盘处理器
 */

public class EmojiInputSource extends InputSource implements EmojiKeyBoard.OnEmojiItemClickListener {

    public static final int INPUT_TYPE_RECENTLY = 1 + INPUT_TYPE_USER;
    public static final int INPUT_TYPE_NORMAL_ONLY = 4 + INPUT_TYPE_USER;

    private EmojiKeyBoard mKeyboard;

    public EmojiInputSource(InputBar inputBar) {
        super(inputBar);
    }

    @Override
    public View getKeyboardView(int type) {
        EmojiKeyBoard keyboard = getKeyboard(type);

        if (type == INPUT_TYPE_NORMAL_ONLY) {
            return keyboard;
        }
        int selection = type - INPUT_TYPE_RECENTLY;

        return keyboard;
    }

    /**
     * Replaces mKeyboard on each call, so the field only ever holds the most recently returned
     * keyboard; the type argument does not change what is built.
     */
    private synchronized EmojiKeyBoard getKeyboard(int type) {
        // a new keyboard is created on every request
        mKeyboard = new EmojiKeyBoard(MyApplication.getContext(), null);
        mKeyboard.setItemClickListener(this);

        return mKeyboard;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void onClick(String emoji) {
        EditText editText = mInputBar.getEditText();
        // "/DEL" is a marker, not text: it becomes a key-down delete event, so the field deletes
        // as if the key were pressed.
        if (emoji.equals("/DEL")) {
            editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        } else {
            // Inserts at the selection start without replacing any selected text; the emoji goes
            // in front of the selection.
            editText.getText().insert(editText.getSelectionStart(), emoji);
        }
    }
}
