/*
 * Shows a modal voice-recording prompt and changes its icon and label as recording moves between
 * states. showRecordingDialog must run first, because every other method does nothing unless the
 * dialog exists and is showing. dismissDialog clears the reference, so later updates are ignored
 * until the prompt is shown again.
 */
package com.gartarex.outlander.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartarex.outlander.R;

/**
 * 录音提示弹窗
 */

public class DialogRecordManager {

    private Context context;
    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    private ImageView mIcon;
    private TextView mLable;

    public DialogRecordManager(Context context) {
        this.context = context;
    }

    /**
     * 显示dialog
     */
    public void showRecordingDialog() {
        // Each call makes a new builder, view and dialog, replacing the references held in the
        // fields.
        builder = new AlertDialog.Builder(context, R.style.record_voice_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_recorder, null);

        mIcon = view.findViewById(R.id.id_recorder_dialog_icon);
        mLable = view.findViewById(R.id.id_recorder_dialog_label);

        builder.setView(view);
        builder.create();
        dialog = builder.show();

        dialog.setCanceledOnTouchOutside(false);


    }

    /**
     * 录音时弹窗
     */
    public void recording(boolean cancel) {
        if (dialog != null && dialog.isShowing()) {
            mIcon.setVisibility(View.VISIBLE);
            mLable.setVisibility(View.VISIBLE);

            // When cancel is true, the icon and text switch to the cancel image and prompt; when
            // false, they show the recording image and the tips text.
            mIcon.setImageResource(cancel ? R.mipmap.chat_record_cancel : R.mipmap.chat_recording_voice);
            mLable.setText(context.getResources().getString(cancel ? R.string.chat_voice_record_prepare_cancel :
                R.string.chat_voice_record_tips));
        }
    }

    /**
     * 秒数
     *
     * @param time
     */
    public void updateTime(int time) {
        if (dialog != null && dialog.isShowing()) {
            mIcon.setVisibility(View.VISIBLE);
            mLable.setVisibility(View.VISIBLE);

            // The label becomes the tips string followed by the seconds, so a time of 5 appends
            // "5s"; the icon is left as it was.
            String addText = context.getResources().getString(R.string.chat_voice_record_tips).concat(time + "s");
            mLable.setText(addText);
        }
    }

    /**
     * 时长过短
     */
    public void tooShort() {
        if (dialog != null && dialog.isShowing()) {
            mIcon.setVisibility(View.VISIBLE);
            mLable.setVisibility(View.VISIBLE);
            // Only the label text changes; the icon keeps whatever image recording last set.
            mLable.setText("录音时间过短");
        }
    }

    /**
     * 退出
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            // Clearing the reference makes every later update a no-op until showRecordingDialog
            // runs again.
            dialog = null;
        }
    }

    /**
     * Only makes sure the icon and label are visible while the prompt is showing.
     */
    public void updateVoiceLevel(int level) {
        if (dialog != null && dialog.isShowing()) {
            mIcon.setVisibility(View.VISIBLE);
            mLable.setVisibility(View.VISIBLE);
        }
    }

}
