/*
 * Shows a small option menu with an arrow above a chat message cell and acts on the chosen item.
 * showPopupWindow remembers the cell in mMessageCell, shows the retry item only for sent messages,
 * measures the content, and places the popup and its arrow around the touch x. onClick takes the
 * remembered cell and dismisses the popup, whose dismiss listener clears mMessageCell. It then
 * copies text messages to the clipboard, or posts a MessageCellEvent on EventBus with code 1 for
 * retry or 3 for delete.
 */
package com.gartarex.outlander.activity.im.popupwindow;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.pelvilix.utls.Dimension;
import com.gartarex.outlander.R;
import com.gartarex.outlander.activity.im.cell.base.MessageCell;
import com.gartarex.outlander.im.message.CTTextMessage;

import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import org.greenrobot.eventbus.EventBus;

public class ChatContentPopupWindow extends PopupWindow implements View.OnClickListener {

    /**
     * Screen size is read once in the constructor; the width keeps the popup from running past the
     * right edge.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    private Context mContext;
    private ClipboardManager mManager;
    /**
     * The cell the popup is showing for. It is set by showPopupWindow and cleared on dismiss, and
     * onClick ignores taps while it is null.
     */
    private MessageCell mMessageCell;
    private View mContentView;
    private ImageView mImgArrow;

    public ChatContentPopupWindow(Context context) {
        mContext = context;

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mScreenWidth = wm.getDefaultDisplay().getWidth();
        mScreenHeight = wm.getDefaultDisplay().getHeight();

        mManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        mContentView = View.inflate(context, R.layout.popupwindow_chat_content_option, null);
        mImgArrow = mContentView.findViewById(R.id.img_arrow);
        mContentView.findViewById(R.id.txt_copy).setOnClickListener(this);
        mContentView.findViewById(R.id.txt_forward).setOnClickListener(this);
        mContentView.findViewById(R.id.txt_retry).setOnClickListener(this);
        mContentView.findViewById(R.id.txt_delete).setOnClickListener(this);
        mContentView.findViewById(R.id.txt_more).setOnClickListener(this);

        setContentView(mContentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable popup with a non-null background can take the back key and close when the
        // user touches outside it.
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Drops the cell reference so a late click after dismissal does nothing and the
                // popup no longer holds the cell.
                mMessageCell = null;
            }
        });
    }

    /**
     * The popup is drawn above y with its arrow pointing at x, both in window coordinates, because
     * showAtLocation uses TOP|LEFT gravity. The cell also serves as the anchor whose window the
     * popup attaches to.
     */
    public void showPopupWindow(@NonNull MessageCell cell,int x,int y){
        mMessageCell = cell;

        Message message = cell.getMessage();
        if(message == null){
            return;
        }
        // 根据消息方向判断显示内容
        if(message.getMessageDirection() == Message.MessageDirection.SEND){
            // GONE rather than INVISIBLE, so a hidden retry item takes no width and the popup
            // shrinks for received messages.
            mContentView.findViewById(R.id.txt_retry).setVisibility(View.VISIBLE);
        }else{
            mContentView.findViewById(R.id.txt_retry).setVisibility(View.GONE);
        }

        // The popup is not laid out before it shows, and the retry option may have changed its
        // width, so it is measured on every show, up to 1000px each way, to know its size.
        measure();

        int w = mContentView.getMeasuredWidth();
        int popupX;
        // The popup's bottom edge sits dip2px(5) above y. For example, with y=800, a measured
        // height of 120 and dip2px(5) giving 10, popupY is 670.
        int popupY = y - mContentView.getMeasuredHeight() - Dimension.dip2px(5);

        int arrowLeftMargin;
        // Example with screen width 1080 and popup width 400: x=100 pins the popup to 0 and puts
        // the arrow at 100 minus half its width; x=1000 pins popupX to 680 and the arrow margin to
        // 320 minus half its width; x=500 centres the popup at 300 with the arrow in the middle at
        // 200.
        if(x < w/2){
            popupX = 0;
            arrowLeftMargin = x - mImgArrow.getMeasuredWidth() / 2;
        }else if(x > mScreenWidth - w/2){
            popupX = mScreenWidth - w;
            arrowLeftMargin = x - popupX - mImgArrow.getMeasuredWidth() / 2;
        }else{
            popupX = x - w /2;
            arrowLeftMargin = w/2 - mImgArrow.getMeasuredWidth() / 2;
        }
        // The arrow's parent must be a LinearLayout for this cast to work. Setting the params
        // again makes the new margin take effect on the next layout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mImgArrow.getLayoutParams();
        layoutParams.leftMargin = arrowLeftMargin;
        mImgArrow.setLayoutParams(layoutParams);

        showAtLocation(cell, Gravity.TOP|Gravity.LEFT,popupX,popupY);
    }

    private void measure() {
        int w = View.MeasureSpec.makeMeasureSpec(1000,View.MeasureSpec.AT_MOST);
        int h = View.MeasureSpec.makeMeasureSpec(1000,View.MeasureSpec.AT_MOST);
        mContentView.measure(w,h);
    }

    @Override
    public void onClick(View v) {
        if(mMessageCell == null){
            return;
        }
        // The cell is copied to a local before dismiss(), because the dismiss listener sets
        // mMessageCell to null.
        MessageCell cell = mMessageCell;
        Message message = cell.getMessage();

        dismiss();

        switch(v.getId()){
            case R.id.txt_retry:
                // The receiver of MessageCellEvent decides what the codes mean; this class sends 1
                // for retry and 3 for delete.
                EventBus.getDefault().post(new MessageCell.MessageCellEvent(1,cell));
                break;
            case R.id.txt_copy:
                if (message.getContent() instanceof TextMessage) {
                    // Only text messages can be copied (chat text by the text it shows). Other
                    // content types close the popup without changing the clipboard.
                    ClipData clipData = ClipData.newPlainText("simple_text",
                            ((TextMessage) message.getContent()).getContent());
                    mManager.setPrimaryClip(clipData);
                } else if (message.getContent() instanceof CTTextMessage) {
                    mManager.setPrimaryClip(ClipData.newPlainText("simple_text",
                            ((CTTextMessage) message.getContent()).MessageContent2String()));
                }
                break;
            case R.id.txt_delete:
                EventBus.getDefault().post(new MessageCell.MessageCellEvent(3, cell));
                break;
        }
    }
}
