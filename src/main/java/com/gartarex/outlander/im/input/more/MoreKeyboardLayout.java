/*
 * Builds the chat's extra-content panel. setKeyBordData inflates one icon-and-label key per
 * MoreContentEntity into the items row and wires each key to the registered listener. The listener
 * receives the entity and reads its code through getMoreContent. The panel stays empty until
 * setKeyBordData runs. The listener may be set before or after that call, because each tap reads
 * it at the moment it happens.
 */
package com.gartarex.outlander.im.input.more;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartarex.outlander.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The "more" panel: one key per content the chat can send besides text. A key reports its
 * MoreContentEntity; the codes are those MoreInputSource handles (1 album, 2 camera, 4 location).
 */
public class MoreKeyboardLayout extends LinearLayout {

    /**
     * These are the values getMoreContent returns for the three keys, so a listener switches on
     * them.
     */
    public static final int CONTENT_ALBUM = 1;
    public static final int CONTENT_CAMERA = 2;
    public static final int CONTENT_LOCATION = 4;

    private LinearLayout mItemsView;
    private OnMoreContentListener mListener;

    public MoreKeyboardLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        inflate(context, R.layout.layout_more_keyboard, this);
        mItemsView = findViewById(R.id.more_keyboard_items);
    }

    /**
     * Fills the panel with its keys.
     */
    public void setKeyBordData() {
        List<MoreContentEntity> items = new ArrayList<>();
        items.add(new MoreContentEntity(CONTENT_ALBUM, R.string.chat_more_album, R.mipmap.chat_more_album));
        items.add(new MoreContentEntity(CONTENT_CAMERA, R.string.chat_more_camera, R.mipmap.chat_more_camera));
        items.add(new MoreContentEntity(CONTENT_LOCATION, R.string.chat_more_location, R.mipmap.chat_more_location));

        // Clearing first makes a repeated call replace the keys instead of adding a second set.
        mItemsView.removeAllViews();
        for (MoreContentEntity item : items) {
            View key = inflate(getContext(), R.layout.item_more_keyboard, null);
            ((ImageView) key.findViewById(R.id.more_item_icon)).setImageResource(item.icon);
            ((TextView) key.findViewById(R.id.more_item_name)).setText(item.name);
            // mListener is read at tap time, so a key tapped while no listener is set does
            // nothing.
            key.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onClick(item);
                }
            });
            // Zero width with weight 1 gives each key an equal share of the row.
            mItemsView.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setOnMoreContentClickListener(OnMoreContentListener listener) {
        mListener = listener;
    }

    /**
     * One key of the panel.
     */
    public static class MoreContentEntity {
        /**
         * name and icon are resource ids used only while building the key; only the content code
         * leaves the panel.
         */
        private final int moreContent;
        private final int name;
        private final int icon;

        MoreContentEntity(int moreContent, int name, int icon) {
            this.moreContent = moreContent;
            this.name = name;
            this.icon = icon;
        }

        public int getMoreContent() {
            return moreContent;
        }
    }

    public interface OnMoreContentListener {
        void onClick(MoreContentEntity item);
    }
}
