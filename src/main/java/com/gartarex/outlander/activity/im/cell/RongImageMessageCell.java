package com.gartarex.outlander.activity.im.cell;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gartarex.outlander.R;
import com.gartarex.outlander.activity.im.cell.base.UserMessageCell;
import com.gartarex.outlander.utils.ImagePickerUtils;
import com.gartarex.outlander.widget.CircleProgress;
import com.bumptech.glide.Glide;

import io.rong.message.ImageMessage;

import java.util.ArrayList;

/**
 * 融云的图片消息
 */
@SuppressLint("ViewConstructor")
public class RongImageMessageCell extends UserMessageCell{
    ImageView mImageView;
    CircleProgress mProgress;

    public RongImageMessageCell(Context context, int direction) {
        super(context, direction);
    }

    @NonNull
    @Override
    protected ViewGroup initCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        ViewGroup cell = super.initCell(context, attrs, defStyleAttr, defStyleRes);

        // Unlike ImageMessageCell, the bubble background is kept.
        inflate(context, R.layout.item_chat_cell_image_message, cell);

        mImageView = findViewById(R.id.cell_message_image);
        mProgress = findViewById(R.id.cell_message_progress);
        mProgress.setVisibility(View.GONE);

        return cell;
    }


    @Override
    protected void onDataChanged() {
        super.onDataChanged();

        if(mMessage == null || !(mMessage.getContent() instanceof ImageMessage)){
            mImageView.setImageResource(R.mipmap.chat_jiazaishibai);
            return;
        }

        ImageMessage content = (ImageMessage) mMessage.getContent();
        String uri = null;
        // The thumbnail is preferred for the list, with the remote URI as the fallback.
        if (content.getThumUri() != null){
            uri = content.getThumUri().toString();
        }else
            uri = content.getRemoteUri().toString();

        Glide.with(getContext())
                .load(uri)
                .placeholder(R.mipmap.chat_jiazaizhong)
                .error(R.mipmap.chat_jiazaishibai)
                .into(mImageView);
    }

    @Override
    protected void onClickContent() {
        super.onClickContent();

        if(mMessage == null || !(mMessage.getContent() instanceof ImageMessage)){
            return;
        }

        ImageMessage content = (ImageMessage) mMessage.getContent();
        // Tapping opens only this message's full remote image, not a gallery. Without a remote URI
        // it does nothing.
        if(content.getRemoteUri() == null) return;

        String fullUri = content.getRemoteUri().toString();
        ArrayList<String> msgArray = new ArrayList<String>();
        msgArray.add(fullUri);

        ImagePickerUtils.browseImages(msgArray);
    }
}
