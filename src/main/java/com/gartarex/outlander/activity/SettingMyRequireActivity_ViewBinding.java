/*
 * Binds the annotated widget fields of SettingMyRequireActivity to views found by id, and clears
 * them again. The one-argument constructor searches the activity window's decor view; the
 * two-argument one fills each field from the given root view. unbind nulls the fields and the
 * stored target, and may be called only once.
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
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.crystal.crystalrangeseekbar.widgets.CrystalSeekbar;
import com.zhy.view.flowlayout.TagFlowLayout;

/**
 * 功能: 由ButterKnife 生成
 */
public class SettingMyRequireActivity_ViewBinding implements Unbinder {
    private SettingMyRequireActivity target;

    @UiThread
    public SettingMyRequireActivity_ViewBinding(SettingMyRequireActivity target) {
        // Uses the whole window as the search root, so the layout must already have been set with
        // setContentView.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SettingMyRequireActivity_ViewBinding(SettingMyRequireActivity target, View source) {
        this.target = target;

        // Each lookup requires the id to exist with the given type; ButterKnife throws, naming the
        // quoted field in its message, when a view is missing or has another type.
        target.mDistanceSeekBar = Utils.findRequiredViewAsType(source, R.id.range_seek_bar_distance, "field 'mDistanceSeekBar'", CrystalSeekbar.class);
        target.mHeightSeekBar = Utils.findRequiredViewAsType(source, R.id.range_seek_bar_height, "field 'mHeightSeekBar'", CrystalRangeSeekbar.class);
        target.mTagSex = Utils.findRequiredViewAsType(source, R.id.tl_tag_find_sex, "field 'mTagSex'", TagFlowLayout.class);
        target.mUserMinHeight = Utils.findRequiredViewAsType(source, R.id.tv_user_min_height, "field 'mUserMinHeight'", TextView.class);
        target.mUserMaxHeight = Utils.findRequiredViewAsType(source, R.id.tv_user_max_height, "field 'mUserMaxHeight'", TextView.class);
        target.mAgeSeekBar = Utils.findRequiredViewAsType(source, R.id.range_seek_bar_age, "field 'mAgeSeekBar'", CrystalRangeSeekbar.class);
        target.mUserMinAge = Utils.findRequiredViewAsType(source, R.id.tv_user_min_age, "field 'mUserMinAge'", TextView.class);
        target.mUserMaxAge = Utils.findRequiredViewAsType(source, R.id.tv_user_max_age, "field 'mUserMaxAge'", TextView.class);
        target.mUserDistance = Utils.findRequiredViewAsType(source, R.id.tv_user_distance, "field 'mUserDistance'", TextView.class);
        target.mTvEditEnd = Utils.findRequiredViewAsType(source, R.id.tv_edit_end, "field 'mTvEditEnd'", TextView.class);
        target.mUserMessage = Utils.findRequiredViewAsType(source, R.id.et_find_user_message, "field 'mUserMessage'", EditText.class);
        target.mPageFinish = Utils.findRequiredViewAsType(source, R.id.iv_my_self_edit_finish, "field 'mPageFinish'", ImageView.class);

        target.mLlRootView = Utils.findRequiredViewAsType(source, R.id.rl_root_view, "field 'mLlRootView'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SettingMyRequireActivity target = this.target;
        // Clearing target first makes a second call to unbind fail with an exception instead of
        // nulling the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Once this runs, every widget field in the activity is null, which is why
        // updateFindTAInfo checks them before touching the views.
        target.mDistanceSeekBar = null;
        target.mHeightSeekBar = null;
        target.mTagSex = null;
        target.mUserMinHeight = null;
        target.mUserMaxHeight = null;
        target.mAgeSeekBar = null;
        target.mUserMinAge = null;
        target.mUserMaxAge = null;
        target.mUserDistance = null;
        target.mTvEditEnd = null;
        target.mUserMessage = null;
        target.mPageFinish = null;

        target.mLlRootView = null;
    }
}
