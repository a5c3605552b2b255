/*
 * Replaces the support toolbar's built-in title, subtitle and navigation text with TextViews
 * inflated from two layouts, and can turn the title into a tap target that opens a drop-down list
 * of choices. Each title, subtitle and navigation setter records its text, color or appearance in
 * a field and applies it to the matching view if that view has been looked up; the lookups happen
 * lazily by id, and cached styling is applied at lookup. setNavigationMenu creates a
 * ListPopupWindow and MenuAdapter once, feeds the adapter the item list, keeps the selected index
 * and writes the chosen item into the title view. While a menu is set, onDraw redraws a small
 * triangle in the title view's lower-right corner as its background.
 */
package com.pelvilix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvilix.R;
import com.pelvilix.utls.Dimension;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 *         标题可以设置回调监听
 */
public class Toolbar extends android.support.v7.widget.Toolbar {

    /**
     * Set after initLayout has inflated both layouts, so any further initLayout call returns at
     * once instead of adding duplicate children.
     */
    protected boolean mLoadLayoutOk;

    /* Toolbar 标题 */
    private TextView mTitleTextView;
    private TextView mSubtitleTextView;

    /**
     * Plain title as last passed to setTitle; getTitle returns this rather than the parent's
     * value, and clearing the menu restores it into the title view.
     */
    private CharSequence mTitleText;
    private CharSequence mSubtitleText;
    /**
     * Zero means unset: the lazy view lookups apply a cached color or appearance only when it is
     * nonzero, so a color value of 0 cached before lookup is never applied.
     */
    private int mTitleTextColor;
    private int mSubtitleTextColor;
    private int mTitleTextAppearance;
    private int mSubtitleTextAppearance;

    /* Toolbar 导航返回 */
    private TextView mNavigationTextView;
    private CharSequence mNavigationText;
    private int mNavigationTextAppearance;
    private int mNavigationTextColor;

    /* Toolbar 下拉菜单 */
    private ViewGroup mTitleContainer;
    private ListPopupWindow mPopupMenu;
    private MenuAdapter mMenuAdapter;
    private List<CharSequence> mPopupMenuItems;
    /**
     * -1 while no menu is set; otherwise an index into mPopupMenuItems.
     */
    private int mSelectedMenuItemIndex = -1;
    private AdapterView.OnItemClickListener mItemClickListener;
    /**
     * Gravity read from the root of the menu item layout, or -1 when it has not been read or
     * reading failed.
     */
    private int mPopupMenuGravity;

    /**
     * Context used to build the popup: themed by navMenuPopupTheme, else toolbarPopupTheme, else
     * the view's own context.
     */
    private Context mNavMenuContext;
    /**
     * Popup width in pixels from dropDownWidth, or a negative LayoutParams constant such as
     * WRAP_CONTENT when no fixed width is given.
     */
    private int mNavMenuWidth = LayoutParams.WRAP_CONTENT;

