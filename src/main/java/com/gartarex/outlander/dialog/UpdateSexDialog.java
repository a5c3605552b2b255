/*
 * Offers a bottom-sheet choice between two sexes and reports the pick as text. onCreateDialog
 * builds the full-width window aligned to the bottom. initialization routes the two options and
 * the close button to onClick. onClick passes the chosen label to the listener and then dismisses.
 */
package com.gartarex.outlander.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.gartarex.outlander.R;

public class UpdateSexDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Must be set before an option is tapped, because onClick calls it without a null check.
     */
    private onItemClickListener onItemClickListener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.user_info_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_update_sex);
        dialog.getWindow()
            .getAttributes().windowAnimations = R.style.user_info_dialog_anim;
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        // A transparent background, bottom gravity and full width give the same sheet shape as
        // UpdateJobDialog.
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);

        initialization(dialog);
        return dialog;
    }


    private void initialization(Dialog dialog) {
        dialog.findViewById(R.id.tv_sex_girl)
            .setOnClickListener(this);
        dialog.findViewById(R.id.tv_sex_boy)
            .setOnClickListener(this);
        dialog.findViewById(R.id.iv_close_dialog)
            .setOnClickListener(this);
    }

    /**
     * item 点击事件
     *
     * @param onItemClickListener
     */
    public void setOnItemClickListener(UpdateSexDialog.onItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * The value sent is the localized string resource, so the receiver gets the text in the
     * current language; the close button falls to default and only dismisses.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_sex_girl:
                onItemClickListener.onClick(getString(R.string.activity_setting_require_sex_girl));
                break;
            case R.id.tv_sex_boy:
                onItemClickListener.onClick(getString(R.string.activity_setting_require_sex_boy));
                break;
            default:
                break;
        }
        dismiss();
    }

    public interface onItemClickListener {
        /**
         * Receives the sex label the user chose, exactly as displayed.
         */
        void onClick(String sex);
    }
}
