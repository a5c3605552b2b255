/*
 * The private one-to-one chat screen, built on BaseChatFragment. It inflates a layout holding a
 * pull-to-refresh message list and hands the list, the input bar, a PrivateChatAdapter and the
 * PRIVATE conversation type to the base class. It then loads history in initData. Pull-to-refresh
 * asks for messages older than the first one shown. Sent messages are tallied per service type in
 * mChatCounts, which onDestroy passes to saveChatCount. Events received through greenrobot
 * EventBus close the screen or clear the list when they name mTargetId.
 */
package com.gartarex.outlander.activity.im.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.pelvilix.ActivityManager;
import com.gartarex.outlander.R;
import com.gartarex.outlander.activity.im.adapter.ChatAdapter;
import com.gartarex.outlander.activity.im.adapter.PrivateChatAdapter;
import com.gartarex.outlander.entity.FriendInfoEntity;
import com.gartarex.outlander.im.IMManager;
import com.gartarex.outlander.im.input.InputBar;
import com.gartarex.outlander.im.utils.MessageCommonUtils;
import com.gartarex.outlander.manager.UserInfoManager;
import com.gartarex.outlander.session.Session;
import com.gartarex.outlander.session.User;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 私聊 Fragment
 */
public class PrivateChatFragment extends BaseChatFragment {

    protected RecyclerView mListView;
    protected SwipeRefreshLayout mRefreshLayout;

    private ChatAdapter mChatAdapter;

    private FriendInfoEntity mTargetUser;

    /**
     * Number of messages sent from this screen, keyed by the type from
     * MessageCommonUtils.messageToServiceType. onSendMessage fills it, and it is saved once in
     * onDestroy.
     */
    private HashMap<Integer, Integer> mChatCounts = new HashMap<>();

    @Override
    protected View initView() {
        View rootView = View.inflate(getContext(), R.layout.fragment_private_chat, null);
        mRefreshLayout = rootView.findViewById(R.id.refreshLayout);
        mListView = rootView.findViewById(R.id.listView);
        // A vertical, non-reversed layout.
        mListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        return rootView;
    }

    @NonNull
    @Override
    protected InputBar getInputBar() {
        // This looks the bar up in mRootView, not in the view built by initView, so it only works
        // once the base class has set mRootView.
        return mRootView.findViewById(R.id.layout_input);
    }

    @Override
    protected RecyclerView getMessageListView() {
        return mListView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void initData() {
        super.initData();

        // The partner's name and picture for received messages come from the local friend record.
        mTargetUser = IMManager.shareInstance().getConversationByToken(mTargetId);
        mChatAdapter = new PrivateChatAdapter(mActivity);
        mListView.setAdapter(mChatAdapter);
        // This passes -1 as the anchor id, unlike pull-to-refresh, which passes the id of the
        // first held message.
        getHistoryMessages(-1);
    }

    @Override
    protected void setListener() {
        super.setListener();
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With an empty list there is no anchor id, so nothing is requested.
                if(mChatAdapter.getMessages().size() > 0) {
                    getHistoryMessages(mChatAdapter.getMessages().get(0).getMessageId());
                }

                // The spinner is stopped at once, whether or not a load was started.
                mRefreshLayout.setRefreshing(false);
            }
        });

        // Touching the list hides whichever keyboard is open. Returning false lets the list still
        // receive the touch and scroll.
        mListView.setOnTouchListener((v, event) -> {
            if(mActivity.isCustomSoftKeyboardShown() || mActivity.isSystemKeyboardShown()) {
                mActivity.hideAllKeyboard();
            }
            return false;
        });
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    @Override
    protected void replaceUserInfo(Message message) {
        MessageContent content = message.getContent();
        if(content == null) return;

        User me = Session.getSession().getUser();

        io.rong.imlib.model.UserInfo msgSendUserInfo = content.getUserInfo();
        // A message with no sender info gets a placeholder with id "-1", attached to the content
        // so the fields set below are kept on the message.
        if (msgSendUserInfo == null) {
            msgSendUserInfo = new io.rong.imlib.model.UserInfo("-1", "", null);
            message.getContent().setUserInfo(msgSendUserInfo);
        }

        // Sent messages always show the logged-in user. Received ones are filled only when the
        // friend record exists and has a picture URL; otherwise the sender info is left as it was.
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            msgSendUserInfo.setName(me.getName());
            msgSendUserInfo.setPortraitUri(Uri.parse(me.getPicUrl()));
        } else if(null != mTargetUser && null != mTargetUser.getPicUrl()){
            msgSendUserInfo.setName(mTargetUser.getName());
            msgSendUserInfo.setPortraitUri(Uri.parse(mTargetUser.getPicUrl()));
        }
    }

    @Override
    protected void onDeleteMessage() {
    }

    @Override
    public void onDestroy() {
        // The counts are saved before super.onDestroy, then the adapter is released.
        saveChatCount(mChatCounts, 1);
        super.onDestroy();
        if(mChatAdapter != null) {
            mChatAdapter.onDestroy();
        }
    }

    /**
     * Closes the chat (what == 7) or clears its messages (what == 8)
     * when the event targets this conversation.
     *
     * @param event 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void friendEvent(UserInfoManager.UserInfoEvent event) {
        // objArg is expected to be the target id String. Because equals is called on mTargetId, a
        // null objArg simply does not match.
        if (event.what == UserInfoManager.UserInfoEvent.EVENT_ACCEPT_FRIEND_DELETE) {
            String targetId = (String) event.objArg;
            if (mTargetId.equals(targetId)) {
                getActivity().finish();
            }
        } else if(event.what == UserInfoManager.UserInfoEvent.EVENT_CLEAR_FRIEND_MESSAGE) {
            String targetId = (String) event.objArg;
            if (mTargetId.equals(targetId)) {
                mChatAdapter.clearMessage();
            }
        }
    }

    @Override
    protected Conversation.ConversationType getConversationType() {
        return Conversation.ConversationType.PRIVATE;
    }

    @NonNull
    @Override
    protected ChatAdapter getChatAdapter() {
        return mChatAdapter;
    }

    @Override
    public void onSendContent(InputBar source, Object o, @Nullable Map<String, Object> map) {
        super.onSendContent(source, o, map);

        boolean isTextMessage = o instanceof String;
    }

    @Override
    public void onSendMessage(Message message, IMManager.MessageStatus msgStatus, RongIMClient.ErrorCode errorCode) {
        super.onSendMessage(message, msgStatus, errorCode);

        int type = MessageCommonUtils.messageToServiceType(message);
        // On the first send of a type, get returns null, so count starts at 0 and 1 is stored; the
        // next send of that type stores 2.
        int count = mChatCounts.get(type) == null ? 0 : mChatCounts.get(type);
        mChatCounts.put(type, ++count);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.chat_private_detail, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_chat_detail) {
            Intent intent = new Intent();
            intent.putExtra("intent_key_user_id", mTargetId);
            // Opens the chat-details screen by action name and passes the partner's id under
            // "intent_key_user_id".
            ActivityManager.getActivityManager().startWithAction(".activity.information.ChatDetails", intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
