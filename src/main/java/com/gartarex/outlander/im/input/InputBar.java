/*
 * Abstract input-bar view that owns a text field and a set of pluggable keyboard sources for chat
 * input. Input sources are created by reflection on first use and cached by class name. The
 * current one is remembered so activity results can be forwarded to it. Showing and hiding
 * keyboards and sending content are delegated to an OnInputBarListener, which receives the custom
 * keyboard view and its height; with no listener set, those calls do nothing. Subclasses hook in
 * through init, onImeActionSend and the keyboard-change callbacks, all empty here.
 */
package com.gartarex.outlander.im.input;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.gartarex.outlander.entity.base.CommonEntity;
import com.gartarex.outlander.im.input.voice.VoiceInputSource;
import com.gartarex.outlander.im.input.voice.VoiceKeyboardLayout;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public abstract class InputBar extends FrameLayout {

    /**
     * Holds either an Activity or a Fragment, set through the matching setOwner overload.
     */
    protected Object mOwner;

    protected CommonEntity mTarget;

    protected EditText mEditText;

    /**
     * Cache of created input sources keyed by their fully qualified class name.
     */
    protected Map<String, InputSource> mInputSources = new HashMap<>();

    /**
     * Null while the system keyboard or no custom source is active; it receives forwarded activity
     * results.
     */
    protected InputSource mCurrentInputSource;

    protected OnInputBarListener mOnInputBarListener;

    public InputBar(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public InputBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public InputBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(21)
    public InputBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Called from every constructor after the super call; it is empty by default so subclasses can
     * build their views.
     */
    protected void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

    }

    public void setOwner(Activity activity) {
        mOwner = activity;
    }

    public void setOwner(Fragment fragment) {
        mOwner = fragment;
    }

    public Object getOwner() {
        return mOwner;
    }

    public String getTargetId() {
        // Returns an empty string, not null, when there is no target.
        return mTarget != null ? mTarget.getId() : "";
    }

    public CommonEntity getTarget() {
        return mTarget;
    }

    public void setTarget(CommonEntity target) {
        mTarget = target;
    }

    @Nullable
    public EditText getEditText() {
        return mEditText;
    }

    public void setEditText(EditText editText) {
        // Listeners are removed from the previous field so it no longer drives this bar.
        if (mEditText != null) {
            mEditText.setOnTouchListener(null);
            mEditText.setOnClickListener(null);
            mEditText.setOnEditorActionListener(null);
        }
        mEditText = editText;
        if (mEditText == null) {
            return;
        }
        // Tapping the field switches back to the system keyboard and clears the current source.
        mEditText.setOnClickListener(v -> changeInputSource(null, InputSource.INPUT_TYPE_DEFAULT));
        // The IME shows a send action, which is routed to onImeActionSend and consumed; other
        // actions are left to the default handling.
        mEditText.setImeOptions(EditorInfo.IME_ACTION_SEND);
        mEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                onImeActionSend();
                return true;
            }
            return false;
        });
    }

    public void changeInputSource(Class<? extends InputSource> inputSourceClass, int inputType) {
        // A null class means no custom source: INPUT_TYPE_DEFAULT brings up the system keyboard,
        // and any other type hides the custom keyboard.
        if (inputSourceClass == null) {
            if (inputType == InputSource.INPUT_TYPE_DEFAULT) {
                showSystemKeyboard();
            } else {
                hideCustomKeyboard();
            }
            mCurrentInputSource = null;
            return;
        }
        InputSource inputSource = mInputSources.get(inputSourceClass.getName());
        if (inputSource == null) {
            try {
                // getConstructor finds only a public constructor whose single parameter is
                // declared as InputBar. If none exists or creation throws, the error is printed
                // and the current source stays unchanged.
                Constructor<? extends InputSource> constructor = inputSourceClass.getConstructor(InputBar.class);
                inputSource = constructor.newInstance(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (inputSource == null) {
                return;
            }
            mInputSources.put(inputSourceClass.getName(), inputSource);
        }
        // A source may return no view for a type; it still becomes the current source.
        View view = inputSource.getKeyboardView(inputType);
        if (view != null) {
            showCustomKeyboard(view, inputSource.getKeyboardHeight());
        }
        mCurrentInputSource = inputSource;
    }
    //切换成语音输入
    public void changeVoiceInputSource(Class<VoiceInputSource> inputSourceClass, int inputType, VoiceKeyboardLayout mKeyboard) {
        if (inputSourceClass == null) {
            if (inputType == InputSource.INPUT_TYPE_DEFAULT) {
                showSystemKeyboard();
            } else {
                hideCustomKeyboard();
            }
            mCurrentInputSource = null;
            return;
        }
        try {
            // A new VoiceInputSource is built on every call and replaces any cached one. Its
            // keyboard view is requested but not passed to showCustomKeyboard, and the class
            // argument is only tested for null.
            VoiceInputSource inputSource = new VoiceInputSource(this, mKeyboard);
            mInputSources.put(inputSource.getClass().getName(), inputSource);
            mCurrentInputSource = inputSource;
            inputSource.getKeyboardView(inputType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void insertCharSequence(CharSequence charSequence) {
        if (mEditText == null) {
            return;
        }
        // Inserts at the cursor, or at the start of any selection, without replacing the selected
        // text.
        int index = mEditText.getSelectionStart();
        mEditText.getText().insert(index, charSequence);
    }

    public void deleteLastObject() {
        if (mEditText == null) {
            return;
        }
        // A synthesized DEL key event is fed to onKeyDown so the field applies its own delete
        // handling, rather than the text being trimmed here.
        long time = SystemClock.uptimeMillis();
        KeyEvent event = new KeyEvent(
                time, SystemClock.uptimeMillis(),
                KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL,
                0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD,
                0, 0x6);
        mEditText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
    }

    public void onSystemSoftKeyboardChanged(boolean shown, int softKeyboardHeight) {

    }
    //切换 外部输入软键盘 展示/隐藏
    public void onCustomSoftKeyboardChanged(boolean shown) {

    }

    /**
     * The default implement passes the result to mCurrentInputSource
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent intent) {
        // The source's own return value is ignored, and this method always returns false.
        if (mCurrentInputSource != null) {
            mCurrentInputSource.onActivityResult(requestCode, resultCode, intent);
        }
        return false;
    }

    public void setOnInputBarListener(OnInputBarListener onInputBarListener) {
        mOnInputBarListener = onInputBarListener;
    }

    public void sendContent(InputSource inputSource, Object content, @Nullable Map<String, Object> extras) {
        // Null content is dropped before it reaches the listener.
        if (content == null) {
            return;
        }
        OnInputBarListener listener = mOnInputBarListener;
        if (listener != null) {
            listener.onSendContent(this, content, extras);
        }
    }

    protected void onImeActionSend() {

    }

    protected void showSystemKeyboard() {
        // Requires a non-null mEditText; focus is requested before the input method is asked to
        // show the keyboard for it.
        mEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager)getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEditText, 0);
    }

    protected void showCustomKeyboard(View keyboard, int keyboardHeight) {
        OnInputBarListener listener = mOnInputBarListener;
        if (listener != null) {
            listener.onNeedShowCustomKeyboard(this, keyboard, keyboardHeight);
        }
    }

    public void hideCustomKeyboard() {
        OnInputBarListener listener = mOnInputBarListener;
        if (listener != null) {
            listener.onNeedHideCustomKeyboard(this);
        }
    }

    public void hideAllKeyboard() {
        OnInputBarListener listener = mOnInputBarListener;
        if (listener != null) {
            listener.onNeedHideAllKeyboard(this);
        }
    }

    /**
     * Host-side callbacks that actually show and hide keyboards, report whether they are shown,
     * and receive sent content.
     */
    public interface OnInputBarListener {

        void onSendContent(InputBar inputBar, Object content, @Nullable Map<String, Object> extras);

        boolean isSystemKeyboardShown(InputBar inputBar);

        boolean isCustomKeyboardShown(InputBar inputBar);

        ///内部：根据输入类型 隐藏软盘
        void onNeedHideCustomKeyboard(InputBar inputBar);

        ///内部：根据输入类型  展示软盘
        void onNeedShowCustomKeyboard(InputBar inputBar, View view, int keyboardHeight);

        void onNeedHideAllKeyboard(InputBar inputBar);
    }
}
