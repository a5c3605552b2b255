package com.gartarex.outlander.im.input.voice;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.gartarex.outlander.im.input.InputBar;
import com.gartarex.outlander.im.input.InputSource;

import java.io.File;
import java.util.HashMap;

/**
 * Voice input: the record button of the input bar records a clip, which is sent as a file Uri
 * with its length in seconds under "duration" (a Long).
 */
public class VoiceInputSource extends InputSource implements VoiceKeyboardLayout.OnRecordListener {

    public static final String EXTRA_DURATION = "duration";

    private VoiceKeyboardLayout mKeyboard;

    public VoiceInputSource(InputBar inputBar, VoiceKeyboardLayout keyboard) {
        super(inputBar);
        mKeyboard = keyboard;
        mKeyboard.setOnRecordListener(this);
    }

    /**
     * The record button sits in the input bar itself, so there is no keyboard to show.
     */
    @Override
    public View getKeyboardView(int inputType) {
        return mKeyboard;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void onRecordFinished(String path, long seconds) {
        HashMap<String, Object> extras = new HashMap<>();
        extras.put(EXTRA_DURATION, seconds);
        mInputBar.sendContent(this, Uri.fromFile(new File(path)), extras);
    }
}
