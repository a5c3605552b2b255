/*
 * Binds the seven view fields of HomeFragment for ButterKnife and clears them again. The
 * constructor finds each view by id under the given root and casts it to the field's type, failing
 * if a view is missing or of another type, so the layout must hold all seven ids. unbind nulls
 * every field, which is why HomeFragment's delayed callbacks test mSpViewAnim for null before use.
 * A second unbind throws IllegalStateException.
 */
package com.gartarex.outlander.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvilix.widget.CircleImageView;
import com.gartarex.outlander.R;
import com.gartarex.outlander.widget.SpreadView;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  @UiThread
  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    // The target is kept so that unbind can reach and clear its fields later.
    this.target = target;

    target.mBtnHomeFind = Utils.findRequiredViewAsType(source, R.id.ll_home_find, "field 'mBtnHomeFind'", LinearLayout.class);
    target.mBtnHomeLocation = Utils.findRequiredViewAsType(source, R.id.ll_home_location, "field 'mBtnHomeLocation'", LinearLayout.class);
    target.mPersonHome = Utils.findRequiredViewAsType(source, R.id.iv_person_home, "field 'mPersonHome'", ImageView.class);
    target.mFindSet = Utils.findRequiredViewAsType(source, R.id.iv_set_home, "field 'mFindSet'", ImageView.class);
    target.mFindDarlingToLocation = Utils.findRequiredViewAsType(source, R.id.iv_start_find_darling, "field 'mFindDarlingToLocation'", ImageView.class);
    target.mSpViewAnim = Utils.findRequiredViewAsType(source, R.id.spread_view_animation, "field 'mSpViewAnim'", SpreadView.class);
    target.mUserImg = Utils.findRequiredViewAsType(source, R.id.img_head, "field 'mUserImg'", CircleImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields marks this binding as used, so a repeated unbind fails at
    // the null check instead of clearing fields again.
    this.target = null;

    target.mBtnHomeFind = null;
    target.mBtnHomeLocation = null;
    target.mPersonHome = null;
    target.mFindSet = null;
    target.mFindDarlingToLocation = null;
    target.mSpViewAnim = null;
    target.mUserImg = null;
  }
}
