/*
 * Shows a message as one centred line of text. The layout is inflated into the base cell's content
 * container, and onDataChanged picks the text each time a message is set. Information
 * notifications show their own text; other contents show their summary; anything empty falls back
 * to an "unsupported" string.
 */
package com.gartarex.outlander.activity.im.cell;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartarex.outlander.R;
import com.gartarex.outlander.activity.im.cell.base.MessageCell;
import com.gartarex.outlander.im.utils.MessageCommonUtils;

import io.rong.message.InformationNotificationMessage;

/**
 * A centred line of text: the text of an information notification, or the summary of a message
 * that has no cell of its own.
 */
@SuppressLint("ViewConstructor")
public class NotificationMessageCell extends MessageCell {
    /**
     * Left without an initialiser: initCell sets it during the super constructor, and an
     * initialiser would reset it to null afterwards.
     */
    TextView mTextView;

    public NotificationMessageCell(Context context, int direction) {
        super(context, direction);
    }

    @NonNull
    @Override
    protected ViewGroup initCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        ViewGroup cell = super.initCell(context, attrs, defStyleAttr, defStyleRes);

        // Inflated into the base cell's content container, below the time label.
        inflate(context, R.layout.item_chat_cell_notification, cell);
        mTextView = findViewById(R.id.cell_notification_text);

        return cell;
    }

    @Override
    protected void onDataChanged() {
        super.onDataChanged();

        String text = null;
        if (mMessage != null && mMessage.getContent() instanceof InformationNotificationMessage) {
            text = ((InformationNotificationMessage) mMessage.getContent()).getMessage();
        } else if (mMessage != null && mMessage.getContent() != null) {
            text = MessageCommonUtils.messageContentToString(mMessage.getContent());
        }
        // Both a missing message and an empty result show the same "unsupported" text.
        mTextView.setText(TextUtils.isEmpty(text) ? getResources().getString(R.string.chat_message_unsupported) : text);
    }
}