    /**
     * 可以用属性 android:dropDownWidth="120dp" 来设置弹出菜单的宽度
     */
    public Toolbar(Context context) {
        super(context);
        initLayout(context, null);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context, attrs);
    }

    public Toolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context, attrs);
    }

    @Override
    public CharSequence getTitle() {
        // This can differ from what the title view shows, because a selected menu item is written
        // to the view without changing mTitleText.
        return mTitleText;
    }

    @Override
    public void setTitle(int resId) {
        setTitle(getContext().getText(resId));
    }

    /**
     * 重写并设置标题字符串
     */
    @Override
    public void setTitle(@Nullable CharSequence title) {
        // Empty or null text hides the view with GONE so it takes no space; the text is still
        // stored even when the view does not exist yet.
        initTitleTextView();
        if (mTitleTextView != null) {
            if (TextUtils.isEmpty(title)) {
                mTitleTextView.setText("");
                mTitleTextView.setVisibility(GONE);
            } else {
                mTitleTextView.setText(title);
                mTitleTextView.setVisibility(VISIBLE);
            }
        }
        mTitleText = title;
    }

    @Override
    public void setTitleTextAppearance(Context context, int resId) {
        mTitleTextAppearance = resId;
        if (mTitleTextView != null) {
            // If the view has not been looked up yet, initTitleTextView applies the stored
            // resource id at lookup time.
            mTitleTextView.setTextAppearance(context, resId);
        }
    }

    @Override
    public void setTitleTextColor(int color) {
        mTitleTextColor = color;
        if (mTitleTextView != null) {
            mTitleTextView.setTextColor(color);
        }
    }

    @Override
    public CharSequence getSubtitle() {
        return mSubtitleText;
    }

    @Override
    public void setSubtitle(int resId) {
        setSubtitle(getContext().getText(resId));
    }

    /**
     * 重写并设置副标题字符串
     */
    @Override
    public void setSubtitle(@Nullable CharSequence subtitle) {
        initSubtitleTextView();
        if (mSubtitleTextView != null) {
            if (TextUtils.isEmpty(subtitle)) {
                mSubtitleTextView.setText("");
                mSubtitleTextView.setVisibility(GONE);
            } else {
                mSubtitleTextView.setText(subtitle);
                mSubtitleTextView.setVisibility(VISIBLE);
            }
        }
        mSubtitleText = subtitle;
    }

    @Override
    public void setSubtitleTextAppearance(Context context, int resId) {
        mSubtitleTextAppearance = resId;
        if (mSubtitleTextView != null) {
            mSubtitleTextView.setTextAppearance(context, resId);
        }
    }

    @Override
    public void setSubtitleTextColor(int color) {
        mSubtitleTextColor = color;
        if (mSubtitleTextView != null) {
            mSubtitleTextView.setTextColor(color);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The arrow bitmap depends on the title view's current size, which is only known after
        // layout, so it is rebuilt on each draw; at zero size the background is cleared instead.
        setTitleTextViewRightBottomArrow();
    }

    public CharSequence getNavigationTitle() {
        return mNavigationText;
    }

    public void setNavigationTitle(int resId) {
        setNavigationTitle(getContext().getText(resId));
    }

    /**
     * 设置标题字符串内容
     */
    public void setNavigationTitle(@Nullable CharSequence title) {
        // The text and a navigation icon are mutually exclusive: non-empty text shows only while
        // no icon is set.
        initNavigationTextView();
        if (mNavigationTextView != null) {
            if (TextUtils.isEmpty(title)) {
                mNavigationTextView.setText("");
                mNavigationTextView.setVisibility(GONE);
            } else {
                mNavigationTextView.setText(title);
                if (getNavigationIcon() != null) {
                    mNavigationTextView.setVisibility(GONE);
                } else {
                    mNavigationTextView.setVisibility(VISIBLE);
                }
            }
        }
        mNavigationText = title;
    }

    /**
     * 设置图标，设置后标题不显示
     */
    @Override
    public void setNavigationIcon(@Nullable Drawable icon) {
        // After the parent sets the icon, the text is shown only if the icon is null and the text
        // is non-empty; for example, a null icon with text "Back" makes the text visible, while
        // any non-null icon hides it.
        super.setNavigationIcon(icon);
        
        boolean titleCanVisible;
        if (icon == null) {
            titleCanVisible = true;
        } else {
            titleCanVisible = false;
        }

        if (mNavigationTextView != null) {
            mNavigationTextView.setVisibility(TextUtils.isEmpty(mNavigationText) || !titleCanVisible
                                              ? GONE : VISIBLE);
        }
    }

    @Override
    public void setNavigationOnClickListener(OnClickListener listener) {
        // The text view is looked up first so that both the icon button and the text call the same
        // listener.
        initNavigationTextView();
        super.setNavigationOnClickListener(listener);
        mNavigationTextView.setOnClickListener(listener);
    }

    public void setNavigationTitleTextAppearance(Context context, int resId) {
        mNavigationTextAppearance = resId;
        if (mNavigationTextView != null) {
            mNavigationTextView.setTextAppearance(context, resId);
        }
    }

    public void setNavigationTitleTextColor(int color) {
        mNavigationTextColor = color;
        if (mNavigationTextView != null) {
            mNavigationTextView.setTextColor(color);
        }
    }

    /**
     * 设置顶部导航菜单，初始选中菜单第一个
     */
    public void setNavigationMenu(@Nullable List<CharSequence> menus) {
        setNavigationMenu(menus, 0);
    }

    /**
     * 设置顶部导航菜单，默认选中菜单
     *
     * @param defaultSelected 默认选中项菜单索引
     */
    public void setNavigationMenu(@Nullable List<CharSequence> menus, int defaultSelected) {
        // The title container must be found before initNavigationMenu runs, since it sets click
        // handling on it; the list is kept by reference here, while the adapter receives a copy.
        initNavigationMenuView();
        mPopupMenuItems = menus;
        initNavigationMenu(mPopupMenuItems, defaultSelected);
    }

    /**
     * 主动选中菜单项
     */
    public void selectNavigationMenuItem(int index) {
        if (mPopupMenuItems == null) {
            return;
        }

        final int size = mPopupMenuItems.size();
        // Out-of-range indexes are ignored; with three items, index 3 leaves the selection
        // unchanged.
        if (index >= 0 && index < size) {
            mSelectedMenuItemIndex = index;
            // Only the title view changes; the popup list and mTitleText stay as they are.
            showMenuItemText(mPopupMenuItems.get(index));
        }
    }

    /**
     * 获取已经选择的菜单项索引
     */
    public int getSelectedNavigationMenuItem() {
        return mSelectedMenuItemIndex;
    }

    /**
     * 显示菜单
     */
    public void showNavigationMenu() {
        // Does nothing until a non-empty menu has created the popup.
        if (mPopupMenu == null) {
            return;
        }

        mPopupMenu.setWidth(mNavMenuWidth);
        // Places the popup 5 dp below the title view it is anchored to.
        mPopupMenu.setVerticalOffset(Dimension.dip2px(5));

        // A fixed width is aligned before show(), since the centering offset uses the popup width;
        // a negative constant width is aligned after show().
        if (mNavMenuWidth > 0) {
            alignNavigationMenu();
        }

        mPopupMenu.show();

        if (mNavMenuWidth <= 0) {
            alignNavigationMenu();
        }

        // The list view is taken after show(), as ListPopupWindow creates its list only when
        // shown.
        ListView lv = mPopupMenu.getListView();
        lv.setSoundEffectsEnabled(true);
        lv.setVerticalScrollBarEnabled(false);
        lv.setHorizontalScrollBarEnabled(false);

        // 可以设置listview的背景
        if (getBackground() != null) {
            // A new drawable from the constant state gives the list its own instance, so its
            // bounds do not alter the toolbar's background.
            lv.setBackgroundDrawable(getBackground().getConstantState().newDrawable());
        } else {
            lv.setBackgroundDrawable(null);
        }
    }

    /**
     * 隐藏菜单
     */
    public void dismissNavigationMenu() {
        if(mPopupMenu == null) {
            return;
        }

        try {
            mPopupMenu.dismiss();
        } catch (Exception ignored) {

        }
    }

    /**
     * 设置菜单项事件监听
     */
    public void setNavigationMenuItemClickListener(@Nullable AdapterView.OnItemClickListener l) {
        mItemClickListener = l;
    }

    /**
     * 顶部菜单是否已经弹出
     */
    public boolean isNavigationMenuShowing() {
        // False whenever no menu has ever been set, since the popup is then null.
        return mPopupMenu != null && mPopupMenu.isShowing();
    }

    @SuppressWarnings("ResUsage")
    protected void initLayout(Context context, AttributeSet attrs) {
        if (mLoadLayoutOk) {
            return;
        }

        // The back-button layout is added first, then the title layout, both as children of this
        // toolbar.
        inflate(context, R.layout.widget_toolbar_backbtn, this);
        inflate(context, R.layout.widget_toolbar_title, this);

        mLoadLayoutOk = true;

        // The parent constructor sets the title and subtitle attributes before the layouts
        // above exist; they are shown now.
        if (mTitleText != null) {
            setTitle(mTitleText);
        }
        if (mSubtitleText != null) {
            setSubtitle(mSubtitleText);
        }

        // Index 0 of the result is toolbarPopupTheme and index 1 is navMenuPopupTheme, following
        // the order of the array.
        TypedArray ta = context.getTheme().obtainStyledAttributes(
                new int[] {
                        R.attr.toolbarPopupTheme,
                        R.attr.navMenuPopupTheme
                }
        );
        int toolbarResId = ta.getResourceId(0, 0);
        if (toolbarResId != 0) {
            setPopupTheme(toolbarResId);
        }
        int navMenuResId = ta.getResourceId(1, 0);
        if (navMenuResId != 0) {
            mNavMenuContext = new ContextThemeWrapper(getContext(), navMenuResId);
        } else if (toolbarResId != 0) {
            mNavMenuContext = new ContextThemeWrapper(getContext(), toolbarResId);
        } else {
            mNavMenuContext = getContext();
        }
        ta.recycle();

        // dropDownWidth is resolved against the menu context's theme with listPopupWindowStyle as
        // the default style; if absent the width stays WRAP_CONTENT. For example, 120dp at a
        // density of 3 gives 360 px.
        ta = mNavMenuContext.getTheme().obtainStyledAttributes(attrs,
                new int[]{android.R.attr.dropDownWidth},
                android.support.v7.appcompat.R.attr.listPopupWindowStyle, 0);
        mNavMenuWidth = ta.getLayoutDimension(0, mNavMenuWidth);
        ta.recycle();
    }

    /**
     * 菜单 item 点击时显示标题
     */
    private void showMenuItemText(CharSequence text) {
        // Writes the view only, leaving mTitleText as the plain title so it can be restored when
        // the menu is cleared.
        mTitleTextView.setText(text);
        mTitleTextView.setVisibility(VISIBLE);
    }

    private void alignNavigationMenu() {
        // Only the horizontal bits are compared: START masks to LEFT, while the unset value -1
        // masks to 7, which matches no case and leaves the popup's gravity unchanged.
        switch (mPopupMenuGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                mPopupMenu.setDropDownGravity(Gravity.LEFT);
                mPopupMenu.setHorizontalOffset(0);
                break;

            case Gravity.RIGHT:
                mPopupMenu.setDropDownGravity(Gravity.RIGHT);
                mPopupMenu.setHorizontalOffset(0);
                break;

            case Gravity.CENTER_HORIZONTAL:
                if (mNavMenuWidth > 0) {
                    // 设置按左对齐，手动向左偏移
                    mPopupMenu.setDropDownGravity(Gravity.LEFT);
                    // Shifts a left-aligned popup so its center lines up with the title's center;
                    // for a 300 px popup under a 100 px title the offset is -(150 - 50) = -100.
                    mPopupMenu.setHorizontalOffset(-(
                            mPopupMenu.getWidth() / 2 - mTitleTextView.getWidth() / 2));
                } else {
                    mPopupMenu.setDropDownGravity(Gravity.CENTER);
                    mPopupMenu.setHorizontalOffset(0);
                }
                break;
        }
    }

    private void initTitleTextView() {
        // The lookup is cached only once it succeeds; before the layouts are inflated it returns
        // null and is retried on the next call.
        if (mTitleTextView == null) {
            mTitleTextView = findViewById(R.id.tool_bar_title);
            if (mTitleTextView == null) {
                return;
            }
            if (mTitleTextAppearance != 0) {
                mTitleTextView.setTextAppearance(getContext(), mTitleTextAppearance);
            }
            if (mTitleTextColor != 0) {
                mTitleTextView.setTextColor(mTitleTextColor);
            }
        }
    }

    private void initSubtitleTextView() {
        if (mSubtitleTextView == null) {
            mSubtitleTextView = findViewById(R.id.tool_bar_subtitle);
            if (mSubtitleTextView == null) {
                return;
            }

            // Top padding comes from the theme's subtitleSpacing, defaulting to 0 px, and spaces
            // the subtitle from the title.
            TypedArray ta = getContext().getTheme().obtainStyledAttributes(
                    new int[] {R.attr.subtitleSpacing});
            mSubtitleTextView.setPadding(
                    mSubtitleTextView.getPaddingLeft(),
                    ta.getDimensionPixelSize(0, 0),
                    mSubtitleTextView.getPaddingRight(),
                    mSubtitleTextView.getPaddingBottom()
            );
            ta.recycle();

            if (mSubtitleTextAppearance != 0) {
                mSubtitleTextView.setTextAppearance(getContext(), mSubtitleTextAppearance);
            }
            if (mSubtitleTextColor != 0) {
                mSubtitleTextView.setTextColor(mSubtitleTextColor);
            }
        }
    }

    private void initNavigationMenuView() {
        if (mTitleContainer == null) {
            mTitleContainer = findViewById(R.id.tool_bar_title_container);
        }
        // Reapplies the current items and selection before any new list is stored by the caller.
        if (mPopupMenuItems != null) {
            initNavigationMenu(mPopupMenuItems, mSelectedMenuItemIndex);
        }
    }

    private void initNavigationTextView() {
        if (mNavigationTextView == null) {
            mNavigationTextView = findViewById(R.id.tool_bar_nav_button_text);
            if (mNavigationTextAppearance != 0) {
                mNavigationTextView.setTextAppearance(getContext(), mNavigationTextAppearance);
            }
            if (mNavigationTextColor != 0) {
                mNavigationTextView.setTextColor(mNavigationTextColor);
            }
        }
    }

    @SuppressWarnings("ResUsage")
    private void initNavigationMenu(List<CharSequence> menus, int defaultSelected) {
        // A null or empty list turns the title back into plain text: click handling is removed,
        // mTitleText is shown again, the popup closes, the index becomes -1, the arrow is removed
        // and the item listener is dropped, so a listener must be set again after a new menu.
        if (menus == null || menus.size() == 0) {
            mTitleContainer.setClickable(false);
            mTitleContainer.setSoundEffectsEnabled(false);
            mTitleContainer.setOnClickListener(null);
            setTitle(mTitleText);
            dismissNavigationMenu();
            mSelectedMenuItemIndex = -1;
            mTitleTextView.setBackgroundDrawable(null);
            mItemClickListener = null;
        } else {
            mTitleContainer.setClickable(true);
            mTitleContainer.setSoundEffectsEnabled(true);
            mTitleContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNavigationMenu();
                }
            });

            // The popup, its click handler, the adapter and the gravity are created only once;
            // later calls reuse them and only replace the adapter's data.
            if (mPopupMenu == null) {
                mPopupMenu = new ListPopupWindow(mNavMenuContext);
                mPopupMenu.setAnchorView(mTitleTextView);

                mPopupMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Updates the selection and title text, closes the popup, then forwards
                        // the click to the caller's listener with the same arguments.
                        mSelectedMenuItemIndex = position;
                        showMenuItemText(mPopupMenuItems.get(position));
                        mTitleTextView.setBackgroundDrawable(null);
                        dismissNavigationMenu();

                        if (mItemClickListener != null) {
                            mItemClickListener.onItemClick(parent, view, position, id);
                        }
                    }
                });

                mMenuAdapter = new MenuAdapter();
                mPopupMenu.setAdapter(mMenuAdapter);

                // -1 marks the gravity as unread; if parsing throws, it stays -1 and
                // alignNavigationMenu leaves the gravity alone.
                mPopupMenuGravity = -1;
                try {
                    getMenuGravity();
                } catch (Exception ignored) {

                }
            }

            // need reset
            mMenuAdapter.setDataSource(mPopupMenuItems);

            // An out-of-range default falls back to the first item; with five items,
            // defaultSelected 7 selects index 0.
            if (defaultSelected >=0 && defaultSelected < menus.size()) {
                mSelectedMenuItemIndex = defaultSelected;
            } else {
                mSelectedMenuItemIndex = 0;
            }
            showMenuItemText(menus.get(mSelectedMenuItemIndex));
            // Draws the arrow at once if the title view already has a size; otherwise the next
            // onDraw does it.
            setTitleTextViewRightBottomArrow();
        }
    }

    /**
     * 获取菜单对齐方式
     */
    private void getMenuGravity() throws IOException, XmlPullParserException {
        // Skips to the first start tag, the layout's root element, whose layout_gravity sets how
        // the popup is aligned.
        XmlResourceParser parser = getResources().getLayout(R.layout.widget_toolbar_menuitem);
        int type;
        while ((type = parser.next()) != XmlPullParser.START_TAG &&
                type != XmlPullParser.END_DOCUMENT) {
            // Empty loop
        }
        if (!parser.getName().equals("LinearLayout")) {
            mPopupMenuGravity = -1;
        }
        AttributeSet as = Xml.asAttributeSet(parser);
        // These LayoutParams parse the root's layout attributes, including layout_gravity; any
        // exception here ends in the caller's catch, leaving the gravity at -1.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getContext(), as);

        mPopupMenuGravity = lp.gravity;
        parser.close();
    }

    /**
     * 绘制右下角三角形
     */
    private void setTitleTextViewRightBottomArrow() {
        if (mTitleTextView == null) {
            return;
        }

        final int w = mTitleTextView.getWidth();
        final int h = mTitleTextView.getHeight();
        // The triangle's legs are 40% of the text size; a 20 px text size gives 8 px legs.
        final int edge = (int) (mTitleTextView.getTextSize() * 0.4f);

        // No size yet or no menu items means no arrow, so any old arrow background is removed.
        if (w < 1 || h < 1 || mPopupMenuItems == null || mPopupMenuItems.size() == 0) {
            mTitleTextView.setBackgroundDrawable(null);
        } else {
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            Path path = new Path();
            // The right angle sits at the bottom-right pixel; with w 100, h 40 and edge 8 the
            // points are (99,31), (99,39) and (91,39).
            path.moveTo(w-1, h-edge-1);
            path.lineTo(w-1, h-1);
            path.lineTo(w-edge-1, h-1);
            path.lineTo(w-1, h-edge-1);

            Paint paint = new Paint();
            // Uses the text's default color so the arrow matches the title text.
            paint.setColor(mTitleTextView.getTextColors().getDefaultColor());
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawPath(path, paint);

            // The bitmap is as large as the view and mostly transparent, so as a background only
            // the corner triangle is visible.
            @SuppressWarnings("deprecation") Drawable drawable = new BitmapDrawable(getResources(),
                    bitmap);
            mTitleTextView.setBackgroundDrawable(drawable);
        }
    }

    /*
     * 下拉菜单
     */
    private static class MenuAdapter extends BaseAdapter {
        /**
         * Null until setDataSource is first called, in which case the count is 0.
         */
        private List<CharSequence> mDataSource = null;

        MenuAdapter() {

        }

        public void setDataSource(List<CharSequence> datas) {
            // Copied into a new ArrayList, so later changes to the caller's list are not seen
            // until the next setDataSource call.
            mDataSource = new ArrayList<>(datas);
        }

        @Override
        public int getCount() {
            return mDataSource != null ? mDataSource.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mDataSource != null ? mDataSource.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id passed on to item click listeners.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflates a row only when there is no recycled view to reuse.
                convertView = inflate(parent.getContext(), R.layout.widget_toolbar_menuitem, null);
            }

            TextView tv = convertView.findViewById(R.id.tool_bar_nav_menu_item_text);
            tv.setText(mDataSource.get(position));
            return convertView;
        }
    }

}
