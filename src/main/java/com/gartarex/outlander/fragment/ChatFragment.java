/*
 * Shows a two-page chat screen, with the conversation list on page 0 and the friend list on page
 * 1, switched by tapping two header labels. The chosen page is kept in an application-wide flag,
 * read when the view is built and written on each tap, so the choice survives the fragment's view
 * being recreated. From onCreateView until onDestroyView the fragment is registered with EventBus.
 * It shows an unread badge when a conversation message arrives while the friend list is on screen.
 */
package com.gartarex.outlander.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.gartarex.outlander.MyApplication;
import com.gartarex.outlander.R;
import com.gartarex.outlander.activity.im.event.ChatUpdateEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatFragment extends Fragment implements View.OnClickListener {

    public static final String BUNDLE_TITLE = "title";

    private Unbinder binder;

    @BindView(R.id.tv_fm_chat_conversion)
    TextView mChatConversion;

    @BindView(R.id.tv_fm_chat_friend_list)
    TextView mChatFriendList;

    @BindView(R.id.vp_chat_fragment)
    ViewPager mViewPager;

    @BindView(R.id.conversation_unread_count)
    TextView mUnReadMessage;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent given, a container does not apply the layout params of the root of
        // fragment_chat_layout.
        View contentView = inflater.inflate(R.layout.fragment_chat_layout, null);
        binder = ButterKnife.bind(this, contentView);
        // Paired with the unregister in onDestroyView. EventBus rejects a second registration of
        // the same subscriber, so this must stay tied to the creation of each view.
        EventBus.getDefault().register(this);
        initView();
        return contentView;
    }

    private void initView() {
        boolean isChatList = MyApplication.getInstance().isChatListFragment();
        mChatConversion.setOnClickListener(this);
        mChatFriendList.setOnClickListener(this);
        // The child fragment manager makes this fragment, not the activity, own the two pages.
        MainAdapter chatAdapter = new MainAdapter(getChildFragmentManager());
        mViewPager.setAdapter(chatAdapter);
        mViewPager.setCurrentItem(isChatList ? 1 : 0);
        // Colour w6 marks the selected label and w8 the other, the same scheme onClick uses. A
        // true flag opens page 1 and gives the friend-list label w6.
        mChatConversion.setTextColor(getResources().getColor(isChatList ? R.color.w8 : R.color.w6));
        mChatFriendList.setTextColor(getResources().getColor(!isChatList ? R.color.w8 : R.color.w6));
    }

    /**
     * Sticky, so the last posted ChatUpdateEvent is also delivered as soon as the fragment
     * registers, always on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onReceiveConversationEvent(ChatUpdateEvent event) {
        if (event.what == ChatUpdateEvent.RECEIVE_CONVERSATION_MESSAGE) {
            // The badge is raised only while page 1 is current; tapping the conversation label
            // hides it again.
            if (mViewPager.getCurrentItem() == 1) mUnReadMessage.setVisibility(View.VISIBLE);
        }
    }

    public static ChatFragment newInstance(String pageTitle) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_TITLE, pageTitle);
        ChatFragment chatFragment = new ChatFragment();
        chatFragment.setArguments(bundle);
        return chatFragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        if (binder != null) binder.unbind();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_fm_chat_conversion:
                mChatConversion.setTextColor(getResources().getColor(R.color.w6));
                mChatFriendList.setTextColor(getResources().getColor(R.color.w8));
                mViewPager.setCurrentItem(0);
                // Opening page 0 also clears the badge. Storing false makes the next view creation
                // open the conversation list.
                mUnReadMessage.setVisibility(View.GONE);
                MyApplication.getInstance().setChatListFragment(false);
                break;
            case R.id.tv_fm_chat_friend_list:
                mViewPager.setCurrentItem(1);
                mChatFriendList.setTextColor(getResources().getColor(R.color.w6));
                mChatConversion.setTextColor(getResources().getColor(R.color.w8));
                MyApplication.getInstance().setChatListFragment(true);
                break;
        }
    }

    private class MainAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

        /**
         * Both pages are created once, in the constructor, and getItem returns those same
         * instances: position 0 is the conversation list and position 1 the friend list.
         */
        private List<Fragment> fragments = new ArrayList<>();
        private String[] titles = new String[]{"聊天", "好友列表"};

        MainAdapter(FragmentManager fm) {
            super(fm);
            // Each title goes to the page's newInstance, which stores it in that page's arguments
            // under BUNDLE_TITLE.
            fragments.add(ConversionFragment.newInstance(titles[0]));
            fragments.add(FriendListFragment.newInstance(titles[1]));
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                Toast.makeText(getContext(), "position：" + position, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
