/*
 * A chat input bar that links the voice, emoji, more and send buttons to InputBar's input-source
 * switching. It turns typed text, voice recordings and picked images or locations into message
 * content for InputBar.sendContent. Text is wrapped in a JSON payload inside a CTTextMessage, and
 * voice becomes a VoiceMessage using the duration from extras. Images and locations from
 * MoreInputSource go through handleMoreInput and handleImage. These build a CTImageMessage or
 * CTLocationMessage, rescale the file on a worker thread, and send only if rescaling returned a
 * path. Selecting any of the three toggle buttons clears the other two, and keyboard changes reset
 * them.
 */
package com.gartarex.outlander.activity.im.input;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.pelvilix.thread.GlobalThreadQueue;
import com.gartarex.outlander.R;
import com.gartarex.outlander.entity.LocationMessageBean;
import com.gartarex.outlander.http.BusinessRequest;
import com.gartarex.outlander.im.input.InputBar;
import com.gartarex.outlander.im.input.InputSource;
import com.gartarex.outlander.im.input.emoji.EmojiInputSource;
import com.gartarex.outlander.im.input.emoji.widget.EmojiEdittext;
import com.gartarex.outlander.im.input.more.MoreInputSource;
import com.gartarex.outlander.im.input.voice.VoiceInputSource;
import com.gartarex.outlander.im.input.voice.VoiceKeyboardLayout;
import com.gartarex.outlander.im.message.CTImageMessage;
import com.gartarex.outlander.im.message.CTLocationMessage;
import com.gartarex.outlander.im.message.CTTextMessage;
import com.gartarex.outlander.im.message.CustomMessageContent;
import com.gartarex.outlander.implement.EmptyTextWatcher;
import com.gartarex.outlander.upload.UploadConfig;
import com.gartarex.outlander.utils.ChatImageUtils;

import io.rong.imlib.model.MessageContent;
import io.rong.message.VoiceMessage;

import java.io.File;
import java.util.List;
import java.util.Map;

public class ChatInputBar extends InputBar implements View.OnClickListener {

    private Button mBtnSend;
    private ImageView mBtnVoice;
    private ImageView mBtnExpress;
    private ImageView mBtnMore;
    private VoiceKeyboardLayout mRecordStart;

    public ChatInputBar(Context context) {
        super(context);
    }

    public ChatInputBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatInputBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public ChatInputBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Inflating with this as the parent attaches the layout directly to the bar.
        View rootView = View.inflate(context, R.layout.layout_chat_input_bar, this);
        EmojiEdittext etInput = rootView.findViewById(R.id.et_content);
        mBtnVoice = rootView.findViewById(R.id.btn_voice);
        mBtnExpress = rootView.findViewById(R.id.btn_express);
        mBtnMore = rootView.findViewById(R.id.btn_more);
        mBtnSend = rootView.findViewById(R.id.btn_send);
        mRecordStart = rootView.findViewById(R.id.btn_start_record);

        mBtnVoice.setOnClickListener(this);
        mBtnExpress.setOnClickListener(this);
        mBtnSend.setOnClickListener(this);
        mBtnMore.setOnClickListener(this);

