/*
 * Runs hold-to-record as a touch state machine. A down event asks for microphone permission and
 * starts an AudioRecorder only if the finger is still down. Moves toggle a cancel flag. An up
 * event cancels or finishes the clip, while a system cancel or detaching from the window always
 * cancels. During recording a tick reposts itself every 200 ms to refresh the dialog and to end
 * the clip at the limit. A finished clip is renamed so it outlives the recorder's release, and its
 * path and length go to the listener.
 */
package com.gartarex.outlander.im.input.voice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.pelvilix.audio.AudioRecorder;
import com.pelvilix.utls.Dimension;
import com.gartarex.outlander.R;
import com.gartarex.outlander.dialog.DialogRecordManager;
import com.gartarex.outlander.session.Session;
import com.gartarex.outlander.utils.AppPermissionManager;

import java.io.File;

/**
 * The press-and-hold record button. Pressing starts a recording (after the microphone permission),
 * releasing sends it, releasing after sliding up above the button cancels it. A dialog shows the
 * time while recording. Clips under a second are dropped; a clip stops itself at a minute.
 */
public class VoiceKeyboardLayout extends AppCompatTextView {

    /**
     * Limits in the units getVoiceTime returns, compared as seconds: a 0-second clip is discarded,
     * and one reaching 60 is ended by the tick.
     */
    private static final int MIN_SECONDS = 1;
    private static final int MAX_SECONDS = 60;
    private static final int TICK_MS = 200;
    /**
     * Passed to getVoiceLevel; the result feeds the dialog's level display.
     */
    private static final int VOICE_LEVELS = 7;

    private OnRecordListener mListener;
    private DialogRecordManager mDialog;
    private AudioRecorder mRecorder;
    /**
     * mTouching follows the finger and mRecording follows the recorder; they differ while the
     * permission answer is pending or after a failed start.
     */
    private boolean mTouching;
    private boolean mRecording;
    private boolean mWantCancel;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // A tick that was already queued when recording stopped finds the flag cleared and
            // ends the loop.
            if (!mRecording) {
                return;
            }
            long seconds = mRecorder.getVoiceTime();
            // Finishes while the finger is still down; the later up finds mRecording false and
            // only resets the button.
            if (seconds >= MAX_SECONDS) {
                finishRecord();
                return;
            }
            // While the finger is in the cancel zone, the dialog keeps its cancel state instead of
            // showing the time and the level.
            if (mWantCancel) {
                mDialog.recording(true);
            } else {
                mDialog.updateTime((int) seconds);
                mDialog.updateVoiceLevel(mRecorder.getVoiceLevel(VOICE_LEVELS));
            }
            postDelayed(this, TICK_MS);
        }
    };

    public VoiceKeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mDialog = new DialogRecordManager(context);
        setText(R.string.chat_voice_hold_to_talk);
    }

    public void setOnRecordListener(OnRecordListener listener) {
        mListener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouching = true;
                mWantCancel = false;
                setPressed(true);
                setText(R.string.chat_voice_release_to_send);
                // The answer is posted, so the finger may already be up when it comes.
                AppPermissionManager.requestMediaRecorder(granted -> {
                    if (granted && mTouching && !mRecording) {
                        startRecord();
                    }
                });
                return true;
            case MotionEvent.ACTION_MOVE:
                // Cancel zone is more than 50 dp above the button's top edge; event y is relative
                // to this view, so it turns negative above it.
                boolean wantCancel = event.getY() < -Dimension.dip2px(50);
                // Only a change of zone during recording updates the dialog and the label; moves
                // before recording starts are ignored.
                if (mRecording && wantCancel != mWantCancel) {
                    mWantCancel = wantCancel;
                    mDialog.recording(wantCancel);
                    setText(wantCancel ? R.string.chat_voice_record_prepare_cancel : R.string.chat_voice_release_to_send);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // release clears mTouching first, so a permission answer that arrives after this
                // does not start a recording.
                release();
                if (mRecording) {
                    if (mWantCancel) {
                        cancelRecord();
                    } else {
                        finishRecord();
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                release();
                if (mRecording) {
                    cancelRecord();
                }
                return true;
            default:
                return true;
        }
    }

    private void release() {
        mTouching = false;
        setPressed(false);
        setText(R.string.chat_voice_hold_to_talk);
    }

    private void startRecord() {
        // A new recorder for each clip, writing into the current user's voice directory.
        mRecorder = new AudioRecorder(Session.getSession().getUser().getVoiceDirectory());
        // On a failed start mRecording stays false, so no tick, dialog or later up/cancel handling
        // touches this recorder.
        if (!mRecorder.record()) {
            mRecorder.cancel();
            return;
        }
        mRecording = true;
        mDialog.showRecordingDialog();
        mDialog.recording(false);
        // The first tick comes after 200 ms, and each tick reposts itself.
        postDelayed(mTick, TICK_MS);
    }

    private void cancelRecord() {
        mRecording = false;
        // Dropping the queued tick ends the refresh loop before the recorder is cancelled.
        removeCallbacks(mTick);
        mRecorder.cancel();
        mDialog.dismissDialog();
    }

    private void finishRecord() {
        mRecording = false;
        removeCallbacks(mTick);
        mRecorder.stop();
        // Read after stop, so the length is final; a 0-second result is below MIN_SECONDS and
        // takes the too-short path.
        long seconds = mRecorder.getVoiceTime();
        if (seconds < MIN_SECONDS) {
            mRecorder.cancel();
            mDialog.tooShort();
            // The too-short notice stays up for one second, then the dialog closes.
            postDelayed(mDialog::dismissDialog, 1000);
            return;
        }

        // The recorder deletes its file when released, so the clip is moved out first.
        File recorded = new File(mRecorder.getCurrentFilePath());
        // The kept file sits beside the original with the name prefixed by "voice_".
        File kept = new File(recorded.getParentFile(), "voice_" + recorded.getName());
        boolean moved = recorded.renameTo(kept);
        mRecorder.release();
        mDialog.dismissDialog();
        // If the rename failed or no listener is set, the clip is not reported.
        if (moved && mListener != null) {
            mListener.onRecordFinished(kept.getAbsolutePath(), seconds);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching during a recording cancels it, so the recorder, the tick and the dialog do not
        // keep running.
        if (mRecording) {
            cancelRecord();
        }
    }

    public interface OnRecordListener {
        /**
         * A finished clip: its file and its length in whole seconds.
         */
        void onRecordFinished(String path, long seconds);
    }
}
