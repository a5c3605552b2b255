package com.gartarex.outlander.activity.im.adapter;

import android.content.Context;

/**
 * 私聊适配器
 */
public class PrivateChatAdapter extends ChatAdapter {
    /**
     * Makes the package-private ChatAdapter constructor public and adds no behaviour.
     */
    public PrivateChatAdapter(Context context) {
        super(context);
    }
}
