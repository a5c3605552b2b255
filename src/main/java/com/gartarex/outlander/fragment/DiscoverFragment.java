/*
 * Shows the discover-friend entries held by IMManager in a vertical RecyclerView and keeps them
 * current. onCreateView inflates the layout, binds the view fields through ButterKnife, registers
 * with EventBus and then fills the list; onDestroyView undoes both. An insert or update
 * DiscoverEvent reloads the whole list from IMManager, while the adapter's delete callback removes
 * one row locally and then deletes that entry in IMManager.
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
import com.gartarex.outlander.activity.im.event.DiscoverEvent;
import com.gartarex.outlander.adapter.DiscoverMessageAdapter;
import com.gartarex.outlander.common.ConstDefine;
import com.gartarex.outlander.entity.DiscoverFriendEntity;
import com.gartarex.outlander.im.IMManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DiscoverFragment extends Fragment {
    /**
     * Key under which newInstance stores the title argument; nothing in this class reads it back.
     */
    public static final String BUNDLE_TITLE = "DiscoverFragment";

    @BindView(R.id.rv_discover_listView)
    RecyclerView mRecyclerView;
    private Unbinder binder;

    private DiscoverMessageAdapter mAdapter;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_discover_layout, null);
        binder = ButterKnife.bind(this, contentView);
        // Registration is paired with the unregister in onDestroyView, so each created view
        // registers exactly once; EventBus rejects a second registration of the same subscriber.
        EventBus.getDefault().register(this);

        initData();
        return contentView;
    }

    private void initData() {
        List<DiscoverFriendEntity> discoverFriendEntities = IMManager.shareInstance().findAllDiscoverFriend();

        //关闭Item修改动画
        SimpleItemAnimator animator = (SimpleItemAnimator) mRecyclerView.getItemAnimator();
        // The cast relies on the RecyclerView's default animator being a SimpleItemAnimator; with
        // change animations off, rows refreshed by setDatas are redrawn in place instead of
        // cross-faded.
        animator.setSupportsChangeAnimations(false);

        mAdapter = new DiscoverMessageAdapter(getContext(), ConstDefine.TYPE_PAGE_DISCOVER);
        // With a cache size of zero, rows scrolled off screen are not kept bound, so every row
        // coming back is bound again by the adapter.
        mRecyclerView.setItemViewCacheSize(0);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setDatas(discoverFriendEntities);

        mAdapter.setOnClickDeleteListener(info -> {
            // The row is removed from the adapter's list before notifyItemRemoved, so the count
            // the adapter reports already matches the removal; the IMManager delete follows once
            // the screen is updated.
            mAdapter.getDatas().remove(info.mPosition);
            mAdapter.notifyItemRemoved(info.mPosition);
            IMManager.shareInstance().deleteDiscoverFriend(info);
        });
    }

    public static DiscoverFragment newInstance(String title) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_TITLE, title);

        DiscoverFragment fragment = new DiscoverFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatUpdateEvent(DiscoverEvent event) {
        if (DiscoverEvent.WHAT_RECEIVE_INSERT == event.what || DiscoverEvent.WHAT_RECEIVE_UPDATE == event.what) {
            List<DiscoverFriendEntity> discoverFriendEntities = IMManager.shareInstance().findAllDiscoverFriend();
            // The null check covers events arriving while no adapter exists yet, since
            // registration happens before initData creates it.
            if (mAdapter != null) mAdapter.setDatas(discoverFriendEntities);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        if (binder != null) binder.unbind();
    }
}