        etInput.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When the trimmed text is empty, More is shown and Send hidden; any non-blank
                // text swaps them. For example, "  " keeps More visible.
                mBtnMore.setVisibility(TextUtils.isEmpty(s.toString().trim()) ? View.VISIBLE : View.GONE);
                mBtnSend.setVisibility(!TextUtils.isEmpty(s.toString().trim()) ? View.VISIBLE : View.GONE);
            }
        });

        // This registers the field with the base class as mEditText, which the send and voice
        // paths read.
        setEditText(etInput);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_voice:
                mBtnVoice.setSelected(!mBtnVoice.isSelected());
                mBtnMore.setSelected(false);
                mBtnExpress.setSelected(false);

                // While voice is selected, the record button takes the place of the text field.
                mRecordStart.setVisibility(mBtnVoice.isSelected()?View.VISIBLE:View.GONE);
                mEditText.setVisibility(!mBtnVoice.isSelected()?View.VISIBLE:View.GONE);

                if (mBtnVoice.isSelected()) {
                    // Open keyboards are hidden before the voice source is shown under the record
                    // button.
                    hideAllKeyboard();
                    changeVoiceInputSource(VoiceInputSource.class, 0, mRecordStart);
                } else {
                    // Deselecting voice or emoji returns to INPUT_TYPE_DEFAULT, while deselecting
                    // More uses INPUT_TYPE_NONE.
                    changeInputSource(null, InputSource.INPUT_TYPE_DEFAULT);
                }
                break;
            case R.id.btn_express:
                mBtnVoice.setSelected(false);
                mBtnMore.setSelected(false);
                mBtnExpress.setSelected(!mBtnExpress.isSelected());
                if (mBtnExpress.isSelected()) {
                    changeInputSource(EmojiInputSource.class, 0);
                } else {
                    changeInputSource(null, InputSource.INPUT_TYPE_DEFAULT);
                }
                break;
            case R.id.btn_more:
                mBtnVoice.setSelected(false);
                mBtnMore.setSelected(!mBtnMore.isSelected());
                mBtnExpress.setSelected(false);

                if (mBtnMore.isSelected()) {
                    changeInputSource(MoreInputSource.class, 0);
                } else {
                    changeInputSource(null, InputSource.INPUT_TYPE_NONE);
                }
                break;
            case R.id.btn_send:
                sendTextMessage();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onImeActionSend() {
        sendTextMessage();
    }

    private void sendTextMessage() {
        String message = mEditText.getText().toString();
        // The payload has the shape {"type":1,"content":{"text":...}}; for example, typing hi
        // gives {"type":1,"content":{"text":"hi"}}.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", 1);

        JSONObject jsonContent = new JSONObject();
        jsonContent.put("text", message);

        jsonObject.put("content", jsonContent);
        String textJsonStr = jsonObject.toJSONString();

        // Blank or whitespace-only text sends nothing and leaves the field untouched.
        if(TextUtils.isEmpty(message.trim()) || TextUtils.isEmpty(textJsonStr)) return;

        mEditText.setText("");

        // With a null source, sendContent forwards this only if it is a MessageContent.
        sendContent(null, CTTextMessage.obtain(textJsonStr), null);
    }

    @Override
    public void sendContent(InputSource source, Object data, @Nullable Map<String, Object> extras) {
        // Null data is dropped before any branch runs.
        if (data == null) return;

        Object type = null;
        if (source instanceof VoiceInputSource) {
            // Voice input needs data to be the recording Uri and extras to hold a Long under
            // "duration", which becomes whole seconds.
            Long seconds = (Long) extras.get("duration");
            type = VoiceMessage.obtain((Uri) data, seconds.intValue());
        } else if (source instanceof MoreInputSource) {
            // For More input, handleMoreInput returns the command string itself, or null. The
            // built image and location messages are sent separately from the worker thread.
            type = handleMoreInput(source, data, extras);
        } else if (data instanceof MessageContent) {
            type = data;
        }

        // Anything that matched no branch, such as non-MessageContent data from other sources, is
        // ignored.
        if (type != null) {
            super.sendContent(source, type, extras);
        }
    }

    @Override
    public void insertCharSequence(CharSequence charSequence) {
        super.insertCharSequence(charSequence);
    }

    @Override
    public void onSystemSoftKeyboardChanged(boolean shown, int keyboardHeight) {
        if (shown) {
            mBtnVoice.setSelected(false);
            mBtnMore.setSelected(false);
            mBtnExpress.setSelected(false);
        } else {
            // When the system keyboard hides, only voice is cleared, and only if no custom
            // keyboard is reported as shown. More and emoji stay as they are.
            if(mOnInputBarListener == null || !mOnInputBarListener.isCustomKeyboardShown(this)) {
                mBtnVoice.setSelected(false);
            }
        }
    }

    @Override
    public void onCustomSoftKeyboardChanged(boolean shown) {
        if(!shown) {
            mBtnVoice.setSelected(false);
            mBtnMore.setSelected(false);
            mBtnExpress.setSelected(false);
        }
    }

    private Object handleMoreInput(final InputSource source, Object data, @Nullable Map<String, Object> extras) {
        // data is a command string. Its payload comes from extras: a list of file paths under
        // "images" or a LocationMessageBean under "location". A missing payload returns null, so
        // nothing is sent.
        if ("images".equals(data)) {
            List<String> images = (List<String>) extras.get("images");

            if (null == images) {
                return null;
            }
            for (String path : images) {
                // Each path is handled on its own, so a missing or unscalable file only skips that
                // one image.
                handleImage(source, path, data);
            }

        } else if ("location".equals(data)) {
            LocationMessageBean location = (LocationMessageBean) extras.get("location");

            if (null == location) {
                return null;
            }

            handleImage(source, location, data);
        }

        return data;
    }

    private void handleImage(final InputSource source, Object typeData, Object type) {
        File temp = null;
        String path = null;

        if (typeData instanceof String) {
            path = (String) typeData;
            temp = new File(path);
        } else if (typeData instanceof LocationMessageBean) {
            // For a location, the snapshot image is read from a local file whose path is the
            // bean's image URL.
            path = ((LocationMessageBean) typeData).getImageUrl();
            temp = new File(path);
        }

        // A file that does not exist is skipped silently.
        if (null == temp || !temp.exists()) {
            return;
        }

        float scale = ChatImageUtils.calculateAdjustScale(path);
        // A scale of 0 from calculateAdjustScale means the image is not sent.
        if (scale == 0) {
            return;
        }

        String filePath = UploadConfig.getChatFileName(temp);
        // The message carries both the upload file name and the address it is served at once
        // uploaded under that name.
        String fileUrl = BusinessRequest.getImageAddress(filePath);

        final CustomMessageContent customMessageContent;
        if("images".equals(type)) {
            CTImageMessage imgMsg = CTImageMessage.obtain(filePath, fileUrl);
            // Image thumbnails are a 60dp square. Location thumbnails further down are 290 by 100
            // dp.
            imgMsg.setThumbnailWidth(dp2px(60));
            imgMsg.setThumbnailHeight(dp2px(60));
            customMessageContent = imgMsg;
        } else if("location".equals(type)) {
            LocationMessageBean location = (LocationMessageBean) typeData;
            CTLocationMessage locationMsg = CTLocationMessage.obtain(filePath, fileUrl,
                    location.getLatitude(),
                    location.getLongitude(),
                    location.getAddress(),
                    location.getPosition());
            locationMsg.setThumbnailWidth(dp2px(290));
            locationMsg.setThumbnailHeight(dp2px(100));
            customMessageContent = locationMsg;
        } else {
            customMessageContent = null;
        }

        // Keyboards are hidden on the calling thread before the work is posted.
        hideAllKeyboard();

        final String finalImagePath = path;
        // Resize the image off the main thread, then send the message
        GlobalThreadQueue.shareInstance().postToWork(new Runnable() {
            @Override
            public void run() {
                if("images".equals(type)) {
                    CTImageMessage message = (CTImageMessage) customMessageContent;
                    // adjustBitmap writes the rescaled image under the message's file name. An
                    // empty result means no message is sent.
                    String resultPath = ChatImageUtils.adjustBitmap(finalImagePath, message.getFilename(), scale);

                    if(TextUtils.isEmpty(resultPath)) return;

                    // ChatInputBar.super skips this class's sendContent override, so the finished
                    // message goes straight to InputBar from the worker thread.
                    ChatInputBar.super.sendContent(source, message, null);
                } else if("location".equals(type)) {
                    CTLocationMessage message = (CTLocationMessage) customMessageContent;
                    String resultPath = ChatImageUtils.adjustBitmap(finalImagePath, message.getFilename(), scale);

                    if(TextUtils.isEmpty(resultPath)) return;
                    ChatInputBar.super.sendContent(source, message, null);
                }
            }
        });
    }

    protected float dp2px(float dp){
        DisplayMetrics dis =  getContext().getResources().getDisplayMetrics();
        float densityDpi = dis.densityDpi;
        // This rounds densityDpi / 160 * dp. For example, at 480 dpi, 60dp gives 3 * 60 = 180.
        return Math.round(densityDpi/160*dp);
    }
}
