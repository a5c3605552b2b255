/*
 * Binds BindPhoneNumActivity's seven view fields to views looked up by id and nulls them again on
 * unbind. The one-argument constructor uses the window's decor view as the root for the lookups.
 * Each lookup is required and typed, so a missing view or a view of the wrong class fails during
 * binding. unbind works once, because it clears target before clearing the fields.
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

public class BindPhoneNumActivity_ViewBinding implements Unbinder {
  private BindPhoneNumActivity target;

  @UiThread
  public BindPhoneNumActivity_ViewBinding(BindPhoneNumActivity target) {
    // The decor view holds the whole window, so every id set by setContentView can be found under
    // it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BindPhoneNumActivity_ViewBinding(BindPhoneNumActivity target, View source) {
    this.target = target;

    // The quoted field name is the description used in the error message if the view is missing or
    // has a different class.
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.rl_root_view, "field 'mRootView'", RelativeLayout.class);
    target.mLoginBack = Utils.findRequiredViewAsType(source, R.id.iv_login_finish, "field 'mLoginBack'", ImageView.class);
    target.mRequestCode = Utils.findRequiredViewAsType(source, R.id.tv_request_code, "field 'mRequestCode'", TextView.class);
    target.mPwdIcon = Utils.findRequiredViewAsType(source, R.id.iv_user_login_pwd, "field 'mPwdIcon'", ImageView.class);
    target.mEtCodeOrPwd = Utils.findRequiredViewAsType(source, R.id.et_login_code_or_pwd, "field 'mEtCodeOrPwd'", EditText.class);
    target.mEtPhoneNum = Utils.findRequiredViewAsType(source, R.id.et_input_phone_num, "field 'mEtPhoneNum'", EditText.class);
    target.mTvLoginBtn = Utils.findRequiredViewAsType(source, R.id.tv_login_btn, "field 'mTvLoginBtn'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BindPhoneNumActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the activity's references to its views.
    target.mRootView = null;
    target.mLoginBack = null;
    target.mRequestCode = null;
    target.mPwdIcon = null;
    target.mEtCodeOrPwd = null;
    target.mEtPhoneNum = null;
    target.mTvLoginBtn = null;
  }
}
