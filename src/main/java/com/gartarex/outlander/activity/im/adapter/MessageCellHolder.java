package com.gartarex.outlander.activity.im.adapter;

import android.support.v7.widget.RecyclerView;

import com.gartarex.outlander.activity.im.cell.base.MessageCell;

/**
 * The item view is always the MessageCell passed in, so the cast in getMessageCell holds.
 */
public class MessageCellHolder  extends RecyclerView.ViewHolder{
    public MessageCellHolder(MessageCell itemView) {
        super(itemView);
    }

    public MessageCell getMessageCell() {
        return (MessageCell) itemView;
    }
}
