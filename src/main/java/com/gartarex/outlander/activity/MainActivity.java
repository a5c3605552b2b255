/*
 * Hosts the three tab pages and switches between them by showing one fragment and hiding the
 * others. It also routes a private-chat notification to its chat. onCreate adds every page hidden,
 * wires the tabs to selectTab and selects the first. A notification intent opens its chat on a
 * fresh start and on onNewIntent. The arrays mFragments and mTabs are matched by index, so a page
 * and its tab must stay at the same position.
 */
package com.gartarex.outlander.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.TextView;

import com.gartarex.outlander.BaseActivity;
import com.gartarex.outlander.R;
import com.gartarex.outlander.activity.im.manager.ChatActivityManager;
import com.gartarex.outlander.fragment.ChatFragment;
import com.gartarex.outlander.fragment.DiscoverFragment;
import com.gartarex.outlander.fragment.HomeFragment;
import com.gartarex.outlander.im.PushMessageHandler;
import com.gartarex.outlander.manager.NotificationManager;

/**
 * The logged-in home: a bottom tab bar over the home, discover and chat pages. A tap on a chat
 * notification arrives here as notification extras and opens that private chat.
 */
public class MainActivity extends BaseActivity {

    private Fragment[] mFragments;
    private TextView[] mTabs;
    /**
     * Starts at -1 so that the first selectTab(0) is not skipped as a repeat.
     */
    private int mCurrentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Pages restored by the fragment manager are dropped, so the pages added below are the
        // only ones.
        removeAllFragment();
        mFragments = new Fragment[]{
                HomeFragment.newInstance(getString(R.string.main_tab_home)),
                DiscoverFragment.newInstance(getString(R.string.main_tab_discover)),
                ChatFragment.newInstance(getString(R.string.main_tab_chat)),
        };
        // All pages are added hidden in one transaction. commitNow makes them exist before
        // selectTab shows one right after.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : mFragments) {
            transaction.add(R.id.fl_main_container, fragment);
            transaction.hide(fragment);
        }
        transaction.commitNow();

        mTabs = new TextView[]{
                findViewById(R.id.tv_main_tab_home),
                findViewById(R.id.tv_main_tab_discover),
                findViewById(R.id.tv_main_tab_chat),
        };
        for (int i = 0; i < mTabs.length; i++) {
            // Each listener captures its own copy of the index.
            final int index = i;
            mTabs[i].setOnClickListener(v -> selectTab(index));
        }
        selectTab(0);

        // Only a fresh start reads the notification, so a recreated screen does not open the chat
        // a second time.
        if (savedInstanceState == null) {
            openNotification(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls return it and not the one that
        // started the screen.
        setIntent(intent);
        openNotification(intent);
    }

    private void selectTab(int index) {
        // Tapping the tab already shown does nothing.
        if (index == mCurrentTab) {
            return;
        }
        mCurrentTab = index;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            if (i == index) {
                transaction.show(mFragments[i]);
            } else {
                transaction.hide(mFragments[i]);
            }
            mTabs[i].setSelected(i == index);
            // The selected tab gets colour w6 and the others w8.
            mTabs[i].setTextColor(getResources().getColor(i == index ? R.color.w6 : R.color.w8));
        }
        transaction.commitNow();
    }

    /**
     * A private-chat notification carries the chat's target id and name in its parameters.
     */
    private void openNotification(Intent intent) {
        String action = NotificationManager.getNotificationAction(intent);
        // A null or different action leaves the screen as it is.
        if (!PushMessageHandler.ACTION_PRIVATE_CHAT.equals(action)) {
            return;
        }
        Bundle param = NotificationManager.getNotificationParameter(intent);
        String targetId = param.getString(PushMessageHandler.PARAM_KEY_TARGET_ID);
        // Without a target id no chat opens; the name may be null.
        if (!TextUtils.isEmpty(targetId)) {
            ChatActivityManager.startPrivateChat(targetId, param.getString(PushMessageHandler.PARAM_KEY_TARGET_NAME));
        }
    }
}
