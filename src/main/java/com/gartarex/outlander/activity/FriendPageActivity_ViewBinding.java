/*
 * Finds each @BindView view of FriendPageActivity in a root view and assigns it to the matching
 * field, then clears the fields again on unbind. Each lookup goes through
 * Utils.findRequiredViewAsType, which fails with the quoted field name when an id is absent or has
 * the wrong type, so the layout must contain all twelve ids.
 */
package com.gartarex.outlander.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvilix.widget.RoundImageView;
import com.gartarex.outlander.R;
import com.zhy.view.flowlayout.TagFlowLayout;

public class FriendPageActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind and null afterwards, which is how a second unbind is detected.
   */
  private FriendPageActivity target;

  @UiThread
  public FriendPageActivity_ViewBinding(FriendPageActivity target) {
    // Binds against the window's decor view, so it works only after setContentView has installed
    // the layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FriendPageActivity_ViewBinding(FriendPageActivity target, View source) {
    this.target = target;

    // Fields are assigned in order, so a missing view throws before any later field is set.
    target.mTagFlow = Utils.findRequiredViewAsType(source, R.id.tl_tag_friend_page, "field 'mTagFlow'", TagFlowLayout.class);
    target.mPageFinish = Utils.findRequiredViewAsType(source, R.id.iv_friend_finish, "field 'mPageFinish'", ImageView.class);
    target.mOutLander = Utils.findRequiredViewAsType(source, R.id.ll_outlander_from, "field 'mOutLander'", LinearLayout.class);
    target.mHatePeople = Utils.findRequiredViewAsType(source, R.id.tv_friend_hate, "field 'mHatePeople'", TextView.class);
    target.mSendBtnMsg = Utils.findRequiredViewAsType(source, R.id.tv_friend_send_msg, "field 'mSendBtnMsg'", TextView.class);
    target.mFriendHead = Utils.findRequiredViewAsType(source, R.id.riv_friend_head, "field 'mFriendHead'", RoundImageView.class);
    target.mTvNickName = Utils.findRequiredViewAsType(source, R.id.tv_friend_nickname, "field 'mTvNickName'", TextView.class);
    target.mTvSex = Utils.findRequiredViewAsType(source, R.id.iv_friend_sex, "field 'mTvSex'", ImageView.class);
    target.mUserLabelTitle = Utils.findRequiredViewAsType(source, R.id.tv_user_page_info, "field 'mUserLabelTitle'", TextView.class);
    target.mTvAge = Utils.findRequiredViewAsType(source, R.id.tv_friend_age, "field 'mTvAge'", TextView.class);
    target.mTvHeight = Utils.findRequiredViewAsType(source, R.id.tv_friend_height, "field 'mTvHeight'", TextView.class);
    target.mTvSignature = Utils.findRequiredViewAsType(source, R.id.tv_friend_signature, "field 'mTvSignature'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FriendPageActivity target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so that this binder no longer holds the activity.
    this.target = null;

    // After this, any use of the view fields throws NullPointerException.
    target.mTagFlow = null;
    target.mPageFinish = null;
    target.mOutLander = null;
    target.mHatePeople = null;
    target.mSendBtnMsg = null;
    target.mFriendHead = null;
    target.mTvNickName = null;
    target.mTvSex = null;
    target.mUserLabelTitle = null;
    target.mTvAge = null;
    target.mTvHeight = null;
    target.mTvSignature = null;
  }
}
