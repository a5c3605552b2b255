package com.gartarex.outlander.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gartarex.outlander.R;

/**
 * Connects ConversionFragment's single RecyclerView field to its layout and clears it on unbind.
 * The target is dropped first, so a repeated unbind fails fast.
 */
public class ConversionFragment_ViewBinding implements Unbinder {
  private ConversionFragment target;

  @UiThread
  public ConversionFragment_ViewBinding(ConversionFragment target, View source) {
    this.target = target;

    // Throws when rv_chat_listView is missing from the layout or is not a RecyclerView.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_chat_listView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConversionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
