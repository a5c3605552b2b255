package com.gartarex.outlander.activity.im.cell.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gartarex.outlander.R;
import com.gartarex.outlander.im.utils.MessageCommonUtils;

import io.rong.imlib.model.UserInfo;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * A message from a user: avatar, name and a bubble, on the right when sent (direction 1) and on
 * the left when received (2). The bubble is the content container. A sent message whose local
 * params say it failed shows a retry mark; tapping it asks the chat to resend.
 */
@SuppressLint("ViewConstructor")
public abstract class UserMessageCell extends MessageCell {

    // Set in initCell, which runs in the super constructor: no initialisers here.
    private ImageView mAvatarView;
    private TextView mNameView;
    private View mFailView;

    public UserMessageCell(Context context, int direction) {
        super(context, direction);
    }

    @NonNull
    @Override
    protected ViewGroup initCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        ViewGroup container = super.initCell(context, attrs, defStyleAttr, defStyleRes);

        inflate(context, isSend() ? R.layout.item_chat_cell_user_send : R.layout.item_chat_cell_user_receive, container);
        mAvatarView = findViewById(R.id.cell_user_avatar);
        mNameView = findViewById(R.id.cell_user_name);
        mFailView = findViewById(R.id.cell_user_fail);
        mFailView.setOnClickListener(v -> EventBus.getDefault().post(new MessageCellEvent(1, this)));

        return findViewById(R.id.cell_user_bubble);
    }

    /**
     * True for a sent message (direction 1).
     */
    protected boolean isSend() {
        return getDirection() == 1;
    }

    @Override
    protected void onDataChanged() {
        super.onDataChanged();

        UserInfo userInfo = mMessage != null && mMessage.getContent() != null ? mMessage.getContent().getUserInfo() : null;
        mNameView.setText(userInfo != null ? userInfo.getName() : "");
        Glide.with(getContext())
                .load(userInfo != null ? userInfo.getPortraitUri() : null)
                .placeholder(R.mipmap.home_headicon)
                .error(R.mipmap.home_headicon)
                .dontAnimate()
                .into(mAvatarView);

        boolean failed = false;
        if (isSend() && mMessage != null && mMessage.getContent() != null) {
            JSONObject local = MessageCommonUtils.getLocalParamsFromContentExtra(mMessage.getContent());
            failed = local != null && !local.optBoolean("succeed", true);
        }
        mFailView.setVisibility(failed ? View.VISIBLE : View.GONE);
    }
}
