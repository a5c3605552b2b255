/*
 * Builds a paged emoji keyboard from a ViewPager, a text page indicator and a click listener. The
 * adapter builds each page on demand in createPage, filling cells from EmojiManager's list as it
 * stands at that moment. Before EmojiManager.init a page therefore holds only blank cells and the
 * delete key. Every key, the delete key included, reports through onKey, which forwards the key's
 * text to the listener if one is set. Views are not cached, so a page the pager drops is rebuilt
 * when shown again.
 */
package com.gartarex.outlander.im.input.emoji.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartarex.outlander.R;
import com.gartarex.outlander.im.input.emoji.EmojiManager;
import com.gartarex.outlander.im.input.emoji.EmojiUtil;

/**
 * Pages of emoji, EmojiUtil.ROW rows of EmojiUtil.COLUMN keys each. A page holds
 * EmojiUtil.getOnePageSize() emoji and ends with a delete key, which reports "/DEL".
 */
public class EmojiKeyBoard extends LinearLayout {

    /**
     * What the delete key reports.
     */
    public static final String DELETE = "/DEL";

    private OnEmojiItemClickListener mItemClickListener;
    private TextView mPageIndicator;

    public EmojiKeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.layout_emoji_keyboard, this);

        ViewPager pager = findViewById(R.id.emoji_pager);
        mPageIndicator = findViewById(R.id.emoji_page_indicator);
        // Read once, so the adapter and the indicator keep this count even if the emoji list
        // changes later.
        final int pageCount = EmojiUtil.getPageSize();
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pageCount;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is its own view, so identity is the match test.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = createPage(position);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The dropped page is discarded; showing it again calls createPage anew.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position, pageCount);
            }
        });
        // ViewPager does not call onPageSelected for the initial page, so the indicator is set
        // here.
        showPage(0, pageCount);
    }

    public void setItemClickListener(OnEmojiItemClickListener listener) {
        mItemClickListener = listener;
    }

    private void showPage(int page, int pageCount) {
        // With no pages the indicator is blank; otherwise position 2 of 5 pages reads "3/5",
        // because the position is 0-based.
        mPageIndicator.setText(pageCount > 0 ? (page + 1) + "/" + pageCount : "");
    }

    /**
     * Rows of keys for one page; cells after the last emoji stay empty, the last cell deletes.
     */
    private View createPage(int page) {
        Context context = getContext();
        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(VERTICAL);
        // Emoji index of the page's first cell; for example, with 20 emoji per page, page 2 starts
        // at index 40.
        int first = page * EmojiUtil.getOnePageSize();
        int cell = 0;
        for (int r = 0; r < EmojiUtil.ROW; r++) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(HORIZONTAL);
            for (int c = 0; c < EmojiUtil.COLUMN; c++, cell++) {
                View key;
                // The grid's last cell is always the delete key, however many emoji remain; with 3
                // rows of 7 keys that is cell 20.
                if (cell == EmojiUtil.COLUMN * EmojiUtil.ROW - 1) {
                    key = inflate(context, R.layout.item_emoji_delete, null);
                    key.setOnClickListener(v -> onKey(DELETE));
                } else if (first + cell < EmojiManager.getSize()) {
                    // A fresh local on each pass, so each click listener captures its own emoji
                    // index.
                    int index = first + cell;
                    ImageView image = (ImageView) inflate(context, R.layout.item_emoji, null);
                    image.setImageResource(EmojiManager.getDrawable(index));
                    image.setContentDescription(EmojiManager.getEmoji(index));
                    image.setOnClickListener(v -> onKey(EmojiManager.getEmoji(index)));
                    key = image;
                } else {
                    // A blank view keeps the unused cells of a partly filled page at the same
                    // width as the others.
                    key = new View(context);
                }
                // Zero width with weight 1 splits each row evenly among COLUMN keys; the rows
                // split the height the same way.
                row.addView(key, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
            rows.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
        return rows;
    }

    private void onKey(String emoji) {
        if (mItemClickListener != null) {
            // Taps made before a listener is set are ignored.
            mItemClickListener.onClick(emoji);
        }
    }

    public interface OnEmojiItemClickListener {
        /**
         * @param emoji the emoji's text, or "/DEL" for the delete key
         */
        void onClick(String emoji);
    }
}
