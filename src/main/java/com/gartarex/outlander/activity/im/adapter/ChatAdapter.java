package com.gartarex.outlander.activity.im.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.pelvilix.audio.AudioPlayManager;
import com.pelvilix.utls.TimeUtils;
import com.gartarex.outlander.activity.im.cell.base.MessageCell;
import com.gartarex.outlander.activity.im.event.UploadProgressEvent;
import com.gartarex.outlander.activity.im.factory.MessageCellFactory;
import com.orhanobut.logger.Logger;

import io.rong.imlib.model.Message;
import io.rong.message.InformationNotificationMessage;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Keeps the message list and maps visible cells by message hashCode, so upload progress events can
 * reach the cell showing that message.
 */
public class ChatAdapter extends RecyclerView.Adapter<MessageCellHolder> {
    // 聊天信息
    private List<Message> mMessages = new ArrayList<>();
    private SparseArray<MessageCell> mDisplayCells = new SparseArray<>();
    private Context mContext;

    private MessageCellFactory mMessageCellFactory;
    private RecyclerView.LayoutParams mLp;

    /**
     * Registers with EventBus, so every instance must later call onDestroy to unregister.
     */
    ChatAdapter(Context context) {
        EventBus.getDefault().register(this);
        mContext = context;
        mMessageCellFactory = MessageCellFactory.getMessageCellFactory();
    }

    /**
     * 增加多个消息
     */
    public void addAllMessage(int index, List<Message> messages){
        if(messages == null || messages.isEmpty()){
            return;
        }

        // Index -1 appends. Any other index inserts there, for example 0 to put older history on
        // top. An out-of-range index throws.
        if(index == -1) mMessages.addAll(messages);
        else mMessages.addAll(index, messages);
        // A full refresh is used because each row's time label depends on the row before it.
        notifyDataSetChanged();
    }

    public void addMessage(Message message){
        if(message != null){
            mMessages.add(message);
            notifyDataSetChanged();
        }
    }

    /**
     * An out-of-range index returns false instead of throwing.
     */
    public boolean removeMessage(int index){
        if(index >= 0 && index < mMessages.size()){
            mMessages.remove(index);
            notifyDataSetChanged();
            return true;
        }else{
            return false;
        }
    }

    public void clearMessage(){
        mMessages.clear();
        notifyDataSetChanged();
    }

    @Override
    public MessageCellHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MessageCell cell = mMessageCellFactory.createMessageCell(parent.getContext(), viewType);
        if (parent instanceof RecyclerView) {
            // Params are only rebuilt when the parent is a RecyclerView. Otherwise the last ones
            // are reused, or none are set.
            mLp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        }

        // An unrecognised view type falls back to a received-direction cell.
        if (cell == null) {
            // 无法识别的类型，按收到的消息创建
            cell = mMessageCellFactory.createMessageCell(parent.getContext(), 2, null);
        }

        if (mLp != null) {
            cell.setLayoutParams(mLp);
        }

        return new MessageCellHolder(cell);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onBindViewHolder(MessageCellHolder holder, int position) {
        // Binding is skipped once the hosting activity is destroyed, so cells start no image loads
        // against it.
        if (mContext instanceof Activity && ((Activity) mContext).isDestroyed()) {
            return;
        }

        Message message = mMessages.get(position);

        // 一般会话都是这样，但是 system 却不是这样
        MessageCell messageCell = holder.getMessageCell();
        // A later bind of the same message overwrites its entry with the new cell.
        mDisplayCells.put(message.hashCode(), messageCell);

        messageCell.setPosition(position);
        messageCell.setMessage(message, mMessages);
        if (position != 0) {
            // 展示居中的时间
            Message lastMessage = mMessages.get(position - 1);
            // A centred time shows only when the gap exceeds 1000*60*5 = 300000 ms. For example,
            // 10:00:00 then 10:04:59 shows none, and 10:05:01 shows one. A message with sentTime 0
            // never shows one.
            if(message.getSentTime() != 0 &&
                    message.getSentTime() - lastMessage.getSentTime() > 1000*60*5){
                messageCell.setTime(TimeUtils.formatSimplTime(message.getSentTime()));
            }else{
                messageCell.setTime(null);
            }
        }else{
            // 第一条显示时间，没有发送时间时隐藏
            if(message.getSentTime() == 0) messageCell.setTime(null);
            else{
                messageCell.setTime(TimeUtils.formatSimplTime(message.getSentTime()));
            }
        }
    }

    @Override
    public int getItemCount() {
        return mMessages == null ? 0 : mMessages.size();
    }

    @Override
    public long getItemId(int position) {
        return mMessages.get(position).getMessageId();
    }

    @Override
    public int getItemViewType(int position) {
        Message message = mMessages.get(position);

        // A null message or null content gets the received-direction type with no content class.
        if(message != null && message.getContent() != null){
            return mMessageCellFactory.getCellType(getMessageDirection(message), message.getContent().getClass());
        }else{
            return mMessageCellFactory.getCellType(2, null);
        }
    }

    @Override
    public void onViewRecycled(MessageCellHolder holder) {
        // 缓存以消息的 hashCode 为键，按 cell 查找后移除
        int index = mDisplayCells.indexOfValue(holder.getMessageCell());
        if (index >= 0) {
            mDisplayCells.removeAt(index);
        }
    }

    public List<Message> getMessages(){
        return mMessages;
    }

    /**
     * Must be called by the owner, both to unregister from EventBus and to stop any audio playing.
     */
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        AudioPlayManager.getInstance().stopPlay();
    }

    // 0：居中，1：发送，2：接收
    private int getMessageDirection(Message message){
        // Information notifications are centred whatever their direction, and an unknown direction
        // is treated as sent.
        if(message.getContent() instanceof InformationNotificationMessage)
            return 0;

        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            return 1;
        }else if(message.getMessageDirection() == Message.MessageDirection.RECEIVE) {
            return 2;
        }else{
            // 非法情况
            return 1;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadProgressEvent(UploadProgressEvent event) {
        boolean is_message = event.objArg instanceof Message;
        // The event's objArg must hash like the bound message. If no cell is displayed for it, the
        // event is dropped.
        MessageCell messageCell = mDisplayCells.get(event.objArg.hashCode());
        if(messageCell == null) return;

        switch (event.what) {
            case UploadProgressEvent.WHAT_PROGRESS: {
                Logger.i("ChatAdapter:上传进度："+event.intArg);
                // intArg is a percentage: for example, 45 becomes 0.45 on the cell's 0 to 1 scale.
                messageCell.setProgress(event.intArg/100.f);
                break;
            }
            case UploadProgressEvent.WHAT_SUCCESS:{
                // A progress of 1 marks completion, which hides the progress ring in image cells.
                messageCell.setProgress(1);
                break;
            }
            default:
                break;
        }
    }
}
