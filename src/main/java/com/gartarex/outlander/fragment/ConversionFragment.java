/*
 * Shows the IM conversation list in a vertical RecyclerView. initView sets up the adapter and
 * requests the list from IMManager. The result arrives through a callback, is converted with
 * FriendInfoEntity.obtainConversation and is handed to the adapter. The list is requested again
 * whenever a ChatUpdateEvent reports a new message, a read receipt or an accepted friend request,
 * for as long as the view exists and the fragment is registered.
 */
package com.gartarex.outlander.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.gartarex.outlander.R;
import com.gartarex.outlander.activity.im.event.ChatUpdateEvent;
import com.gartarex.outlander.adapter.MessageAdapter;
import com.gartarex.outlander.common.ConstDefine;
import com.gartarex.outlander.entity.FriendInfoEntity;
import com.gartarex.outlander.im.IMManager;
import com.gartarex.outlander.utils.ResultCallback;
import com.orhanobut.logger.Logger;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConversionFragment extends Fragment implements View.OnClickListener {

    public static final String BUNDLE_TITLE = "title";

    private Unbinder binder;
    private MessageAdapter mAdapter;

    @BindView(R.id.rv_chat_listView)
    RecyclerView mRecyclerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_conversation_layout, null);
        binder = ButterKnife.bind(this, contentView);
        EventBus.getDefault().register(this);
        initView();
        return contentView;
    }

    private void initView() {
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mAdapter = new MessageAdapter(getContext(), ConstDefine.TYPE_PAGE_CONVERSATION);
        // A cache size of 0 keeps no off-screen rows in the view cache, so returning rows are
        // bound again from the adapter.
        mRecyclerView.setItemViewCacheSize(0);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        refreshConversationList();
    }

    private void refreshConversationList() {
        IMManager.shareInstance().getConversationList(new ResultCallback<List<Conversation>, RongIMClient.ErrorCode>() {

            @Override
            public void onSuccess(@Nullable List<Conversation> conversations) {
                // A null result leaves the current rows as they are; any non-null list, even an
                // empty one, is passed to setDatas.
                if (conversations != null) {
                    mAdapter.setDatas(FriendInfoEntity.obtainConversation(conversations));
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(@Nullable RongIMClient.ErrorCode error) {
                Logger.i("onFailure:" + error.getMessage());
            }
        });
    }

    /**
     * Because the subscription is sticky, a matching event posted before registration also
     * triggers a refresh when the fragment registers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onReceiveConversationEvent(ChatUpdateEvent event) {
        if (event.what == ChatUpdateEvent.RECEIVE_CONVERSATION_MESSAGE || event.what == ChatUpdateEvent.RECEIVE_CONVERSATION_MESSAGE_READ || event.what == ChatUpdateEvent.RECEIVE_NEW_FRIEND_AGREE) refreshConversationList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onReceiveFriendAgreeEvent(ChatUpdateEvent event) {
        int what = event.what;
    }

    public static ConversionFragment newInstance(String pageTitle) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_TITLE, pageTitle);
        ConversionFragment conversionFragment = new ConversionFragment();
        conversionFragment.setArguments(bundle);
        return conversionFragment;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the register in onCreateView, so each created view has exactly one registration.
        EventBus.getDefault().unregister(this);
        if (binder != null) binder.unbind();
    }
}
