/*
 * Screen where a user enters and confirms a new password for the phone number passed in the
 * "USER_PHONE" extra. initView sets up the confirm button and the close icon, and onClick routes
 * taps on them. shouldJumpNextPage validates both inputs before it sends the set-password request.
 * When a token comes back, it is stored on the session user, the app opens the
 * ".activity.MySelfPage" action with tagFrom "REGISTER", and this screen finishes.
 */
package com.gartarex.outlander.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvilix.ActivityManager;
import com.pelvilix.net.HttpCallbackEmptyImplements;
import com.pelvilix.net.MSHttpRequest;
import com.pelvilix.net.MSHttpResponseHandler;
import com.pelvilix.utls.StringUtils;
import com.gartarex.outlander.BaseActivity;
import com.gartarex.outlander.R;
import com.gartarex.outlander.http.BusinessRequestFactory;
import com.gartarex.outlander.session.Session;

public class SetPwdActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.tv_register_or_pwd_confirm)
    TextView mConfirmBtn;
    @BindView(R.id.et_set_pwd)
    EditText mEtSetPwd;
    @BindView(R.id.et_set_repwd)
    EditText mEtSetRePwd;
    @BindView(R.id.iv_set_pwd_finish)
    ImageView mFinish;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_set_password);
        initView();
    }

    private void initView() {
        String phone = getIntent().getStringExtra("USER_PHONE");
        mConfirmBtn.setText(getString(R.string.activity_register_next_step));
        // The close icon is shown only when StringUtils.isNull reports the phone extra as missing;
        // when a phone is given, the icon is hidden.
        mFinish.setVisibility(StringUtils.isNull(phone) ? View.VISIBLE : View.GONE);
        mConfirmBtn.setOnClickListener(this);
        mFinish.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_register_or_pwd_confirm:
                shouldJumpNextPage();
                break;
            case R.id.iv_set_pwd_finish:
                finish();
                break;
        }
    }

    private void shouldJumpNextPage() {
        String uPwd = mEtSetPwd.getText().toString();
        String uRePwd = mEtSetRePwd.getText().toString();
        // Checks run in order and stop at the first failure, so each tap shows at most one toast:
        // an empty field, then a length under 6, then a mismatch.
        if (StringUtils.isNull(uPwd) || StringUtils.isNull(uRePwd)) {
            showToast(getString(R.string.activity_register_input_pwd));
            return;
        }
        // Both fields are measured, so "abc12" (5 characters) in either field stops here even when
        // the two entries match.
        if (uPwd.length() < 6 || uRePwd.length() < 6) {
            showToast(getString(R.string.login_010));
            return;
        }
        if (!StringUtils.isEqual(uPwd, uRePwd)) {
            showToast(getString(R.string.activity_register_pwd_error));
            return;
        }
        // uRePwd is sent, and past the equality check it holds the same text as uPwd. The phone
        // number is read from the intent again, just as initView reads it.
        BusinessRequestFactory.setPassword(getIntent().getStringExtra("USER_PHONE"), uRePwd).setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, MSHttpResponseHandler.ParseResult data) {
                Intent intent = new Intent();
                // A success response without a data payload does nothing: no token is stored,
                // nothing is opened, and the screen stays open.
                if (data != null && data.data != null) {
                    String json = (String) data.data;
                    JSONObject jsonObject = JSON.parseObject(json);
                    Session.getSession().getUser().setToken(jsonObject.getString("token"));
                    intent.putExtra("tagFrom", "REGISTER");
                    ActivityManager.getActivityManager().startWithAction(".activity.MySelfPage", intent);
                    finish();
                }
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpResponseHandler.ParseResult data) {
                showToast(data.msg);
                // A failure with code "1" still carries a token and is handled like a success
                // after the message toast; any other code only shows the message.
                if (data.code.equals("1")) {
                    String json = (String) data.data;
                    JSONObject jsonObject = JSON.parseObject(json);
                    Session.getSession().getUser().setToken(jsonObject.getString("token"));
                    Intent intent = new Intent();
                    intent.putExtra("tagFrom", "REGISTER");
                    ActivityManager.getActivityManager().startWithAction(".activity.MySelfPage", intent);
                    finish();
                }
            }
        }).execute();

    }
}
