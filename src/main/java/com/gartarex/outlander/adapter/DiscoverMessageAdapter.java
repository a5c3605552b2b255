/*
 * Shows DiscoverFriendEntity rows in a RecyclerView, and the page type given to the constructor
 * picks the row layout and whether rows can be swiped. setDatas copies the list and redraws. Each
 * MessageHolder binds one entity through refreshData and handles three taps: the row opens a
 * friend page or a private chat, the add-friend button sends an add-friend request, and the swipe
 * menu's delete button passes the entity to OnClickDeleteListener. The adapter and its holders
 * share mDataList: holders read it by current index and remove from it after a failed request,
 * always on the main thread and followed by a notify call.
 */
package com.gartarex.outlander.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvilix.ActivityManager;
import com.pelvilix.net.HttpCallbackEmptyImplements;
import com.pelvilix.net.MSHttpRequest;
import com.pelvilix.net.MSHttpResponseHandler;
import com.pelvilix.thread.GlobalThreadQueue;
import com.pelvilix.utls.StringUtils;
import com.pelvilix.utls.TimeUtils;
import com.pelvilix.widget.SwipeMenuLayout;
import com.pelvilix.widget.UnReadCountTextView;
import com.gartarex.outlander.R;
import com.gartarex.outlander.activity.im.event.DiscoverEvent;
import com.gartarex.outlander.activity.im.manager.ChatActivityManager;
import com.gartarex.outlander.common.ConstDefine;
import com.gartarex.outlander.entity.DiscoverFriendEntity;
import com.gartarex.outlander.http.BusinessRequestFactory;
import com.gartarex.outlander.im.IMManager;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DiscoverMessageAdapter extends RecyclerView.Adapter {

    private Context mContext;

    /**
     * Compared with ConstDefine.TYPE_PAGE_DISCOVER to pick the row layout, turn swiping on or off,
     * and decide whether a row tap opens a friend page or a chat.
     */
    private int mTypePage;

    private LayoutInflater mInflater;

    /**
     * Null until setDatas runs, and getItemCount then reports 0 rows. Holders read this same list,
     * and the add-friend failure path removes from it.
     */
    private List<DiscoverFriendEntity> mDataList;

    private OnClickDeleteListener mListener;

    public DiscoverMessageAdapter(Context context, int typePage) {
        mContext = context;
        mTypePage = typePage;
        mInflater = LayoutInflater.from(mContext);

    }

    /**
     * Copies the given list, so later changes the caller makes to its own list do not reach the
     * adapter, then redraws every row. A null argument makes the ArrayList constructor throw.
     */
    public void setDatas(List<DiscoverFriendEntity> data) {
        mDataList = new ArrayList(data);
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own copy, so a row removed after a failed add-friend request is also
     * gone from the returned list.
     */
    public List<DiscoverFriendEntity> getDatas() {
        return mDataList;
    }

    public void setOnClickDeleteListener(OnClickDeleteListener listener) {
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mTypePage == ConstDefine.TYPE_PAGE_DISCOVER) {
            return new MessageHolder(mInflater.inflate(R.layout.item_discover_message, parent, false), mTypePage);
        } else {
            return new MessageHolder(mInflater.inflate(R.layout.item_conversation_message, parent, false), mTypePage);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((MessageHolder) holder).refreshData(position, mDataList.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    /**
     * The entity passed in has mPosition set to the row's index at the moment of the tap, so the
     * listener can remove it by index.
     */
    public interface OnClickDeleteListener {
        void onClick(DiscoverFriendEntity entity);
    }

    /**
     * Keeps the entity from the latest bind. Rows below a removed one are moved, not
     * bound again, so the click handlers take the row's current index when the tap happens.
     */
    private class MessageHolder extends RecyclerView.ViewHolder {

        private FrameLayout mLayoutMessage;
        private SwipeMenuLayout mMenuLayout;
        private ImageView mHead;
        private TextView mNickName;
        private TextView mTime;
        private TextView mContent;
        private TextView mLocation;
        private UnReadCountTextView mUnread;
        private TextView mAddFriend;
        private TextView mAddStatus;
        DiscoverFriendEntity mEntity;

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
            mAddFriend = itemView.findViewById(R.id.tv_add_friend);
            mAddStatus = itemView.findViewById(R.id.tv_add_status);

            // Swipe-to-delete works only on the discover page. Other page types show the same row
            // without the menu.
            mMenuLayout.setSwipeEnable(mTypePage == ConstDefine.TYPE_PAGE_DISCOVER);

            MessageHolder holder = this;
            itemView.findViewById(R.id.layout_content).setOnClickListener(v -> {

                DiscoverFriendEntity discoverFriendEntity = null;
                // The row is looked up again by its current index. An empty list makes the tap a
                // no-op.
                if (mDataList.size() > 0) {
                    discoverFriendEntity = mDataList.get(holder.getAdapterPosition());
                }
                if (discoverFriendEntity == null) {
                    return;
                }
                // The source tag follows isDislike: 0 gives discover_list_fragment, 1 gives
                // discover_list_fragment_agree, and any other value gives
                // discover_list_fragment_dislike. The whole entity also goes along as
                // DISCOVER_ITEM_DATA.
                if (mTypePage == ConstDefine.TYPE_PAGE_DISCOVER) {
                    String sourceTag;
                    if (discoverFriendEntity.isDislike() == 0) {
                        sourceTag = "discover_list_fragment";
                    } else if (discoverFriendEntity.isDislike() == 1) {
                        sourceTag = "discover_list_fragment_agree";
                    } else {
                        sourceTag = "discover_list_fragment_dislike";
                    }

                    Intent intent = new Intent();
                    intent.putExtra("page_from_source", sourceTag);
                    // getFromUserId must be a decimal integer string, or parseInt throws inside
                    // the click handler.
                    intent.putExtra("friend_list_id", Integer.parseInt(discoverFriendEntity.getFromUserId()));
                    intent.putExtra("DISCOVER_ITEM_DATA", discoverFriendEntity);
                    ActivityManager.getActivityManager().startWithAction(".activity.FriendPage", intent);
                } else {
                    // On other page types the tap opens a chat only when the entity has a token.
                    // Otherwise the tap does nothing.
                    if (!StringUtils.isNull(discoverFriendEntity.getRongCloudToken())) {
                        ChatActivityManager.startPrivateChat(discoverFriendEntity.getRongCloudToken(),
                                discoverFriendEntity.getName());
                    }
                }
            });
            mAddFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // refreshData hides this button unless isDislike is 0. A non-zero value here
                    // means the entity changed after the last bind, for example after a successful
                    // request below, so a second tap opens the friend page and sends no new
                    // request.
                    if (mEntity.isDislike() != 0) {
                        Intent intent = new Intent();
                        intent.putExtra("page_from_source", "discover_list_fragment_dislike");
                        intent.putExtra("friend_list_id", Integer.parseInt(mEntity.getFromUserId()));
                        ActivityManager.getActivityManager().startWithAction(".activity.FriendPage", intent);
                        return;
                    }
                    // The reply acts on the tapped entity: scrolling may bind this holder to another
                    // row before it comes.
                    DiscoverFriendEntity entity = mEntity;
                    BusinessRequestFactory.addFriend(Integer.parseInt(mEntity.getFromUserId()))
                            .setCallback(new HttpCallbackEmptyImplements() {
                                @Override
                                public void onSuccess(MSHttpRequest request, MSHttpResponseHandler.ParseResult data) {
                                    // Marks the entity as added. The adapter is not notified here,
                                    // so the row keeps its add button until it is bound again.
                                    entity.setDislike(1);
                                    IMManager.shareInstance().updateDiscoverFriend(entity);
                                    EventBus.getDefault().postSticky(new DiscoverEvent(DiscoverEvent.WHAT_RECEIVE_UPDATE));
                                    ChatActivityManager.startPrivateChat(entity.getRongCloudToken(), entity.getName());
                                }

                                @Override
                                public void onFailure(MSHttpRequest request, MSHttpResponseHandler.ParseResult data) {
                                    // Only failure code "-1" has a visible effect: the row is
                                    // removed and a toast is shown. Any other failure is ignored.
                                    if (data.code != null && data.code.equals("-1")) {
                                        Log.i("addFriend", "onFailure: " + data.code);
                                        // Removing the row and showing the toast are posted to the
                                        // main thread, because the adapter's list and its notify
                                        // calls are used from there.
                                        GlobalThreadQueue.shareInstance().postToMain(new Runnable() {
                                            @Override
                                            public void run() {
                                                    // indexOf finds the entity by equals, so the row is
                                                    // found wherever it has moved. If it is already
                                                    // gone, the index is -1 and nothing is removed.
                                                    int index = mDataList == null ? -1 : mDataList.indexOf(entity);
                                                    if (index >= 0) {
                                                        mDataList.remove(index);
                                                        notifyItemRemoved(index);
                                                    }
                                                // The toast shows the server's message even when the
                                                // row was no longer in the list.
                                                Toast.makeText(mContext, "提示:" + data.msg, Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            })
                            .execute();
                }
            });

            // Closes the swipe menu first, so a recycled row does not stay open, and then reports
            // the delete.
            itemView.findViewById(R.id.btn_delete).setOnClickListener(v -> {
                holder.mMenuLayout.smoothClose();
                if (mListener != null && holder.mEntity != null) {
                    holder.mEntity.mPosition = holder.getAdapterPosition();
                    mListener.onClick(holder.mEntity);
                }
            });

        }

        /**
         * Stores the bind position on the entity; the delete tap sets it to the row's current
         * index.
         */
        void refreshData(int position, DiscoverFriendEntity entity) {

            // isDislike decides what the row shows. With 0 the add button is visible and the
            // status is hidden. With 1 the status shows chat_006, and with any other value it
            // shows chat_005.
            mEntity = entity;
            mEntity.mPosition = position;
            mLayoutMessage.setVisibility(View.VISIBLE);
            mNickName.setText(mEntity.getName());
            mTime.setText(TimeUtils.formatChatTime(mEntity.getTime()));
            mContent.setText(mEntity.getSayHi());
            mAddFriend.setVisibility(mEntity.isDislike() == 0 ? View.VISIBLE : View.GONE);
            mAddStatus.setVisibility(mEntity.isDislike() == 0 ? View.GONE : View.VISIBLE);
            mAddStatus.setText(mContext.getResources().getString(mEntity.isDislike() == 1 ?
                    R.string.chat_006 : R.string.chat_005));
            mLocation.setText(mEntity.getBusinessDistrict());
            // Shows home_headicon while the avatar loads and also when loading fails.
            Glide.with(mContext).load(mEntity.getPicUrl()).error(R.mipmap.home_headicon).placeholder(R.mipmap.home_headicon).dontAnimate().into(mHead);
        }
    }
}
