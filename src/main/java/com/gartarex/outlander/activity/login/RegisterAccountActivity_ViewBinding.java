/*
 * Wires ten views of the registration screen into the matching fields of a
 * RegisterAccountActivity, and clears them again on unbind. The one-argument constructor searches
 * the activity window's decor view, while the two-argument one accepts any root view. Each lookup
 * fails at once if the id is missing or the view has another class. unbind may run only once,
 * because it drops the target reference before it nulls the fields.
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

public class RegisterAccountActivity_ViewBinding implements Unbinder {
  /**
   * Held only until unbind runs; null afterwards marks the bindings as cleared.
   */
  private RegisterAccountActivity target;

  @UiThread
  public RegisterAccountActivity_ViewBinding(RegisterAccountActivity target) {
    // Searches the whole window's decor view, so the layout must already be set with
    // setContentView before this constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterAccountActivity_ViewBinding(RegisterAccountActivity target, View source) {
    this.target = target;

    // The quoted string names the field in the error raised when the view is absent or has the
    // wrong class.
    target.mPageTitle = Utils.findRequiredViewAsType(source, R.id.tv_page_title, "field 'mPageTitle'", TextView.class);
    target.mPwdRule = Utils.findRequiredViewAsType(source, R.id.tv_pwd_rule, "field 'mPwdRule'", TextView.class);
    target.mConfirmBtn = Utils.findRequiredViewAsType(source, R.id.tv_register_or_pwd_confirm, "field 'mConfirmBtn'", TextView.class);
    target.mFinish = Utils.findRequiredViewAsType(source, R.id.iv_register_finish, "field 'mFinish'", ImageView.class);
    target.mEtPhone = Utils.findRequiredViewAsType(source, R.id.et_input_phone, "field 'mEtPhone'", EditText.class);
    target.mEtCode = Utils.findRequiredViewAsType(source, R.id.et_input_code, "field 'mEtCode'", EditText.class);
    target.mEtPwd = Utils.findRequiredViewAsType(source, R.id.et_input_pwd, "field 'mEtPwd'", EditText.class);
    target.mEtRePwd = Utils.findRequiredViewAsType(source, R.id.et_input_re_pwd, "field 'mEtRePwd'", EditText.class);
    target.mTvGetCode = Utils.findRequiredViewAsType(source, R.id.tv_get_code, "field 'mTvGetCode'", TextView.class);
    target.mRlRootView = Utils.findRequiredViewAsType(source, R.id.rl_root_view, "field 'mRlRootView'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterAccountActivity target = this.target;
    // A second call to unbind throws here instead of nulling the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPageTitle = null;
    target.mPwdRule = null;
    target.mConfirmBtn = null;
    target.mFinish = null;
    target.mEtPhone = null;
    target.mEtCode = null;
    target.mEtPwd = null;
    target.mEtRePwd = null;
    target.mTvGetCode = null;
    target.mRlRootView = null;
  }
}
