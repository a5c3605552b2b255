/*
 * Lists the user's friends grouped under the initial letter of their names, with a pinned section
 * header, a side letter bar that jumps to a section, and a search box that narrows the list to one
 * letter. initData reads friends from IMManager, groups them in a TreeMap keyed by initial and
 * hands the adapter a list of (initial, friends) pairs in key order. init must set up the list
 * view and adapter before initData, because initData only passes data to an existing adapter.
 * Three sticky EventBus events fetch the friend list from the network and then rerun initData.
 */
package com.gartarex.outlander.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.pelvilix.ActivityManager;
import com.pelvilix.utls.StringUtils;
import com.pelvilix.widget.MyAmazingListView;
import com.pelvilix.widget.QuickIndexBar;
import com.gartarex.outlander.R;
import com.gartarex.outlander.activity.im.event.ChatUpdateEvent;
import com.gartarex.outlander.activity.im.event.DiscoverEvent;
import com.gartarex.outlander.activity.login.LoginManager;
import com.gartarex.outlander.adapter.FriendListAdapter;
import com.gartarex.outlander.entity.FriendInfoEntity;
import com.gartarex.outlander.im.IMManager;
import com.gartarex.outlander.im.command.Command;
import com.gartarex.outlander.im.command.CommandEvent;
import com.gartarex.outlander.utils.PinYinUtil;
import com.gartarex.outlander.utils.ResultCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 朋友的列表
 */
public class FriendListFragment extends Fragment implements AdapterView.OnItemClickListener, TextWatcher {

    public final static String TAG = "FriendListFragment";

    @BindView(R.id.friend_list) MyAmazingListView mAmazingListView;
    @BindView(R.id.friend_list_quick_index) QuickIndexBar quickIndexBar;
    @BindView(R.id.et_search_friend) EditText mSearchFriend;

    private FriendListAdapter mFriendListAdapter;
    private Unbinder binder;

    /**
     * Every section in map key order; the search box falls back to it when no single letter
     * applies.
     */
    private List<Pair<String, List<FriendInfoEntity>>> listData ;
    /**
     * Friends keyed by initial; as a TreeMap it iterates keys in natural String order, and search
     * looks up one key in it.
     */
    private SortedMap<String, List<FriendInfoEntity>>  map ;

