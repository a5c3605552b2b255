package com.gartarex.outlander.activity.im.cell;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvilix.audio.AudioPlayManager;
import com.gartarex.outlander.R;
import com.gartarex.outlander.activity.im.cell.base.UserMessageCell;

import io.rong.message.VoiceMessage;

/**
 * Voice message: the clip's length; a tap plays it, a tap while it plays stops it. The icon is
 * selected while this cell's clip plays.
 */
@SuppressLint("ViewConstructor")
public class VoiceMessageCell extends UserMessageCell {
    ImageView mIconView;
    TextView mDurationView;

    public VoiceMessageCell(Context context, int direction) {
        super(context, direction);
    }

    @NonNull
    @Override
    protected ViewGroup initCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        ViewGroup cell = super.initCell(context, attrs, defStyleAttr, defStyleRes);

        inflate(context, R.layout.item_chat_cell_voice_message, cell);
        mIconView = findViewById(R.id.cell_voice_icon);
        mDurationView = findViewById(R.id.cell_voice_duration);
        // Light text on the sent bubble, dark on the received one, as in TextMessageCell.
        mDurationView.setTextColor(getResources().getColor(isSend() ? R.color.w5 : R.color.w6));

        return cell;
    }

    @Override
    protected void onDataChanged() {
        super.onDataChanged();

        if (mMessage == null || !(mMessage.getContent() instanceof VoiceMessage)) {
            mDurationView.setText("");
            mIconView.setSelected(false);
            return;
        }

        VoiceMessage content = (VoiceMessage) mMessage.getContent();
        mDurationView.setText(getResources().getString(R.string.chat_voice_duration, content.getDuration()));
        String path = getPlayPath(content);
        mIconView.setSelected(path != null && path.equals(AudioPlayManager.getInstance().getCurrPlayPath()));
    }

    @Override
    protected void onClickContent() {
        super.onClickContent();

        if (mMessage == null || !(mMessage.getContent() instanceof VoiceMessage)) {
            return;
        }
        String path = getPlayPath((VoiceMessage) mMessage.getContent());
        if (path == null) {
            return;
        }

        AudioPlayManager player = AudioPlayManager.getInstance();
        boolean wasPlaying = path.equals(player.getCurrPlayPath());
        // Stopping first tells the cell of any clip that was playing (its listener is still set).
        player.stopPlay();
        if (wasPlaying) {
            return;
        }

        player.setPlayerListener(state -> mIconView.setSelected(false));
        player.playAudio(path);
        mIconView.setSelected(path.equals(player.getCurrPlayPath()));
    }

    /**
     * A local file is played by its path, anything else by its address.
     */
    private static String getPlayPath(VoiceMessage content) {
        Uri uri = content.getUri();
        if (uri == null) {
            return null;
        }
        return "file".equals(uri.getScheme()) ? uri.getPath() : uri.toString();
    }
}
