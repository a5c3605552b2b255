/*
 * Fills the four SettingActivity view fields from the given root view and sets them back to null
 * on unbind. The target is cleared first, so a second unbind throws.
 */
package com.gartarex.outlander.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gartarex.outlander.R;

/**
 * Binds the four SettingActivity views and clears them on unbind.
 */
public class SettingActivity_ViewBinding implements Unbinder {
  private SettingActivity target;

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target, View source) {
    this.target = target;

    // Each lookup fails with an error naming the quoted field if the id is missing or the view has
    // another type.
    target.mRlLikeTa = Utils.findRequiredViewAsType(source, R.id.rl_person_like_ta, "field 'mRlLikeTa'", RelativeLayout.class);
    target.mRlPersonHome = Utils.findRequiredViewAsType(source, R.id.rl_person_home, "field 'mRlPersonHome'", RelativeLayout.class);
    target.mSignOut = Utils.findRequiredViewAsType(source, R.id.tv_setting_sign_out, "field 'mSignOut'", TextView.class);
    target.mSetFinish = Utils.findRequiredViewAsType(source, R.id.iv_setting_finish, "field 'mSetFinish'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingActivity target = this.target;
    // Calling unbind twice throws, because the first call already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRlLikeTa = null;
    target.mRlPersonHome = null;
    target.mSignOut = null;
    target.mSetFinish = null;
  }
}
