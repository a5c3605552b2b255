/*
 * Lets a user who arrived with a third-party login type and openid in the intent attach a phone
 * number by requesting an SMS code and then submitting the phone, code and both third-party
 * values. Sending a code is gated by isVerify and mLastGetTime: a successful send records the
 * time, starts the 60-second timer and clears isVerify, and the timer's finish sets it back. A
 * bind result with code "0" stores the returned token on the session user before the LoginManager
 * follow-up calls run. The timer is cancelled in onDestroy.
 */
package com.gartarex.outlander.activity.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvilix.net.HttpCallbackEmptyImplements;
import com.pelvilix.net.MSHttpRequest;
import com.pelvilix.net.MSHttpResponseHandler;
import com.pelvilix.utls.StringUtils;
import com.gartarex.outlander.BaseActivity;
import com.gartarex.outlander.MyApplication;
import com.gartarex.outlander.R;
import com.gartarex.outlander.common.ConstDefine;
import com.gartarex.outlander.http.BusinessRequest;
import com.gartarex.outlander.http.BusinessRequestFactory;
import com.gartarex.outlander.session.Session;
import com.orhanobut.logger.Logger;

import java.util.Date;

public class BindPhoneNumActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.rl_root_view)
    RelativeLayout mRootView;

    @BindView(R.id.iv_login_finish)
    ImageView mLoginBack;   // 登陆返回按钮
    @BindView(R.id.tv_request_code)
    TextView mRequestCode;  // 验证码按钮
    @BindView(R.id.iv_user_login_pwd)
    ImageView mPwdIcon;
    @BindView(R.id.et_login_code_or_pwd)
    EditText mEtCodeOrPwd;  // 验证码输入框
    @BindView(R.id.et_input_phone_num)
    EditText mEtPhoneNum;
    @BindView(R.id.tv_login_btn)
    TextView mTvLoginBtn; // 登陆

    /**
     * Read once from intent extras in initViews and passed unchanged to relationPhoneNum; they
     * stay null if the extras are absent.
     */
    private String thirdLoginType, thirdOpenid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        // initViews dereferences the @BindView fields, so they must already be populated when it
        // runs.
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks, so onTick and onFinish do not update views of a
        // destroyed activity.
        if (timer != null) timer.cancel();
    }

    private void initViews() {
        thirdLoginType = getIntent().getStringExtra("third_login_type");
        thirdOpenid = getIntent().getStringExtra("third_openid");

        mRootView.setOnClickListener(this);
        mLoginBack.setOnClickListener(this);
        mTvLoginBtn.setOnClickListener(this);
        mRequestCode.setOnClickListener(this);

        mLoginBack.setVisibility(View.VISIBLE);
        mRequestCode.setVisibility(View.VISIBLE);

        // The shared code-or-password field is switched to code mode: code icon and hint, digits
        // only, at most 4 characters.
        mPwdIcon.setImageDrawable(getResources().getDrawable(R.mipmap.login_input_code));
        mEtCodeOrPwd.setHint(getString(R.string.activity_login_input_verification_code));
        mEtCodeOrPwd.setInputType(InputType.TYPE_CLASS_NUMBER);
        mEtCodeOrPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_login_finish:   // 点击了返回按钮
                finish();
                break;
            case R.id.rl_root_view:// 点击了空白处
                // A tap on the empty root layout hides the soft keyboard for that window.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                break;
            case R.id.tv_login_btn:  // 点击了完成按钮
                userLogin();
                break;
            case R.id.tv_request_code: // 点击了验证码按钮
                checkPhoneNum();
                break;
        }
    }

    private void userLogin() {
        final String phoneNum = mEtPhoneNum.getText().toString();

        if (StringUtils.isNull(phoneNum)) {
            showToast(getString(R.string.activity_login_input_phone));
            return;
        }

        final String code = mEtCodeOrPwd.getText().toString();
        // This matches the 4-character LengthFilter, so any 1 to 4 digit entry such as "12" is
        // sent and the server decides if it is valid.
        if (TextUtils.isEmpty(code) || code.length() > 4) {
            showToast(getString(R.string.register_002));
            return;
        }

        BusinessRequest businessRequest = BusinessRequestFactory.relationPhoneNum(thirdOpenid, thirdLoginType, phoneNum, code);
        businessRequest.setCallback(new HttpCallbackEmptyImplements() {

            @Override
            public void onSuccess(MSHttpRequest request, MSHttpResponseHandler.ParseResult result) {
                // Only code "0" counts as success; other codes leave the screen unchanged. The
                // data string is parsed for its "token", and the same raw JSON is passed to
                // loginedOperationalOrder.
                if (result != null && result.code.equals("0")) {
                    String json = (String) result.data;
                    JSONObject jsonObject = JSON.parseObject(json);
                    Session.getSession().getUser().setToken(jsonObject.getString("token"));
                    LoginManager.showHomeActivity();
                    LoginManager.getUseInfo();
                    LoginManager.loginedOperationalOrder(json);
                    LoginManager.getRongToken();
                    LoginManager.requestFriendListToNet();
                }
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpResponseHandler.ParseResult result) {
                // Only code "-1" shows the server message; other failure codes show nothing.
                if (result.code.equals("-1")) {
                    Toast.makeText(MyApplication.getContext(), result.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        businessRequest.execute();
    }

    //验证手机号
    private void checkPhoneNum() {
        String phoneNum = mEtPhoneNum.getText().toString();
        if (StringUtils.isNull(phoneNum)) {
            showToast(getString(R.string.activity_login_input_phone));
            return;
        }
        // Checks run in order: empty number, number format, countdown still running, then the
        // minimum interval since the last successful send.
        if (!StringUtils.isMobile(phoneNum) && !StringUtils.isMobile(phoneNum)) {
            showToast(getString(R.string.login_new_input_correct));
            return;
        }
        if (!isVerify) {
            Logger.w(getString(R.string.send_verity_do_not_click));
            return;
        }
        // mLastGetTime starts at 0, so before any successful send the elapsed value is the full
        // epoch time in milliseconds; inside the interval the click does nothing.
        if ((System.currentTimeMillis() - mLastGetTime) > ConstDefine.SMS_SEND_INTERVAL)
            sendMsgCode(phoneNum);
    }

    //请求验证码
    private void sendMsgCode(String phoneNum) {
        BusinessRequest businessRequest = BusinessRequestFactory.getSmsCode(phoneNum, "login");
        businessRequest.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, MSHttpResponseHandler.ParseResult result) {
                // The send time feeds the interval check in checkPhoneNum; the first onTick
                // replaces this success text with the countdown.
                mLastGetTime = new Date().getTime();
                mRequestCode.setText("验证码发送成功");
                timer.start();
                isVerify = false;
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpResponseHandler.ParseResult result) {
                // Every failure shows the same toast, and isVerify and the timer are not changed.
                showToast("请求验证码业务异常");
            }
        });
        businessRequest.execute();
    }

    /**
     * Epoch milliseconds of the last successful code send, 0 until one succeeds.
     */
    private long mLastGetTime = 0;

    /**
     * True while a new code may be requested; false from a successful send until the countdown
     * finishes.
     */
    private boolean isVerify = true;

    /**
     * Counts 60000 ms in 1000 ms steps; integer division shows whole seconds, so 45300 ms
     * remaining displays 45.
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @SuppressLint("SetTextI18n")
        @Override
        public void onTick(long millisUntil) {
            isVerify = false;
            // The background is removed while counting and restored in onFinish.
            mRequestCode.setBackground(null);
            mRequestCode.setText(getString(R.string.activity_login_re_request_code, (millisUntil / 1000)));
        }

        @Override
        public void onFinish() {
            isVerify = true;
            mRequestCode.setBackgroundResource(R.drawable.setting_sign_out_button_bg);
            mRequestCode.setText(getString(R.string.activity_login_btn_request_code));
        }
    };
}
