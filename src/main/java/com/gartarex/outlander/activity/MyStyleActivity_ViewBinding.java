/*
 * Connects MyStyleActivity's ten view fields to views looked up by id under a root view and clears
 * them again in unbind(), following ButterKnife's Unbinder contract. The binding holds the
 * activity from construction until unbind, which may be called only once.
 */
package com.gartarex.outlander.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gartarex.outlander.R;
import com.zhy.view.flowlayout.TagFlowLayout;

public class MyStyleActivity_ViewBinding implements Unbinder {
  private MyStyleActivity target;

  @UiThread
  public MyStyleActivity_ViewBinding(MyStyleActivity target) {
    // Searches from the decor view, so setContentView must already have run; otherwise the first
    // required lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyStyleActivity_ViewBinding(MyStyleActivity target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException naming the quoted field if the id is missing or the
    // view is of another class; mLlRootView, for example, must be a LinearLayout.
    target.finishPage = Utils.findRequiredViewAsType(source, R.id.iv_my_style_finish, "field 'finishPage'", ImageView.class);
    target.mTopsFlow = Utils.findRequiredViewAsType(source, R.id.tl_tag_list_top, "field 'mTopsFlow'", TagFlowLayout.class);
    target.mBottomFlow = Utils.findRequiredViewAsType(source, R.id.tl_tag_list_bottom, "field 'mBottomFlow'", TagFlowLayout.class);
    target.mHairFlow = Utils.findRequiredViewAsType(source, R.id.tl_tag_list_hair, "field 'mHairFlow'", TagFlowLayout.class);
    target.mBtnConfirm = Utils.findRequiredViewAsType(source, R.id.tv_my_style_confirm, "field 'mBtnConfirm'", TextView.class);
    target.mTvtGlasses = Utils.findRequiredViewAsType(source, R.id.tv_my_style_has_glasses, "field 'mTvtGlasses'", TextView.class);
    target.mStyleTaInput = Utils.findRequiredViewAsType(source, R.id.ll_style_ta_input, "field 'mStyleTaInput'", LinearLayout.class);
    target.mTvStyleTitle = Utils.findRequiredViewAsType(source, R.id.tv_style_title, "field 'mTvStyleTitle'", TextView.class);
    target.mEtFindDarlingInput = Utils.findRequiredViewAsType(source, R.id.et_find_darling_input, "field 'mEtFindDarlingInput'", EditText.class);
    target.mLlRootView = Utils.findRequiredViewAsType(source, R.id.rl_root_view, "field 'mLlRootView'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyStyleActivity target = this.target;
    // A second unbind finds target null and throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // From here on, code in the activity that reads these views gets null.
    target.finishPage = null;
    target.mTopsFlow = null;
    target.mBottomFlow = null;
    target.mHairFlow = null;
    target.mBtnConfirm = null;
    target.mTvtGlasses = null;
    target.mStyleTaInput = null;
    target.mTvStyleTitle = null;
    target.mEtFindDarlingInput = null;
    target.mLlRootView = null;
  }
}
