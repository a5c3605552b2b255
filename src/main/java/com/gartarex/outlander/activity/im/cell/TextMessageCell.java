package com.gartarex.outlander.activity.im.cell;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gartarex.outlander.R;
import com.gartarex.outlander.activity.im.cell.base.UserMessageCell;
import com.gartarex.outlander.entity.DiscoverFriendEntity;
import com.gartarex.outlander.im.message.CTTextMessage;
import com.gartarex.outlander.im.utils.MessageCommonUtils;

import io.rong.message.TextMessage;

/**
 * 文本信息
 */
@SuppressLint("ViewConstructor")
public class TextMessageCell extends UserMessageCell {
    protected TextView mMessageTextView;

    public TextMessageCell(Context context, int direction) {
        super(context, direction);
    }

    @NonNull
    @Override
    protected ViewGroup initCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        ViewGroup cell = super.initCell(context, attrs, defStyleAttr, defStyleRes);

        inflate(context, R.layout.item_chat_cell_text_msg, cell);

        mMessageTextView = findViewById(R.id.cell_message_text);
        // The colour is fixed at creation from the direction, since a cell is not rebound to the
        // other direction.
        mMessageTextView.setTextColor(getResources().getColor(isSend() ? R.color.w5 : R.color.w6));

        return cell;
    }


    @Override
    protected void onDataChanged() {
        super.onDataChanged();

        if(mMessage != null && mMessage.getContent() instanceof CTTextMessage){
            CTTextMessage content = (CTTextMessage) mMessage.getContent();

            // The content is JSON, either {"content":{"text":…}} or {"text":…}. If parsing yields
            // null, the view keeps the text from a previously bound message.
            JSONObject json = JSON.parseObject(content.getContent());
            if(json == null) return;
            JSONObject sendObject = json.getJSONObject("content");
            if(sendObject == null) {
                String text = json.getString("text");
                MessageCommonUtils.setTextViewEmoji(text, mMessageTextView);
            }
            else{
                String text = (String) sendObject.get("text");
                MessageCommonUtils.setTextViewEmoji(text, mMessageTextView);
            }

        }else if(mMessage != null && mMessage.getContent() instanceof TextMessage){
            TextMessage content = (TextMessage) mMessage.getContent();
            DiscoverFriendEntity entity = DiscoverFriendEntity.obtain(content);

            if(entity != null){
                mMessageTextView.setText("打招呼:".concat(entity.getSayHi()));
            }
        }else {
            // Any other content shows a fixed greeting placeholder.
            mMessageTextView.setText("此处为打招呼信息");

        }


    }

    @Override
    protected void onClickContent() {
        super.onClickContent();

        if(mMessage == null || !(mMessage.getContent() instanceof CTTextMessage)){
            return;
        }
    }
}
