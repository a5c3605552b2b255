package com.gartarex.outlander.activity.im.cell;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvilix.ActivityManager;
import com.pelvilix.widget.RoundImageView;
import com.gartarex.outlander.R;
import com.gartarex.outlander.activity.im.cell.base.UserMessageCell;
import com.gartarex.outlander.im.message.CTLocationMessage;
import com.bumptech.glide.Glide;
import com.orhanobut.logger.Logger;

/**
 * 地址 message
 */
@SuppressLint("ViewConstructor")
public class LocationMessageCell extends UserMessageCell{
    RoundImageView mImageView;
    TextView nTvPosition;
    TextView nTvAddress;

    /**
     * Kept from the last onDataChanged for the click handler. After cell reuse it belongs to the
     * currently bound message.
     */
    private CTLocationMessage content;

    public LocationMessageCell(Context context, int direction) {
        super(context, direction);
    }

    @NonNull
    @Override
    protected ViewGroup initCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        ViewGroup cell = super.initCell(context, attrs, defStyleAttr, defStyleRes);

        inflate(context, R.layout.item_chat_cell_location_message, cell);
        cell.setBackground(null);

        mImageView = findViewById(R.id.cell_location_image);
        nTvPosition = findViewById(R.id.tv_location_position);
        nTvAddress = findViewById(R.id.tv_location_address);


        return cell;
    }


    @Override
    protected void onDataChanged() {
        super.onDataChanged();

        // Any other content type shows the failure image and fixed failure texts.
        if(mMessage == null || !(mMessage.getContent() instanceof CTLocationMessage)){
            mImageView.setImageResource(R.mipmap.chat_jiazaishibai);
            this.nTvPosition.setText("定位失败");
            this.nTvAddress.setText("选取的位置失败，请重新获取");
            return;
        }

        content = (CTLocationMessage) mMessage.getContent();
        Logger.i("LocationMessageCell进入到了位置cell里面来了"+content.getImageUrl());
        this.nTvPosition.setText(content.getPosition());
        this.nTvAddress.setText(content.getAddress());

        Glide.with(getContext())
                .load(content.getImageUrl())
                .placeholder(R.mipmap.chat_jiazaizhong)
                .error(R.mipmap.chat_jiazaishibai)
                .into(mImageView);
    }

    @Override
    protected void onClickContent() {
        super.onClickContent();

        if(mMessage == null || !(mMessage.getContent() instanceof CTLocationMessage)){
            return;
        }

        Intent intent = new Intent();
        // Coordinates are only added when content was bound. The screen is still started without
        // them.
        if(content != null) {
            intent.putExtra("only_read_location_latitude", content.getLatitude());
            intent.putExtra("only_read_location_longitude", content.getLongitude());
        }

        ActivityManager.getActivityManager().startWithAction(".activity.SimpleLocation", intent);
    }

    @Override
    public void setProgress(float progress) {
        // Location messages show no progress; the value is only logged.
        Logger.i("LocationMessageCell进度:"+progress);
    }
}
