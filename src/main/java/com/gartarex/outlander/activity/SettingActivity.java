/*
 * Shows a settings screen with four tappable items, all routed to one onClick handler. One opens a
 * page by action string with an extra asking it to load from the network, one opens the personal
 * page, one logs out and one only closes this screen.
 */
package com.gartarex.outlander.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.pelvilix.ActivityManager;
import com.gartarex.outlander.BaseActivity;
import com.gartarex.outlander.R;
import com.gartarex.outlander.activity.login.LoginManager;

/**
 * 系统设置界面
 */

public class SettingActivity extends BaseActivity implements View.OnClickListener {


    @BindView(R.id.rl_person_like_ta)
    RelativeLayout mRlLikeTa;
    @BindView(R.id.rl_person_home)
    RelativeLayout mRlPersonHome;
    @BindView(R.id.tv_setting_sign_out)
    TextView mSignOut;
    @BindView(R.id.iv_setting_finish)
    ImageView mSetFinish;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
    }

    /**
     * Only these four views get the listener, so onClick handles exactly these ids.
     */
    private void initView() {
        mSignOut.setOnClickListener(this);
        mRlLikeTa.setOnClickListener(this);
        mSetFinish.setOnClickListener(this);
        mRlPersonHome.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_person_like_ta: // 跳转到 -> 我喜欢
                Intent intent = new Intent();
                intent.putExtra("should_request_net", true);
                // Only this action is given an Intent; the personal page below is started with the
                // action string alone.
                ActivityManager.getActivityManager().startWithAction(".activity.SettingMyRequire", intent);
                break;
            case R.id.tv_setting_sign_out: // 退出登录
                LoginManager.logoutAndShowLoginActivity();
                // This page is finished after the logout call returns.
                finish();
                break;
            case R.id.iv_setting_finish: // 完成
                finish();
                break;
            case R.id.rl_person_home: // 跳转到个人中心
                ActivityManager.getActivityManager().startWithAction(".activity.MySelfPage");
                break;
        }
    }
}
