/*
 * Binds and clears the three view fields of FriendListFragment for ButterKnife. The constructor
 * looks up each view by id under the given root and casts it to the field's type, failing if a
 * view is absent or of another type. unbind nulls the fields and may run only once; a second call
 * throws IllegalStateException.
 */
package com.gartarex.outlander.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvilix.widget.MyAmazingListView;
import com.pelvilix.widget.QuickIndexBar;
import com.gartarex.outlander.R;

public class FriendListFragment_ViewBinding implements Unbinder {
  private FriendListFragment target;

  @UiThread
  public FriendListFragment_ViewBinding(FriendListFragment target, View source) {
    this.target = target;

    target.mAmazingListView = Utils.findRequiredViewAsType(source, R.id.friend_list, "field 'mAmazingListView'", MyAmazingListView.class);
    target.quickIndexBar = Utils.findRequiredViewAsType(source, R.id.friend_list_quick_index, "field 'quickIndexBar'", QuickIndexBar.class);
    target.mSearchFriend = Utils.findRequiredViewAsType(source, R.id.et_search_friend, "field 'mSearchFriend'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FriendListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call see null and throw, instead of clearing
    // the fields twice.
    this.target = null;

    target.mAmazingListView = null;
    target.quickIndexBar = null;
    target.mSearchFriend = null;
  }
}
