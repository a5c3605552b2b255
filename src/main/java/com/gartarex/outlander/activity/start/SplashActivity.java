/*
 * Shows the splash screen while user data loads on a background thread, then moves to the main
 * screen after a short delay and closes itself. The move is posted from onResume and again
 * whenever the sticky initialized event arrives. Every attempt after the first ends at
 * startMainActivity's isFinishing check.
 */
package com.gartarex.outlander.activity.start;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pelvilix.ActivityManager;
import com.pelvilix.app.FoundationEvents;
import com.pelvilix.thread.GlobalThreadQueue;
import com.gartarex.outlander.BaseActivity;
import com.gartarex.outlander.R;
import com.gartarex.outlander.activity.login.LoginManager;
import com.gartarex.outlander.manager.NotificationManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 启动动画
 */
public class SplashActivity extends BaseActivity  {
    
    private SplashAdvertisementManager.Advertisement mAdvertisement;
    
    /**
     * Base wait in milliseconds; the switch to main is posted at mDelay - 300, which is 700 ms
     * with this value.
     */
    private long mDelay = 1000;
    
    // 跳过按钮
    private TextView mSkip;
    
    private int MSG_UPDATE_DELAY = 1;
    
    /**
     * Counts the skip label down once per second. A message with arg1 = 3000 shows 3, then reposts
     * itself with 2000, 1000 and 0. At 0 the label shows 0 and the chain stops, because 0 < 1000.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_UPDATE_DELAY) {
                int d = msg.arg1;
                String text = SplashActivity.this.getString(R.string.splash_001,
                        d / 1000);
                mSkip.setText(text);
                if(d >= 1000){
                    Message m = new Message();
                    m.what = MSG_UPDATE_DELAY;
                    m.arg1 = d - 1000;
                    mHandler.sendMessageDelayed(m, 1000);
                }
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        
        initBaseInfoData();
        // Registering for a sticky event at once delivers on the main thread any initialized event
        // already posted, so onInitialized can run here as well as from onResume.
        EventBus.getDefault().register(this);
    }

    /**
     * 初始化应用所需基础数据
     */
    private void initBaseInfoData(){
        new Thread(() -> LoginManager.loadUserInfoData()).start();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Each call to onInitialized, from here or from the event, posts its own delayed
        // startMainActivity; only the first one opens main.
        onInitialized();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drops any pending countdown message so the handler does not touch the label after the
        // activity is destroyed.
        mHandler.removeMessages(MSG_UPDATE_DELAY);
    }
    
    private void onInitialized() {
        
        LoginManager.getUseInfo();
        
        if (mAdvertisement != null) {
            mSkip.setVisibility(View.VISIBLE);
        }
        // 延迟后跳转到主界面
        GlobalThreadQueue.shareInstance().postToMain(new Runnable() {
            
            @Override
            public void run() {
                startMainActivity();
            }
        }, mDelay - 300);
    }
    
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FoundationEvents event) {
        if (FoundationEvents.EVENT_INITIALIZED == event.what) {
            onInitialized();
        }
    }

    private void startMainActivity() {
        // Once finish() has run, any later delayed post stops here.
        if (isFinishing()) return;
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Carries notification parameters from the splash's launch intent over to the new one.
        // SINGLE_TOP reuses main instead of stacking a second copy when it is already on top.
        NotificationManager.copyNotificationParameter(getIntent(), intent);
        ActivityManager.getActivityManager().startWithAction(".activity.Main",  intent);
        // No enter animation; the splash fades out as it closes.
        overridePendingTransition(0, R.anim.activity_fade_out);
        finish();
    }
    
    /**
     * Returns true for every key, not only back, so all key presses are consumed here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //禁止返回按键
        return true;
    }
}
