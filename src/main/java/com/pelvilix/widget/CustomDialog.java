package com.pelvilix.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvilix.R;

/**
 * A dialog with a title, an optional text field and yes/no buttons. The setters may be called
 * before or after show().
 */
public class CustomDialog extends Dialog {

    public interface OnYesListener {
        /**
         * @param text the text in the field, "" when the dialog has no field
         */
        void onYesClick(String text);
    }

    public interface OnNoListener {
        void onNoClick();
    }

    private TextView mTitleView;
    private EditText mEditView;
    private TextView mYesButton;
    private TextView mNoButton;

    private CharSequence mTitle;
    private boolean mIsEditView;
    private CharSequence mEditHint;
    private CharSequence mYesText;
    private CharSequence mNoText;
    private OnYesListener mYesListener;
    private OnNoListener mNoListener;

    public CustomDialog(Context context) {
        super(context, R.style.pelvilix_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pelvilix_dialog_custom);
        mTitleView = findViewById(R.id.pelvilix_dialog_title);
        mEditView = findViewById(R.id.pelvilix_dialog_edit);
        mYesButton = findViewById(R.id.pelvilix_dialog_yes);
        mNoButton = findViewById(R.id.pelvilix_dialog_no);

        mYesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mYesListener != null) {
                    mYesListener.onYesClick(mIsEditView ? mEditView.getText().toString() : "");
                } else {
                    dismiss();
                }
            }
        });
        mNoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNoListener != null) {
                    mNoListener.onNoClick();
                } else {
                    dismiss();
                }
            }
        });
        updateViews();
    }

    /**
     * True shows the text field under the title, false leaves the title alone.
     */
    public void isEditView(boolean isEditView) {
        mIsEditView = isEditView;
        updateViews();
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        updateViews();
    }

    /**
     * The hint shown in the empty text field.
     */
    public void setEditHintMessage(String hint) {
        mEditHint = hint;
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

    /**
     * @param text the button's text, or null to keep the default
     */
    public void setNoOnclickListener(String text, OnNoListener listener) {
        mNoText = text;
        mNoListener = listener;
        updateViews();
    }

    private void updateViews() {
        if (mTitleView == null) {
            return;
        }
        mTitleView.setText(mTitle);
        mTitleView.setVisibility(mTitle != null && mTitle.length() > 0 ? View.VISIBLE : View.GONE);
        mEditView.setVisibility(mIsEditView ? View.VISIBLE : View.GONE);
        mEditView.setHint(mEditHint);
        if (mYesText != null) {
            mYesButton.setText(mYesText);
        }
        if (mNoText != null) {
            mNoButton.setText(mNoText);
        }
    }
}
