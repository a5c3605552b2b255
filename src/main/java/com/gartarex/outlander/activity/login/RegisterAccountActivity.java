/*
 * Collects a phone number, an SMS code and a password typed twice, then submits them with
 * registerByPhone. The same layout serves a password-reset mode, chosen when the intent extra
 * equals "forget_pwd", which changes only the titles and hides the password rule. Code requests go
 * through sendCode and requestCode, gated by the isVerify flag, a minimum send interval and a
 * 60-second countdown. A successful submit stores the token and calls
 * LoginManager.showHomeActivity; failure code "1" stores the returned token and opens the profile
 * page.
 */
package com.gartarex.outlander.activity.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvilix.ActivityManager;
import com.pelvilix.net.HttpCallbackEmptyImplements;
import com.pelvilix.net.MSHttpRequest;
import com.pelvilix.net.MSHttpResponseHandler;
import com.pelvilix.utls.PhoneNumberUtils;
import com.pelvilix.utls.StringUtils;
import com.gartarex.outlander.BaseActivity;
import com.gartarex.outlander.R;
import com.gartarex.outlander.common.ConstDefine;
import com.gartarex.outlander.http.BusinessRequest;
import com.gartarex.outlander.http.BusinessRequestFactory;
import com.gartarex.outlander.session.Session;
import com.orhanobut.logger.Logger;

import java.util.Date;

