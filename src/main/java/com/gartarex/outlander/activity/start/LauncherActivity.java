package com.gartarex.outlander.activity.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelvilix.app.FoundationEvents;
import com.gartarex.outlander.activity.login.LoginManager;
import com.gartarex.outlander.manager.NotificationManager;
import com.gartarex.outlander.session.Session;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Start entry. The session is loaded by the application's background init, so the choice waits
 * for the sticky init event: a logged-in user goes through the splash to the main screen, anyone
 * else to the guide (the base data the splash would load is loaded here). Notification extras are
 * handed on.
 */
public class LauncherActivity extends Activity {

    private boolean mStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The sticky event is delivered during register when init has already finished.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FoundationEvents event) {
        if (FoundationEvents.EVENT_INITIALIZED == event.what) {
            startNext();
        }
    }

    private void startNext() {
        if (mStarted) {
            return;
        }
        mStarted = true;

        Class<?> next = Session.getSession().isLogin() ? SplashActivity.class : GuideImgActivity.class;
        if (next == GuideImgActivity.class) {
            // The splash loads the app's base data (tag lists); the guide path passes it by.
            new Thread(LoginManager::loadUserInfoData).start();
        }
        Intent intent = new Intent(this, next);
        NotificationManager.copyNotificationParameter(getIntent(), intent);
        startActivity(intent);
        finish();
    }
}