    /**
     * Fragments are recreated by the framework through a public no-argument constructor, so this
     * one must stay.
     */
    public FriendListFragment(){
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friend_list_layout, null);
        binder = ButterKnife.bind(this, view);
        // Sticky subscribers receive the last sticky event of each subscribed type during this
        // call, so a pending friend update can start a fetch before init has run.
        EventBus.getDefault().register(this);
        init();
        return view;
    }

    private void init() {
        initListView();
        indexQuickBar();
        initData();
    }

    /**
     * 初始化列表数据
     */
    private void initData(){
        //查询好友列表
        listData  = new ArrayList<>();
        // Collects each distinct initial once, for the side index bar.
        List<String> indexList = new ArrayList<>();
        // Fresh collections on every call, so a reload replaces the previous grouping rather than
        // adding to it.
        map = new TreeMap<String, List<FriendInfoEntity>>();
        List<FriendInfoEntity> friendInfoEntities = IMManager.shareInstance().getAllFriend();
        // With a null or empty friend list, the adapter and the index bar keep what they showed;
        // only listData and map are replaced by empty ones.
        if (friendInfoEntities != null && friendInfoEntities.size() > 0){
            for (FriendInfoEntity info : friendInfoEntities) {
                // Each friend is passed to insertConversation on every reload, not only the first
                // time.
                IMManager.shareInstance().insertConversation(info);
                //获取名字的首字母
                String initial = PinYinUtil.getInitial(info.getName());
                info.setInitial(initial);
                if (!indexList.contains(initial)){
                    indexList.add(initial);
                }
                List<FriendInfoEntity> friendsWithInitial = map.get(initial);
                if (friendsWithInitial == null){
                    friendsWithInitial = new ArrayList<>();
                    map.put(initial,friendsWithInitial);
                }
                friendsWithInitial.add(info);
            }
            // Example: friends Li, An and Lu whose initials come out as L, A, L give map {A:[An],
            // L:[Li, Lu]} and listData [(A,[An]), (L,[Li, Lu])].
            for (Map.Entry<String,List<FriendInfoEntity>> entry : map.entrySet()) {
                String key = entry.getKey();
                List<FriendInfoEntity> value = entry.getValue();
                listData.add(new Pair<String, List<FriendInfoEntity>>(key,value));
            }
            //设置右部字母索引
            if (quickIndexBar != null) {
                // Sorting with natural String order matches the TreeMap key order, so the k-th
                // letter on the bar is the k-th section in listData; the jump in indexQuickBar
                // relies on this.
                Collections.sort(indexList);
                quickIndexBar.setIndexList(indexList);
            }
            if (mFriendListAdapter != null){ mFriendListAdapter.addData(listData); }
        }
    }

    private void initListView(){
        //监听listView的条目点击
        mAmazingListView.setOnItemClickListener(this);
        //添加粘性视图
        mAmazingListView.setPinnedHeaderView(
                LayoutInflater.from(getContext()).inflate(R.layout.item_index_header, mAmazingListView, false));

        mAmazingListView.setHeaderDividersEnabled(false);
        mAmazingListView.setDivider(null);

        mFriendListAdapter = new FriendListAdapter(getContext());
        mAmazingListView.setAdapter(mFriendListAdapter);
        mSearchFriend.addTextChangedListener(this);
    }

    private void indexQuickBar(){
        // pos is the letter's index on the bar; the adapter turns that section index into the list
        // row where the section starts, and the list scrolls there.
        quickIndexBar.setOnTouchLetterListener((s, pos) -> {
            if (pos >= 0){
                //根据索引值 匹配listView的索引位置
                int sectionForPosition = mFriendListAdapter.getPositionForSection(pos);
                //最终定位到你某个位置
                mAmazingListView.setSelection(sectionForPosition);
            }
        });
    }

    public static FriendListFragment newInstance(String title){
        Bundle args = new Bundle();
        // The key string equals TAG's value; nothing in this class reads the argument back.
        args.putString("FriendListFragment", title);
        FriendListFragment fragment = new FriendListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    public void onReceiveFriendAgreeEvent(ChatUpdateEvent event) {
        // Only the friend-agree kind triggers a fetch; on failure nothing changes and the current
        // list stays.
        if (event.what == ChatUpdateEvent.RECEIVE_NEW_FRIEND_AGREE){
            //收到添加朋友成功的通知，需要请求最新的好友列表
            LoginManager.requestFriendListToNet(new ResultCallback<String, String>() {
                @Override
                public void onSuccess(@Nullable String result) {initData();}
                @Override
                public void onFailure(@Nullable String reason) { }
            });
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onChatUpdateEvent(DiscoverEvent event) {
        // Only what 2 refreshes the friend list here. Sticky, so a friend accepted before this
        // view existed is fetched when it is created.
        if (DiscoverEvent.WHAT_RECEIVE_UPDATE == event.what) {
            LoginManager.requestFriendListToNet(new ResultCallback<String, String>() {
                @Override
                public void onSuccess(@Nullable String result) {initData();}
                @Override
                public void onFailure(@Nullable String reason) { }
            });
        }
    }

    /**
     * A new friend told by the IM command FRIEND_INFONTF (e.g. a greeting accepted on another
     * device): fetch the list again, as for a greeting accepted here. Sticky, as above.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCommandEvent(CommandEvent event) {
        // Reuses onChatUpdateEvent with a made-up update event, so both triggers take the same
        // fetch path.
        if (Command.ADD_NEW_FRIEND.equals(event.name)) onChatUpdateEvent(new DiscoverEvent(DiscoverEvent.WHAT_RECEIVE_UPDATE));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        if (binder != null) binder.unbind();
    }

    /**
     * listView的条目点击监听回调方法
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position is handed straight to the adapter, which resolves it to a friend
        // across the sections.
        FriendInfoEntity item = mFriendListAdapter.getData(position);
        Intent intent = new Intent();
        intent.putExtra("page_from_source","friend_list_fragment");
        //查看好友页面
        intent.putExtra("friend_list_id", item.getId());
        // The friend page is opened by action name, with the friend id and the source page as
        // extras.
        ActivityManager.getActivityManager().startWithAction(".activity.FriendPage", intent);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override
    public void onTextChanged(CharSequence inputChar, int start, int before, int count) {
        //获取输入的第一个字母
        String acronymInitial = PinYinUtil.getInitial(String.valueOf(inputChar));
        //展示当前的行
        if (map != null && map.size() > 0 && !StringUtils.isNull(acronymInitial)){
            List<Pair<String, List<FriendInfoEntity>>> searchListData = new ArrayList<>();
            //查询
            List<FriendInfoEntity> friendInfoEntities = map.get(acronymInitial);
            searchListData.add(new Pair(acronymInitial,friendInfoEntities));
            mFriendListAdapter.addData(searchListData);
        }else {
            mFriendListAdapter.addData(listData);
        }
    }
    @Override
    public void afterTextChanged(Editable s) {}
}
