/*
 * Keeps each setter's value in a field and copies the fields onto the views through updateViews,
 * which does nothing until onCreate has found the views. So values set before show() wait in the
 * fields and are applied when onCreate runs its own updateViews; later setters update the views at
 * once.
 */
package com.pelvilix.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvilix.R;

/**
 * A dialog showing a picture, a message and one button, e.g. the result of a match. The setters
 * may be called before or after show().
 */
public class NoMatchDialog extends Dialog {

    public interface OnYesListener {
        void onYesClick();
    }

    private ImageView mImageView;
    private TextView mMessageView;
    private TextView mYesButton;

    @DrawableRes
    private int mTitleImage;
    private CharSequence mMessage;
    private CharSequence mYesText;
    /**
     * While this is set, the button calls it instead of dismissing, so the listener must dismiss
     * the dialog itself if it should close.
     */
    private OnYesListener mYesListener;

    public NoMatchDialog(Context context) {
        super(context, R.style.pelvilix_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pelvilix_dialog_no_match);
        mImageView = findViewById(R.id.pelvilix_dialog_image);
        mMessageView = findViewById(R.id.pelvilix_dialog_message);
        mYesButton = findViewById(R.id.pelvilix_dialog_yes);

        mYesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mYesListener != null) {
                    mYesListener.onYesClick();
                } else {
                    dismiss();
                }
            }
        });
        // Applies values stored by setters called before the views existed.
        updateViews();
    }

    /**
     * The picture above the message; 0 hides it.
     */
    public void setTitleImage(@DrawableRes int resId) {
        mTitleImage = resId;
        updateViews();
    }

    public void setMessage(String message) {
        mMessage = message;
        updateViews();
    }

    /**
     * @param text the button's text, or null to keep the default
     */
    public void setYesOnclickListener(String text, OnYesListener listener) {
        mYesText = text;
        mYesListener = listener;
        updateViews();
    }

    private void updateViews() {
        // Null means onCreate has not run yet; the fields keep the state until it does.
        if (mImageView == null) {
            return;
        }
        if (mTitleImage != 0) {
            mImageView.setImageResource(mTitleImage);
            mImageView.setVisibility(View.VISIBLE);
        } else {
            mImageView.setVisibility(View.GONE);
        }
        // Set on every update, so a null message clears the text.
        mMessageView.setText(mMessage);
        // A null text leaves whatever the button shows now, which may be an earlier custom text
        // rather than the layout's.
        if (mYesText != null) {
            mYesButton.setText(mYesText);
        }
    }
}
