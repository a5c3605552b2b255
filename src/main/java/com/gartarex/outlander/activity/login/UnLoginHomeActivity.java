/*
 * Login screen for a user who isn't signed in, with two modes picked by a boolean intent extra:
 * phone plus password, or phone plus a 4-digit SMS code. initView reads that flag once into
 * canBack and reshapes the input field, icon, hint and buttons to match, and onClick then routes
 * each tap to a code request, login, registration or third-party auth. Code requests pass through
 * checkPhoneNum, sendMsgCode and the countdown timer, which share isVerify and mLastGetTime to
 * throttle repeats. A LoginManager.LoginEvent with EVENT_LOGGED arriving over EventBus opens the
 * home screen and closes this one.
 */
package com.gartarex.outlander.activity.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.pelvilix.ActivityManager;
import com.pelvilix.net.HttpCallbackEmptyImplements;
import com.pelvilix.net.MSHttpException;
import com.pelvilix.net.MSHttpRequest;
import com.pelvilix.net.MSHttpResponseHandler;
import com.pelvilix.utls.StringUtils;
import com.gartarex.outlander.BaseActivity;
import com.gartarex.outlander.MyApplication;
import com.gartarex.outlander.R;
import com.gartarex.outlander.common.ConstDefine;
import com.gartarex.outlander.entity.UserSimpleInfoEntity;
import com.gartarex.outlander.http.BusinessRequest;
import com.gartarex.outlander.http.BusinessRequestFactory;
import com.gartarex.outlander.session.Session;
import com.gartarex.outlander.utils.CheckAppInstallUtils;
import com.gartarex.outlander.utils.ResultThirdCallback;
import com.orhanobut.logger.Logger;
import com.tencent.tauth.Tencent;