public class RegisterAccountActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.rl_root_view)
    RelativeLayout mRlRootView;
    @BindView(R.id.iv_register_finish)
    ImageView mFinish;
    @BindView(R.id.tv_page_title)
    TextView mPageTitle;
    @BindView(R.id.tv_register_or_pwd_confirm)
    TextView mConfirmBtn;
    @BindView(R.id.tv_pwd_rule)
    TextView mPwdRule;
    @BindView(R.id.et_input_phone)
    EditText mEtPhone;
    @BindView(R.id.et_input_code)
    EditText mEtCode;
    @BindView(R.id.et_input_pwd)
    EditText mEtPwd;
    @BindView(R.id.et_input_re_pwd)
    EditText mEtRePwd;
    @BindView(R.id.tv_get_code)
    TextView mTvGetCode;

    /**
     * True while a new code may be requested; it is cleared when a code is sent and on each
     * countdown tick, and set again by onFinish.
     */
    private boolean isVerify = true;
    public static final String KEY_FORGET_PWD_OR_REGISTER = "key_forget_pwd_or_register";
    /**
     * Time in ms of the last successful code send; 0 means none yet, so the first request always
     * passes the interval check.
     */
    private long mLastGetTime = 0;

    /**
     * Counts 60 s in 1 s ticks, and the label shows the whole seconds left, e.g. 59500 ms / 1000 =
     * 59. When it finishes, the button look and text are restored.
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @SuppressLint("SetTextI18n")
        @Override
        public void onTick(long millisUntil) {
            isVerify = false;
            mTvGetCode.setBackground(null);
            mTvGetCode.setText(getString(R.string.activity_login_re_request_code, millisUntil / 1000));
        }

        @Override
        public void onFinish() {
            isVerify = true;
            mTvGetCode.setBackgroundResource(R.drawable.setting_sign_out_button_bg);
            mTvGetCode.setText(getString(R.string.activity_login_btn_request_code));
        }
    };

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        setContentView(R.layout.activity_user_register);
        initView();
    }

    private void initView() {
        // Only the exact value "forget_pwd" selects reset mode; a missing or other extra gives
        // register mode.
        boolean forgetTag = "forget_pwd".equals(getIntent().getStringExtra(KEY_FORGET_PWD_OR_REGISTER));
        // ui
        mPwdRule.setVisibility(forgetTag ? View.GONE : View.VISIBLE);
        mConfirmBtn.setText(getString(forgetTag ? R.string.activity_submit_btn : R.string.activity_register_title));
        mPageTitle.setText(getString(forgetTag ? R.string.activity_register_pwd_reset : R.string.activity_register_title));

        mFinish.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);
        mTvGetCode.setOnClickListener(this);
        mRlRootView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_register_finish:
                finish();
                break;
            case R.id.tv_register_or_pwd_confirm:
                userRegister();
                break;
            // Tapping the root layout hides the soft keyboard.
            case R.id.rl_root_view:
                // hide soft key
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                break;
            case R.id.tv_get_code:
                sendCode();
                break;
        }
    }

    /**
     * Checks run in order: an empty number or an invalid number shows a toast, and a running
     * countdown only logs a warning. A valid number within ConstDefine.SMS_SEND_INTERVAL of the
     * last send is dropped with no message.
     */
    private void sendCode() {
        String phoneNum = mEtPhone.getText().toString();
        if (StringUtils.isNull(phoneNum)) {
            showToast(getString(R.string.activity_login_input_phone));
            return;
        }

        if (PhoneNumberUtils.isValid(phoneNum)) {
            if (!isVerify) {
                Logger.w(getString(R.string.send_verity_do_not_click));
                return;
            }
            if (System.currentTimeMillis() - mLastGetTime > ConstDefine.SMS_SEND_INTERVAL) {
                // do request code
                requestCode(phoneNum);
            }

        } else {
            showToast(getString(R.string.login_new_input_correct));
        }
    }

    /**
     * On success the send time is recorded and the countdown starts. On failure only a toast is
     * shown, and isVerify stays true, so the user can retry at once.
     */
    private void requestCode(String phoneNum) {
        BusinessRequest request = BusinessRequestFactory.getSmsCode(phoneNum, "register");
        request.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, MSHttpResponseHandler.ParseResult data) {
                mLastGetTime = new Date().getTime();
                mTvGetCode.setText("验证码发送成功");
                timer.start();
                isVerify = false;
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpResponseHandler.ParseResult data) {
                showToast("请求验证码业务异常");
            }
        }).execute();
    }

    /**
     * Each check shows a toast and stops at the first problem: phone empty, phone invalid, code
     * empty, either password empty, either password shorter than 6 (e.g. "12345" fails), and
     * finally the two passwords differing.
     */
    private void userRegister() {
        String phone = mEtPhone.getText().toString();
        if (StringUtils.isNull(phone)) {
            showToast(getString(R.string.activity_login_input_phone));
            return;
        }

        if (!PhoneNumberUtils.isValid(phone)) {
            showToast(getString(R.string.login_new_input_correct));
            return;
        }

        String code = mEtCode.getText().toString();
        if (StringUtils.isNull(code)) {
            showToast(getString(R.string.activity_login_input_verification_code));
            return;
        }

        String pwd = mEtPwd.getText().toString();
        if (StringUtils.isNull(pwd)) {
            showToast(getString(R.string.activity_register_input_pwd));
            return;
        }

        String rePwd = mEtRePwd.getText().toString();
        if (StringUtils.isNull(rePwd)) {
            showToast(getString(R.string.activity_register_input_pwd));
            return;
        }

        if (pwd.length() < 6 || rePwd.length() < 6) {
            showToast(getString(R.string.login_010));
            return;
        }

        if (!StringUtils.isEqual(pwd, rePwd)) {
            showToast(getString(R.string.activity_register_pwd_error));
            return;
        }

        register(phone, code, pwd);
    }

    // 验证并注册
    private void register(String phone, String code, String pwd) {
        BusinessRequest request = BusinessRequestFactory.registerByPhone(phone, code, pwd);
        request.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, MSHttpResponseHandler.ParseResult data) {
                // data {token=value}
                showToast("成功：" + data.code);
                // The success data is a JSON string holding a "token" field.
                String tokenMes = (String) data.data;
                JSONObject jsonObject = JSON.parseObject(tokenMes);
                Session.getSession().getUser().setToken(jsonObject.getString("token"));
                LoginManager.showHomeActivity();
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpResponseHandler.ParseResult data) {
                // Code "1" still carries a token: it is stored, the profile page opens tagged
                // "REGISTER" and this screen closes. A body that fails to parse is only logged,
                // leaving the screen open; other codes do nothing.
                if ("1".equals(data.code)) {
                    showToast("失败：" + data.msg);
                    String tokenMes = (String) data.data;
                    try {
                        JSONObject jsonObject = JSON.parseObject(tokenMes);
                        Session.getSession().getUser().setToken(jsonObject.getString("token"));
                        Intent intent = new Intent();
                        intent.putExtra("tagFrom", "REGISTER");
                        ActivityManager.getActivityManager().startWithAction(".activity.MySelfPage", intent);
                        finish();
                    } catch (Exception e) {
                        Logger.i("注册时候返回的消息体有误：" + e.getMessage() + tokenMes);
                    }

                }
            }
        }).execute();
    }

    @Override
    protected void onDestroy() {
        // The countdown stops with the screen.
        timer.cancel();
        super.onDestroy();
    }
}
