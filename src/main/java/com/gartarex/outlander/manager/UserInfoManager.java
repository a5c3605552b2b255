/*
 * Holds a per-user singleton tied to the session user's token, subscribed to login events on the
 * main thread. A logout, or a login by a different user, unregisters it and clears the singleton,
 * so the next getInstance builds one for the new session.
 */
package com.gartarex.outlander.manager;

import com.pelvilix.app.EventBusEvent;
import com.gartarex.outlander.activity.login.LoginManager;
import com.gartarex.outlander.dao.UserInfoDao;
import com.gartarex.outlander.session.Session;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserInfoManager {

    private static UserInfoManager mUserInfoManager;
    /**
     * Token of the user this instance was created for, compared on each login event.
     */
    private String mDataOwnerId;

    public static UserInfoManager getInstance() {
        synchronized(UserInfoManager.class) {
            if(mUserInfoManager == null) {
                mUserInfoManager = new UserInfoManager();
            }
        }

        return mUserInfoManager;
    }

    private UserInfoManager() {
        new UserInfoDao();
        mDataOwnerId = Session.getSession().getUser().getToken();

        EventBus.getDefault().register(this);
    }

    /**
     * Priority 99 delivers this before lower-priority subscribers of the same event.
     */
    @Subscribe(priority = 99, threadMode = ThreadMode.MAIN)
    public void loginHandle(LoginManager.LoginEvent event) {
        if(event.what == LoginManager.LoginEvent.EVENT_LOGGED) {
            // On what == 1, the instance unregisters and the singleton is dropped only if a
            // different user is now current. The next getInstance builds a fresh one.
            if(!Session.getSession().isCurrentUser(mDataOwnerId)) {
                EventBus.getDefault().unregister(this);
                synchronized(UserInfoManager.class) {
                    mUserInfoManager = null;
                }
            }
        } else if(event.what == LoginManager.LoginEvent.EVENT_LOGOUT) {
            // Logout always drops the instance, whoever was logged in.
            EventBus.getDefault().unregister(this);

            synchronized(UserInfoManager.class) {
                mUserInfoManager = null;
            }
        }
    }

    public static class UserInfoEvent extends EventBusEvent {
        public static final int EVENT_ACCEPT_FRIEND_DELETE = 7;
        public static final int EVENT_CLEAR_FRIEND_MESSAGE = 8;
    }
}
