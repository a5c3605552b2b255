/*
 * Shows FriendInfoEntity conversation rows in a RecyclerView, and the page type given to the
 * constructor picks the row layout and whether rows can be swiped. Each MessageHolder keeps the
 * entity from its latest bind in mEntity and uses it for both taps: the row opens a private chat
 * with the entity's token and name, and the swipe menu's delete button passes the entity to
 * OnClickDeleteListener. The list starts empty and setDatas never stores null, so getItemCount can
 * read its size directly.
 */
package com.gartarex.outlander.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvilix.utls.TimeUtils;
import com.pelvilix.widget.SwipeMenuLayout;
import com.pelvilix.widget.UnReadCountTextView;
import com.gartarex.outlander.R;
import com.gartarex.outlander.activity.im.manager.ChatActivityManager;
import com.gartarex.outlander.common.ConstDefine;
import com.gartarex.outlander.entity.FriendInfoEntity;
import com.gartarex.outlander.im.utils.MessageCommonUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private int mTypePage;
    private LayoutInflater mInflater;

    /**
     * Never null: it starts empty, and setDatas replaces null input with an empty list.
     */
    private List<FriendInfoEntity> mDataList = new ArrayList<>();
    private OnClickDeleteListener mListener;

    public MessageAdapter(Context context, int typePage) {
        mContext = context;
        mTypePage = typePage;
        mInflater = LayoutInflater.from(mContext);

    }

    /**
     * Copies the list (null, as FriendInfoEntity.obtainConversation gives for no conversations,
     * empties it) but does not notify, so the caller must refresh the adapter itself.
     */
    public void setDatas(List<FriendInfoEntity> data) {
        mDataList = data == null ? new ArrayList<>() : new ArrayList(data);
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public List<FriendInfoEntity> getDatas() {
        return mDataList;
    }

    public void setOnClickDeleteListener(OnClickDeleteListener listener) {
        mListener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the same two layouts as DiscoverMessageAdapter, chosen by the same page-type test.
        if (mTypePage == ConstDefine.TYPE_PAGE_DISCOVER) {
            return new MessageHolder(mInflater.inflate(R.layout.item_discover_message, parent, false), mTypePage);
        } else {
            return new MessageHolder(mInflater.inflate(R.layout.item_conversation_message, parent, false), mTypePage);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((MessageHolder) holder).refreshData(mDataList.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public interface OnClickDeleteListener {
        void onClick(FriendInfoEntity entity);
    }

    private class MessageHolder extends RecyclerView.ViewHolder {

        private FrameLayout mLayoutMessage;
        private SwipeMenuLayout mMenuLayout;
        private ImageView mHead;
        private TextView mNickName;
        private TextView mTime;
        private TextView mContent;
        private TextView mLocation;
        private UnReadCountTextView mUnread;
        /**
         * Set on each bind. Taps use this stored entity instead of looking the row up again by
         * position.
         */
        FriendInfoEntity mEntity;

        MessageHolder(View itemView, int mTypePage) {
            super(itemView);
            mLayoutMessage = itemView.findViewById(R.id.layout_message);
            mMenuLayout = itemView.findViewById(R.id.swipe_menu_layout);
            mHead = itemView.findViewById(R.id.img_head);
            mNickName = itemView.findViewById(R.id.tv_nick_name);
            mTime = itemView.findViewById(R.id.tv_say_hello_time);
            mContent = itemView.findViewById(R.id.txt_content);
            mLocation = itemView.findViewById(R.id.tv_location);
            mUnread = itemView.findViewById(R.id.txt_unread_count);

            mMenuLayout.setSwipeEnable(mTypePage == ConstDefine.TYPE_PAGE_DISCOVER);

            MessageHolder holder = this;
            itemView.findViewById(R.id.layout_content).setOnClickListener(v -> {

                // A tap before any bind does nothing.
                if (holder.mEntity == null) {
                    return;
                }
                if (holder.mEntity != null) {
                        ChatActivityManager.startPrivateChat(holder.mEntity.getRongCloudToken(), holder.mEntity.getName());
                }
            });

            // The menu closes before the listener runs. The entity is passed as bound, with no
            // position recorded on it.
            itemView.findViewById(R.id.btn_delete).setOnClickListener(v -> {
                holder.mMenuLayout.smoothClose();
                if (mListener != null && holder.mEntity != null) {
                    mListener.onClick(holder.mEntity);
                }
            });

        }

        void refreshData(FriendInfoEntity entity) {
            mEntity = entity;
            mLayoutMessage.setVisibility(View.VISIBLE);
            // Visibility is reset on every bind, because holders are reused between rows.
            mContent.setVisibility(View.VISIBLE);
            // Runs on every bind, with the constructor's rule: swipe only on page 101.
            mMenuLayout.setSwipeEnable(mTypePage == ConstDefine.TYPE_PAGE_DISCOVER);
            mNickName.setText(entity.getName());
            mTime.setText(TimeUtils.formatChatTime(mEntity.getReceivedTime()));
            // The last message is set through MessageCommonUtils.setTextViewEmoji, not through
            // setText.
            MessageCommonUtils.setTextViewEmoji(mEntity.getLastChatMessage(), mContent);
            // The unread badge shows only for a positive count. For example, 3 shows "3", while 0
            // hides the badge so a reused view does not show the previous row's count.
            if (mEntity.getUnreadMessageCount() > 0) {
                mUnread.setVisibility(View.VISIBLE);
                mUnread.setText(String.valueOf(mEntity.getUnreadMessageCount()));
            } else {
                mUnread.setVisibility(View.GONE);
            }
            // The same head icon is shown as the placeholder while the avatar loads and on error.
            Glide.with(mContext).load(mEntity.getPicUrl()).error(R.mipmap.home_headicon).dontAnimate().placeholder(R.mipmap.home_headicon).into(mHead);
        }
    }
}
