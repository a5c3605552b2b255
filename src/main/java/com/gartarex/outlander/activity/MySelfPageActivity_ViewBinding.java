/*
 * Connects MySelfPageActivity's view fields to the views of its layout, and later disconnects
 * them, through ButterKnife's Unbinder interface. A constructor looks up each view by resource id
 * under a root view, casts it to the field's declared type and assigns it straight into the
 * activity's package-visible fields. unbind() then sets each of those fields back to null and
 * drops the activity reference. The binding therefore holds the activity from construction until
 * unbind, and unbind may run only once.
 */
package com.gartarex.outlander.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvilix.widget.CircleImageView;
import com.gartarex.outlander.R;
import com.zhy.view.flowlayout.TagFlowLayout;

public class MySelfPageActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled and cleared; it is null after unbind, which is how a second
   * unbind is detected.
   */
  private MySelfPageActivity target;

  /**
   * Uses the window's decor view as the search root, so the activity's content must already be set
   * or the required lookups below fail.
   */
  @UiThread
  public MySelfPageActivity_ViewBinding(MySelfPageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup throws IllegalStateException naming the quoted field if the id is absent under
   * source or the view has another class, so the layout must contain all nineteen ids with
   * matching view classes.
   */
  @UiThread
  public MySelfPageActivity_ViewBinding(MySelfPageActivity target, View source) {
    this.target = target;

    target.mTagFlowHobby = Utils.findRequiredViewAsType(source, R.id.tl_tag_list_hobby, "field 'mTagFlowHobby'", TagFlowLayout.class);
    target.mEditFinish = Utils.findRequiredViewAsType(source, R.id.iv_my_self_edit_finish, "field 'mEditFinish'", ImageView.class);
    target.mEditEnd = Utils.findRequiredViewAsType(source, R.id.tv_edit_end, "field 'mEditEnd'", TextView.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scrollview_info, "field 'mScrollView'", ScrollView.class);
    target.mCivHead = Utils.findRequiredViewAsType(source, R.id.civ_my_head, "field 'mCivHead'", CircleImageView.class);
    target.mLlHasRegister = Utils.findRequiredViewAsType(source, R.id.ll_user_has_register, "field 'mLlHasRegister'", LinearLayout.class);
    target.mllFirstLogin = Utils.findRequiredViewAsType(source, R.id.ll_user_first_login, "field 'mllFirstLogin'", LinearLayout.class);
    target.mNickName = Utils.findRequiredViewAsType(source, R.id.tv_user_nickname, "field 'mNickName'", TextView.class);
    target.mUpdateNickName = Utils.findRequiredViewAsType(source, R.id.tv_update_nickname, "field 'mUpdateNickName'", TextView.class);
    target.mRlPersonSex = Utils.findRequiredViewAsType(source, R.id.rl_person_sex, "field 'mRlPersonSex'", RelativeLayout.class);
    target.mTvUserSex = Utils.findRequiredViewAsType(source, R.id.tv_user_sex, "field 'mTvUserSex'", TextView.class);
    target.mInputHeight = Utils.findRequiredViewAsType(source, R.id.et_input_height, "field 'mInputHeight'", EditText.class);
    target.mRlBirthday = Utils.findRequiredViewAsType(source, R.id.rl_person_birthday, "field 'mRlBirthday'", RelativeLayout.class);
    target.mTvBirthday = Utils.findRequiredViewAsType(source, R.id.tv_user_birthday, "field 'mTvBirthday'", TextView.class);
    target.mRlJob = Utils.findRequiredViewAsType(source, R.id.rl_person_job, "field 'mRlJob'", RelativeLayout.class);
    target.mTvUserJob = Utils.findRequiredViewAsType(source, R.id.tv_user_job, "field 'mTvUserJob'", TextView.class);
    target.mTvInfoConfirm = Utils.findRequiredViewAsType(source, R.id.tv_input_user_info_confirm, "field 'mTvInfoConfirm'", TextView.class);
    target.mAutograph = Utils.findRequiredViewAsType(source, R.id.et_input_autograph, "field 'mAutograph'", EditText.class);
    target.mLlRootView = Utils.findRequiredViewAsType(source, R.id.rl_root_view, "field 'mLlRootView'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MySelfPageActivity target = this.target;
    // Fails fast on a repeated call instead of silently nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later unbind hits the check above.
    this.target = null;

    // After this point the activity's view fields hold null, and code in the activity that reads
    // them gets null rather than the old views.
    target.mTagFlowHobby = null;
    target.mEditFinish = null;
    target.mEditEnd = null;
    target.mScrollView = null;
    target.mCivHead = null;
    target.mLlHasRegister = null;
    target.mllFirstLogin = null;
    target.mNickName = null;
    target.mUpdateNickName = null;
    target.mRlPersonSex = null;
    target.mTvUserSex = null;
    target.mInputHeight = null;
    target.mRlBirthday = null;
    target.mTvBirthday = null;
    target.mRlJob = null;
    target.mTvUserJob = null;
    target.mTvInfoConfirm = null;
    target.mAutograph = null;
    target.mLlRootView = null;
  }
}
