/*
 * Binds the login activity's eleven view fields to views found by id and clears them again on
 * unbind. One constructor searches under the window's decor view, the other under any given root
 * view. unbind nulls every field and may run only once per binding.
 */
package com.gartarex.outlander.activity.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gartarex.outlander.R;

public class UnLoginHomeActivity_ViewBinding implements Unbinder {
  private UnLoginHomeActivity target;

  @UiThread
  public UnLoginHomeActivity_ViewBinding(UnLoginHomeActivity target) {
    // Uses the decor view as the lookup root, so the content view must already be set when this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UnLoginHomeActivity_ViewBinding(UnLoginHomeActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when an id is missing or the view has another type, naming the
    // quoted field in the error.
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.rl_root_view, "field 'mRootView'", RelativeLayout.class);
    target.mLoginBack = Utils.findRequiredViewAsType(source, R.id.iv_login_finish, "field 'mLoginBack'", ImageView.class);
    target.mLoginPwd = Utils.findRequiredViewAsType(source, R.id.tv_login_pwd, "field 'mLoginPwd'", TextView.class);
    target.mRegisterAccount = Utils.findRequiredViewAsType(source, R.id.tv_register_account, "field 'mRegisterAccount'", TextView.class);
    target.mRequestCode = Utils.findRequiredViewAsType(source, R.id.tv_request_code, "field 'mRequestCode'", TextView.class);
    target.mPwdIcon = Utils.findRequiredViewAsType(source, R.id.iv_user_login_pwd, "field 'mPwdIcon'", ImageView.class);
    target.mEtCodeOrPwd = Utils.findRequiredViewAsType(source, R.id.et_login_code_or_pwd, "field 'mEtCodeOrPwd'", EditText.class);
    target.mEtPhoneNum = Utils.findRequiredViewAsType(source, R.id.et_input_phone_num, "field 'mEtPhoneNum'", EditText.class);
    target.mTvLoginBtn = Utils.findRequiredViewAsType(source, R.id.tv_login_btn, "field 'mTvLoginBtn'", TextView.class);
    target.mIvWechat = Utils.findRequiredViewAsType(source, R.id.iv_login_wechat, "field 'mIvWechat'", ImageView.class);
    target.mIvQQ = Utils.findRequiredViewAsType(source, R.id.iv_login_qq, "field 'mIvQQ'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UnLoginHomeActivity target = this.target;
    // A second call throws, because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;
    target.mLoginBack = null;
    target.mLoginPwd = null;
    target.mRegisterAccount = null;
    target.mRequestCode = null;
    target.mPwdIcon = null;
    target.mEtCodeOrPwd = null;
    target.mEtPhoneNum = null;
    target.mTvLoginBtn = null;
    target.mIvWechat = null;
    target.mIvQQ = null;
  }
}
