/*
 * Listens for connectivity broadcasts and republishes them on the default EventBus as
 * FoundationEvents. Each broadcast posts a changed event carrying the active network type, or -1.
 * mNetworkState remembers the last type, so an appear event follows only when the previous state
 * was no network. A none event is posted when the active network disappears.
 */
package com.pelvilix.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelvilix.app.FoundationEvents;

import org.greenrobot.eventbus.EventBus;

public class NetworkStateBroadcastReceiver extends BroadcastReceiver {

    /**
     * Starts at -1, so the first broadcast that finds a network also posts an appear event.
     */
    private int mNetworkState = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
                if (activeNetInfo != null) {
                    int netStateValue = activeNetInfo.getType();
                    postNetworkChangedEvent(netStateValue);

                    // Switching directly from wifi to mobile posts only a changed event, since the
                    // stored state was not -1.
                    if (mNetworkState == -1) {
                        postNetworkAppearEvent();
                    }
                    mNetworkState = netStateValue;
                } else {
                    postNetworkChangedEvent(-1);
                    postNetworkNoneEvent();
                    mNetworkState = -1;
                }
            }
        }
    }

    // 网络状态变化事件
    private void postNetworkChangedEvent(int state) {
        FoundationEvents foundationEvents = new FoundationEvents(FoundationEvents.EVENT_NET_CHANGED);
        foundationEvents.intArg = state;
        EventBus.getDefault().post(foundationEvents);
    }

    // 网络断开事件
    private void postNetworkNoneEvent() {
        FoundationEvents foundationEvents = new FoundationEvents(FoundationEvents.EVENT_NETWORK_NONE);
        EventBus.getDefault().post(foundationEvents);
    }

    // 网络恢复事件
    private void postNetworkAppearEvent() {
        FoundationEvents foundationEvents = new FoundationEvents(FoundationEvents.EVENT_NETWORK_APPEAR);
        EventBus.getDefault().post(foundationEvents);
    }

}