import java.util.Date;
import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UnLoginHomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key: true selects password mode and shows the close button; false or absent
     * selects SMS-code mode and shows the code button instead.
     */
    public static final String KEY_NEED_OPEN_LOGIN = "key_need_open_login";
    @BindView(R.id.rl_root_view)
    RelativeLayout mRootView;
    @BindView(R.id.iv_login_finish)
    ImageView mLoginBack;
    @BindView(R.id.tv_login_pwd)
    TextView mLoginPwd;
    @BindView(R.id.tv_register_account)
    TextView mRegisterAccount;
    @BindView(R.id.tv_request_code)
    TextView mRequestCode;
    @BindView(R.id.iv_user_login_pwd)
    ImageView mPwdIcon;
    @BindView(R.id.et_login_code_or_pwd)
    EditText mEtCodeOrPwd;
    @BindView(R.id.et_input_phone_num)
    EditText mEtPhoneNum;
    @BindView(R.id.tv_login_btn)
    TextView mTvLoginBtn;
    @BindView(R.id.iv_login_wechat)
    ImageView mIvWechat;
    @BindView(R.id.iv_login_qq)
    ImageView mIvQQ;
    /**
     * Mode flag, set only in initView: true means password login, false means SMS-code login, and
     * it is not reread in onNewIntent.
     */
    private boolean canBack;

    /**
     * Epoch milliseconds of the last successful code request; starting at 0 makes the elapsed time
     * in checkPhoneNum the full current epoch time on the first request.
     */
    private long mLastGetTime = 0;
    /**
     * True while a new code may be requested; cleared on send success and on every countdown tick,
     * and set again when the countdown finishes.
     */
    private boolean isVerify = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlogin_home);
        // Paired with the unregister in onDestroy so onLoginEvent receives events only while this
        // activity exists.
        EventBus.getDefault().register(this);

        initView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancelling stops pending ticks that would otherwise keep updating mRequestCode after the
        // activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Priority 1 puts this subscriber ahead of lower-priority subscribers of the same event on the
     * same thread mode. Only EVENT_LOGGED is acted on; other event kinds fall through and are
     * ignored.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginManager.LoginEvent event) {
        if (event.what == LoginManager.LoginEvent.EVENT_LOGGED) {
            LoginManager.showHomeActivity();
            finish();
        }
    }

    /**
     * One-minute countdown with one-second ticks that locks the code button: each tick blanks its
     * background and shows the whole seconds left, e.g. 45000 ms left gives 45; onFinish restores
     * the background and original label and allows requests again.
     */
    @SuppressLint("SetTextI18n")
    private CountDownTimer timer = new CountDownTimer(1 * 60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntil) {
            isVerify = false;
            mRequestCode.setBackground(null);
            mRequestCode.setText(getString(R.string.activity_login_re_request_code, millisUntil / 1000));
        }

        @Override
        public void onFinish() {
            isVerify = true;
            mRequestCode.setBackgroundResource(R.drawable.setting_sign_out_button_bg);
            mRequestCode.setText(getString(R.string.activity_login_btn_request_code));
        }
    };

    private void initView() {
        mIvQQ.setOnClickListener(this);
        mIvWechat.setOnClickListener(this);
        mRootView.setOnClickListener(this);
        mLoginPwd.setOnClickListener(this);
        mLoginBack.setOnClickListener(this);
        mTvLoginBtn.setOnClickListener(this);
        mRequestCode.setOnClickListener(this);
        mRegisterAccount.setOnClickListener(this);
        // A missing extra defaults to false, i.e. SMS-code mode.
        canBack = getIntent().getBooleanExtra(KEY_NEED_OPEN_LOGIN, false);
        mLoginBack.setVisibility(canBack ? View.VISIBLE : View.GONE);
        mRequestCode.setVisibility(!canBack ? View.VISIBLE : View.GONE);
        mLoginPwd.setText(getString(canBack ?
                R.string.activity_register_pwd_forget :
                R.string.activity_login_btn_pwd));
        mPwdIcon.setImageDrawable(getResources().getDrawable(canBack ?
                R.mipmap.login_input_pwd :
                R.mipmap.login_input_code));
        mEtCodeOrPwd.setHint(getString(canBack ?
                R.string.activity_register_input_pwd :
                R.string.activity_login_input_verification_code));
        // Password mode masks the text and caps it at 16 characters; code mode allows digits only
        // and caps at 4, which matches the length check in userLogin.
        mEtCodeOrPwd.setInputType(canBack ?
                InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT :
                InputType.TYPE_CLASS_NUMBER);
        mEtCodeOrPwd.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(canBack ? 16 : 4)
        });
        // Prefills the phone stored in the session and puts the cursor at its end; skipped when
        // StringUtils.isNull reports it missing.
        String phone = Session.getSession().getUser().getPhone();
        if (!StringUtils.isNull(phone)) {
            mEtPhoneNum.setText(phone);
            mEtPhoneNum.setSelection(phone.length());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_login_finish:
                finish();
                break;
            case R.id.tv_login_pwd:
                // In password mode this link opens the register screen with the forgot-password
                // extra; in code mode it switches to the password login screen.
                if (canBack) {
                    intent.putExtra("key_forget_pwd_or_register", "forget_pwd");
                    ActivityManager.getActivityManager().startWithAction(".activity.login.RegisterAccount", intent);
                } else {
                    //切换至 登录界面密码登录
                    LoginManager.showLoginActivity(true);
                }
                break;
            case R.id.tv_register_account://注册
                ActivityManager.getActivityManager().startWithAction(".activity.login.RegisterAccount");
                break;
            case R.id.tv_request_code://获取验证码
                checkPhoneNum();
                break;
            case R.id.tv_login_btn://登录
                userLogin();
                break;
            case R.id.iv_login_wechat://WeChat
                thirdLogin("WeChat");
                break;
            case R.id.iv_login_qq://QQ
                thirdLogin("QQ");
                break;
            // Tapping the empty background hides the soft keyboard using this view's window token.
            case R.id.rl_root_view://隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 用户登录
     */
    private void userLogin() {
        // Only emptiness of the phone is checked here; the mobile-format check happens in
        // checkPhoneNum before a code is sent.
        String phoneNum = mEtPhoneNum.getText().toString();
        if (StringUtils.isNull(phoneNum)) {
            showToast(getString(R.string.activity_login_input_phone));
            return;
        }
        String code = mEtCodeOrPwd.getText().toString();
        if (canBack) {
            if (TextUtils.isEmpty(code)) {
                showToast(getString(R.string.activity_register_input_pwd));
                return;
            }
        } else {
            // Code mode rejects empty input or more than 4 characters; shorter codes such as "12"
            // still go through to LoginManager.
            if (TextUtils.isEmpty(code) || code.length() > 4) {
                showToast(getString(R.string.register_002));
                return;
            }
        }
        // The mode flag tells LoginManager whether code holds a password or an SMS code.
        LoginManager.userLogin(phoneNum, code, canBack);
    }

    /**
     * 判断手机输入框是否填写正确
     */
    private void checkPhoneNum() {
        String phoneNum = mEtPhoneNum.getText().toString();
        if (StringUtils.isNull(phoneNum)) {
            showToast(getString(R.string.activity_login_input_phone));
            return;
        }
        if (!StringUtils.isMobile(phoneNum)) {
            if (!StringUtils.isMobile(phoneNum)) {
                showToast(getString(R.string.login_new_input_correct));
                return;
            }
        }

        // While a countdown runs, further taps are only logged and no request is sent.
        if (!isVerify) {
            Logger.w(getString(R.string.send_verity_do_not_click));
            return;
        }

        // Second throttle besides isVerify: a request goes out only when more than
        // SMS_SEND_INTERVAL ms have passed since the last success, otherwise the tap is dropped
        // without feedback.
        if ((System.currentTimeMillis() - mLastGetTime) > ConstDefine.SMS_SEND_INTERVAL) {
            sendMsgCode(phoneNum);
        }
    }

    /**
     * 请求验证码
     *
     * @param phoneNum 手机号码
     */
    private void sendMsgCode(String phoneNum) {
        BusinessRequest request = BusinessRequestFactory.getSmsCode(phoneNum, "login");
        request.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, MSHttpResponseHandler.ParseResult data) {
                // Records the send time, starts the countdown and locks the button; the label set
                // here is replaced as soon as the first tick updates the text.
                mLastGetTime = new Date().getTime();
                mRequestCode.setText("验证码发送成功");
                timer.start();
                isVerify = false;
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpResponseHandler.ParseResult data) {
                // Failure leaves isVerify and mLastGetTime untouched, so the user can retry at
                // once.
                showToast("请求验证码业务异常");
            }
        }).execute();
    }

    /**
     * Checks that the matching app is installed before starting auth: WeChat by package name, QQ
     * through the shared Tencent instance, and when that instance is null the QQ check is skipped
     * and auth still starts. A non-null success result hands the type and uid to the phone-binding
     * screen; failure and cancel do nothing.
     */
    private void thirdLogin(final String loginType) {
        if (loginType.equals("WeChat")) {//wx
            boolean isInstalled = CheckAppInstallUtils.IsInstall(this, "com.tencent.mm");
            if (!isInstalled) {
                showToast(getString(R.string.account_111));
                return;
            }
        }
        if (loginType.equals("QQ")) {
            if (MyApplication.mTencent != null) {
                boolean isInstalled = MyApplication.mTencent.isQQInstalled(this);
                if (!isInstalled) {
                    showToast(getString(R.string.account_112));
                    return;
                }
            }
        }
        ThirdLoginAuth thirdLoginAuth = new ThirdLoginAuth();
        thirdLoginAuth.starAuth(loginType, new ResultThirdCallback<UserSimpleInfoEntity, MSHttpException>() {
            @Override
            public void onSuccess(@Nullable UserSimpleInfoEntity result) {
                if (result != null) {
                    Logger.i(result.toString());
                    Intent intent = new Intent();
                    intent.putExtra("third_login_type", loginType);
                    intent.putExtra("third_openid", result.getUid());
                    ActivityManager.getActivityManager().startWithAction(".activity.login.BindPhoneNum", intent);
                }
            }

            @Override
            public void onFailure(String reason) {
                // 第三方登录授权失败
            }

            @Override
            public void onCancel() {
                // 取消第三方授权
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes every activity tracked by ActivityManager rather than going to a
        // previous screen, and returning true consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return exitApp();
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean exitApp() {
        LinkedList<Activity> activities = ActivityManager.getActivityManager().getActivities();
        for (Activity activity : activities) {
            activity.finish();
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("UnLoginHomeActivity", "-->onActivityResult " + requestCode + " resultCode=" + resultCode);
        // Tencent SDK login request codes
        if (requestCode == 11101 ||
                requestCode == 10102) {
            // Forwards these results to a fresh ThirdLoginAuth's listener so the QQ auth flow can
            // complete; any other request code goes only to the superclass.
            Tencent.onActivityResultData(requestCode, resultCode, data, new ThirdLoginAuth().loginListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
