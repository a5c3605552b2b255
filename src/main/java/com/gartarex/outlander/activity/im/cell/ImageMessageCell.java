package com.gartarex.outlander.activity.im.cell;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.pelvilix.widget.RoundImageView;
import com.gartarex.outlander.R;
import com.gartarex.outlander.activity.im.cell.base.UserMessageCell;
import com.gartarex.outlander.im.message.CTImageMessage;
import com.gartarex.outlander.utils.ImagePickerUtils;
import com.gartarex.outlander.widget.CircleProgress;
import com.bumptech.glide.Glide;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

/**
 * 图片的Message
 */
@SuppressLint("ViewConstructor")
public class ImageMessageCell extends UserMessageCell {
    RoundImageView mImageView;
    CircleProgress mProgress;

    public ImageMessageCell(Context context, int direction) {
        super(context, direction);
    }

    @NonNull
    @Override
    protected ViewGroup initCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        ViewGroup cell = super.initCell(context, attrs, defStyleAttr, defStyleRes);

        inflate(context, R.layout.item_chat_cell_image_message, cell);
        // The bubble background is removed so the image shows without a frame.
        cell.setBackground(null);

        mImageView = findViewById(R.id.cell_message_image);
        mProgress = findViewById(R.id.cell_message_progress);
        mProgress.setVisibility(View.GONE);

        return cell;
    }


    @Override
    protected void onDataChanged() {
        super.onDataChanged();

        // Any other content type shows the load-failure image.
        if(mMessage == null || !(mMessage.getContent() instanceof CTImageMessage)){
            mImageView.setImageResource(R.mipmap.chat_jiazaishibai);
            return;
        }

        CTImageMessage content = (CTImageMessage) mMessage.getContent();
        Logger.i("ImageMessageCell进入到了图片cell里面来了"+content.getImageUrl());
        Glide.with(getContext())
                .load(content.getImageUrl())
                .placeholder(R.mipmap.chat_jiazaizhong)
                .error(R.mipmap.chat_jiazaishibai)
                .into(mImageView);

        // The ring's 0 to 1 scale matches the fraction the adapter sends in setProgress.
        mProgress.setMaxValue(1.f);
    }

    @Override
    protected void onClickContent() {
        super.onClickContent();

        if(mMessage == null || !(mMessage.getContent() instanceof CTImageMessage)){
            return;
        }

        // The gallery lists every CTImageMessage with a URL. For example, images A, B and C give
        // [A, B, C], and tapping C opens page 2.
        int nPageIndex = 0;
        ArrayList<String> msgArray = new ArrayList<String>();
        for (int i = 0; i < mMessages.size(); i++) {
            if(mMessages.get(i) == null || !(mMessages.get(i).getContent() instanceof CTImageMessage)) continue;
            CTImageMessage content = (CTImageMessage) mMessages.get(i).getContent();
            if(content.getImageUrl() != null){
                String fullUri = content.getImageUrl();
                msgArray.add(fullUri);
            }

            // The tapped image is matched by content identity, not by URL.
            if(content == mMessage.getContent()) nPageIndex = msgArray.size()-1;
        }

        ImagePickerUtils.browseImages(msgArray, nPageIndex);
    }


    @Override
    public void setProgress(float progress) {
        // A value of 1 or more means the upload finished, so the ring is hidden instead of
        // updated.
        if(progress >= 1){
            mProgress.setVisibility(View.GONE);
        }else{
            Logger.i("ImageMessageCell进度:"+progress);
            mProgress.setVisibility(View.VISIBLE);
            mProgress.setCurrentProgress(progress);
        }
    }

    protected float dp2px(float dp) {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // Converts dp to px by densityDpi/160 and rounds: for example, 10 dp at 480 dpi gives 30
        // px.
        return Math.round(dp * ((float) dm.densityDpi / 160));
    }

}
