package com.gartarex.outlander.activity.im.cell.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvilix.app.EventBusEvent;
import com.gartarex.outlander.R;

import io.rong.imlib.model.Message;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * One row of the chat list: an optional centred time label above the content container that
 * initCell returns. Direction 0 is centred, 1 sent and 2 received. Subclasses are built by
 * reflection through a public (Context, int) constructor.
 * <p>
 * initCell runs inside this constructor, before a subclass's field initialisers: fields that
 * initCell sets must not have initialisers.
 */
@SuppressLint("ViewConstructor")
public abstract class MessageCell extends LinearLayout {

    protected Message mMessage;
    protected List<Message> mMessages;

    private final int mDirection;
    private int mPosition;
    private TextView mTimeView;
    private int mTouchRawX;
    private int mTouchRawY;

    public MessageCell(Context context, int direction) {
        super(context);
        mDirection = direction;
        setOrientation(VERTICAL);

        ViewGroup content = initCell(context, null, 0, 0);
        // The content container reports taps and long presses; the raw touch point of the press
        // goes with the long-press event so the option popup can sit above the finger.
        content.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mTouchRawX = (int) event.getRawX();
                mTouchRawY = (int) event.getRawY();
            }
            return false;
        });
        content.setOnClickListener(v -> onClickContent());
        content.setOnLongClickListener(v -> {
            EventBus.getDefault().post(new MessageCellEvent(2, this, mTouchRawX, mTouchRawY));
            return true;
        });
    }

    /**
     * Builds the time label and returns the container the content goes into.
     */
    @NonNull
    protected ViewGroup initCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        inflate(context, R.layout.item_chat_cell_base, this);
        mTimeView = findViewById(R.id.cell_message_time);
        return findViewById(R.id.cell_message_content);
    }

    /**
     * 0 centred, 1 sent, 2 received.
     */
    public int getDirection() {
        return mDirection;
    }

    public void setMessage(Message message, List<Message> all) {
        mMessage = message;
        mMessages = all;
        onDataChanged();
    }

    public Message getMessage() {
        return mMessage;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * Shows the centred time label, or hides it for null.
     */
    public void setTime(@Nullable String time) {
        if (time == null) {
            mTimeView.setVisibility(View.GONE);
        } else {
            mTimeView.setText(time);
            mTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Upload progress from 0 to 1; cells without progress ignore it.
     */
    public void setProgress(float progress) {
    }

    /**
     * Called after setMessage stored a new message.
     */
    protected void onDataChanged() {
    }

    /**
     * Called when the content is tapped.
     */
    protected void onClickContent() {
    }

    /**
     * What a cell asks of the chat: 1 resend, 2 long press (show the options at getX/getY, raw
     * screen pixels), 3 delete. The cell is in objArg.
     */
    public static class MessageCellEvent extends EventBusEvent {
        private int mX;
        private int mY;

        public MessageCellEvent(int what, MessageCell cell) {
            super(what, cell);
        }

        public MessageCellEvent(int what, MessageCell cell, int x, int y) {
            super(what, cell);
            mX = x;
            mY = y;
        }

        public int getX() {
            return mX;
        }

        public int getY() {
            return mY;
        }
    }
}
