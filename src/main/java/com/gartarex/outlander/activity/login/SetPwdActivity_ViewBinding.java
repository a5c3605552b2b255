/*
 * Looks up the set-password screen's confirm button, its two password fields and its finish image
 * in a given view tree, and stores them on the activity. unbind later nulls the same four fields.
 * The constructor must run first, and unbind may run only once per binding.
 */
package com.gartarex.outlander.activity.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gartarex.outlander.R;

/**
 * Binds the four SetPwdActivity views and clears them on unbind.
 */
public class SetPwdActivity_ViewBinding implements Unbinder {
  private SetPwdActivity target;

  @UiThread
  public SetPwdActivity_ViewBinding(SetPwdActivity target, View source) {
    this.target = target;

    // Each lookup throws when the tree has no view with that id or the view is not of the named
    // class, so a layout mismatch shows up at bind time.
    target.mConfirmBtn = Utils.findRequiredViewAsType(source, R.id.tv_register_or_pwd_confirm, "field 'mConfirmBtn'", TextView.class);
    target.mEtSetPwd = Utils.findRequiredViewAsType(source, R.id.et_set_pwd, "field 'mEtSetPwd'", EditText.class);
    target.mEtSetRePwd = Utils.findRequiredViewAsType(source, R.id.et_set_repwd, "field 'mEtSetRePwd'", EditText.class);
    target.mFinish = Utils.findRequiredViewAsType(source, R.id.iv_set_pwd_finish, "field 'mFinish'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SetPwdActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference before the fields means a second unbind hits the exception above.
    this.target = null;

    target.mConfirmBtn = null;
    target.mEtSetPwd = null;
    target.mEtSetRePwd = null;
    target.mFinish = null;
  }
}
