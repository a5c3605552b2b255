package com.gartarex.outlander.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gartarex.outlander.R;

/**
 * Connects ChatFragment's four view fields to views in its inflated layout and clears them again.
 * ButterKnife.bind in ChatFragment creates this object and returns it as the Unbinder that
 * onDestroyView calls.
 */
public class ChatFragment_ViewBinding implements Unbinder {
  private ChatFragment target;

  @UiThread
  public ChatFragment_ViewBinding(ChatFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, and names
    // the field in the message.
    target.mChatConversion = Utils.findRequiredViewAsType(source, R.id.tv_fm_chat_conversion, "field 'mChatConversion'", TextView.class);
    target.mChatFriendList = Utils.findRequiredViewAsType(source, R.id.tv_fm_chat_friend_list, "field 'mChatFriendList'", TextView.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.vp_chat_fragment, "field 'mViewPager'", ViewPager.class);
    target.mUnReadMessage = Utils.findRequiredViewAsType(source, R.id.conversation_unread_count, "field 'mUnReadMessage'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped first, so a second unbind fails at the null check above.
    this.target = null;

    target.mChatConversion = null;
    target.mChatFriendList = null;
    target.mViewPager = null;
    target.mUnReadMessage = null;
  }
}
