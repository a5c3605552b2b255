/*
 * Dialog fragment anchored to the screen bottom that lists text actions, with an optional title
 * and cancel button, and reports the chosen index and its tag to one listener. Callers chain the
 * setters and addAction calls and then call show. onCreateView inflates the layout, and
 * createItems binds the title, the cancel button and one view per action, tagging each view with
 * its position. onClick and onCancel turn a tap, or a cancel of the dialog itself, into that
 * position or ITEM_INDEX_CANCEL, and look up the matching entry in mTags, which addAction keeps
 * aligned with mItems. onStart stretches the window across the bottom of the screen.
 */
package com.pelvilix.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvilix.ActivityManager;
import com.pelvilix.Foundation;
import com.pelvilix.R;
import com.pelvilix.utls.ConstDefine;

import org.xmlpull.v1.XmlPullParser;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * <p>
 * <b>概述：</b><br>
 * 从底部弹出的选择框
 * 可以通过构造函数指定布局和主题
 * </p>
 */
@SuppressLint("ValidFragment")
public class ActionSheet extends DialogFragment implements View.OnClickListener {

    /**
     * 选择事件的监听接口
     */
    public interface OnActionSelectedListener {
        /**
         * 选择事件，
         *
         * @param actionSheet 触发事件的对象
         * @param index       选择的下标，{@link #ITEM_INDEX_CANCEL}
         *                    表示点击了取消按钮
         * @param tag         与选择的 action 关联的信息
         */
        void onActionSelected(ActionSheet actionSheet, int index, @Nullable Object tag);
    }

    /**
     * Reported for the cancel button and for cancels of the dialog itself; real actions use
     * indexes from 0.
     */
    public static final int ITEM_INDEX_CANCEL = -1; // 点击取消按钮下标值

    private int mResid; // 布局 ID
    private CharSequence mTitle; // 标题内容
    private CharSequence mCancelText; // 取消按钮的文案
    private List<CharSequence> mItems; // 所有的 action 文案
    private List<Object> mTags; // 所有的对应的 tag
    private OnActionSelectedListener mListener; // 点击事件的监听
    private boolean mItemCreated; // items 是否被创建

    /**
     * Returns a new sheet that shares this one's layout, title and listener and the same item and
     * tag list objects, so adding actions to either sheet changes both. The copy gets the default
     * theme and default cancel text, and it is cancelable.
     */
    public ActionSheet copy() {
        ActionSheet copy = new ActionSheet();
        copy.mResid = mResid;
        copy.mTitle = mTitle;
        copy.mItems = mItems;
        copy.mListener = mListener;
        copy.mTags = mTags;
        return copy;
    }

    public ActionSheet() {
        this(0, 0);
    }

    public ActionSheet(@LayoutRes int layout, @StyleRes int theme) {
        initActionSheet(layout, theme);
    }

    /**
     * A zero layout or theme selects the default sheet layout or style, and the sheet starts
     * cancelable.
     */
    protected void initActionSheet(@LayoutRes int layout, @StyleRes int theme) {
        if (layout != 0) {
            mResid = layout;
        } else {
            mResid = R.layout.action_sheet_default;
        }
        setCancelable(true);
        if (theme == 0) {
            setStyle(STYLE_NORMAL, R.style.themeDefaultActionSheet);
        } else {
            setStyle(STYLE_NORMAL, theme);
        }
    }

    public ActionSheet canCancel(boolean canCancel) {
        setCancelable(canCancel);
        return this;
    }

    /**
     * 设置取消按钮的文案，如果不处理则使用默认的
     *
     * @param cancelText 文案
     * @return 返回当前设置对象
     */
    public ActionSheet setCancelText(CharSequence cancelText) {
        mCancelText = cancelText;
        return this;
    }

    /**
     * 设置取消按钮的文案
     *
     * @param id 文案的资源 id
     * @return 返回当前设置对象
     */
    public ActionSheet setCancelText(@StringRes int id) {
        if (id != 0) {
            mCancelText = Foundation.shareInstance().currentApplication().getText(id);
        } else {
            // Zero clears any custom text, so the cancel view keeps the text from its layout.
            mCancelText = null;
        }

        return this;
    }

    /**
     * 设置标题，如果传入 NULL 或者 "" 表示不显示标题
     *
     * @param title 要显示的标题内容
     * @return 返回当前设置对象
     */
    public ActionSheet setTitle(@Nullable CharSequence title) {
        mTitle = title;
        return this;
    }

    /**
     * 设置标题，如果传入 0 表示不显示标题
     *
     * @param titleRes 标题内容对应的资源 id
     * @return 返回当前设置对象
     */
    public ActionSheet setTitle(@StringRes int titleRes) {
        if (titleRes != 0) {
            mTitle = Foundation.shareInstance().currentApplication().getText(titleRes);
        } else {
            mTitle = null;
        }
        return this;
    }

    /**
     * 设置可以显示的 action 列表
     *
     * @param actions action 列表文案
     * @return 返回当前设置对象
     */
    public ActionSheet setActions(@NonNull List<CharSequence> actions) {
        // Keeps the caller's list itself, so later addAction calls append to that list. All tags
        // are dropped because they would no longer line up with the new items.
        if (actions != null) {
            mItems = actions;
            mTags = null;
        }
        return this;
    }

    /**
     * 设置可以显示的 action 列表
     *
     * @param actions action 列表文案
     * @return 返回当前设置对象
     */
    public ActionSheet setActions(@NonNull CharSequence... actions) {
        if (actions != null) {
            // Copied into a LinkedList because Arrays.asList is fixed-size and addAction must be
            // able to append.
            mItems = new LinkedList<>(Arrays.asList(actions));
            mTags = null;
        }
        return this;
    }

    /**
     * 添加一个条目
     *
     * @param action 显示的条目文案
     * @return 当前对象，方便链式查询调用
     */
    public ActionSheet addAction(@StringRes int action) {
        addAction(action, null);
        return this;
    }

    /**
     * 添加一个条目
     *
     * @param action 显示的条目文案
     * @param tag    与这个 action 关联的信息
     * @return 当前对象，方便链式查询调用
     */
    public ActionSheet addAction(@StringRes int action, Object tag) {
        // A zero resource id is ignored. mItems and mTags grow together, so position i in both
        // refers to the same action; items set before without tags get null tags.
        if (action == 0) {
            return this;
        }
        if (mItems == null) {
            mItems = new LinkedList<>();
        }
        if (mTags == null) {
            mTags = new LinkedList<>(Collections.nCopies(mItems.size(), null));
        }
        mItems.add(Foundation.shareInstance().currentApplication().getString(action));
        mTags.add(tag);
        return this;
    }

    /**
     * 添加一个条目
     *
     * @param action 显示的条目文案
     * @return 当前对象，方便链式查询调用
     */
    public ActionSheet addAction(@NonNull String action) {
        addAction(action, null);
        return this;
    }

    /**
     * 添加一个条目
     *
     * @param action 显示的条目文案
     * @param tag    与这个 action 关联的信息
     * @return 当前对象，方便链式查询调用
     */
    public ActionSheet addAction(@NonNull String action, Object tag) {
        // Empty text is ignored, like a zero resource id, and the rest mirrors the resource
        // version. For example, two items from setActions followed by this call give tags null,
        // null, tag.
        if (TextUtils.isEmpty(action)) {
            return this;
        }
        if (mItems == null) {
            mItems = new LinkedList<>();
        }
        if (mTags == null) {
            mTags = new LinkedList<>(Collections.nCopies(mItems.size(), null));
        }
        mItems.add(action);
        mTags.add(tag);
        return this;
    }

    /**
     * 设置选择事件的监听器，只有设置过
     * 监听器之后才能监听点击事件
     *
     * @param listener 点击事件的监听对象
     * @return 返回当前设置对象
     */
    public ActionSheet setListener(OnActionSelectedListener listener) {
        mListener = listener;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container != null) {
            // Removes a sheet view already in the container, found by its container id, before the
            // new one is inflated, so only the new one remains.
            View sheet = container.findViewById(R.id.action_sheet_container);
            if (sheet != null) {
                container.removeView(sheet);
            }
        }

        View result = inflater.inflate(mResid, container, false);
        createItems((ViewGroup) result);
        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mItemCreated = false;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs when the dialog itself is cancelled, for example by the back key. The cancel button
        // calls the listener from onClick instead.
        if (mListener != null) {
            mListener.onActionSelected(this, ITEM_INDEX_CANCEL, null);
        }
    }

    @Override
    public void onStart() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay()
                    .getMetrics(displayMetrics);

            // Full width, content height and bottom gravity pin the sheet to the bottom of the
            // screen. These are applied before super.onStart shows the dialog.
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
            window.setWindowAnimations(R.style.defaultActionSheetAnimation);
        }
        super.onStart();
    }

    public void show() {
        show("");
    }

    /**
     * 显示控件，必须调用这个方法否则不会显示出来
     * 如果需要监听取消事件，还需要先调用 {@link #setListener(OnActionSelectedListener)}
     */
    public void show(String tag) {
        // Shows the sheet only when the top activity is a FragmentActivity; otherwise the call
        // does nothing.
        Activity atv = ActivityManager.getActivityManager().getTopActivity();
        if (atv instanceof FragmentActivity) {
            show(((FragmentActivity) atv).getSupportFragmentManager(), tag);
        }
    }

    /**
     * Builds the title, cancel button and action views once per view. onDestroyView clears
     * mItemCreated, so a sheet shown again binds its new view.
     */
    private void createItems(ViewGroup layout) {
        if (mItemCreated) {
            return;
        }

        mItemCreated = true;
        // When cancelable, the cancel view gets this as its click listener and the custom text if
        // one is set. Otherwise the dialog is also made non-cancelable, so the back key does not
        // close it either.
        if (isCancelable()) {
            TextView cancel = layout.findViewById(R.id.action_sheet_item_cancel);
            cancel.setOnClickListener(this);
            cancel.setClickable(true);

            if (!TextUtils.isEmpty(mCancelText)) {
                cancel.setText(mCancelText);
            }
        } else { // 如果不支持取消操作，则隐藏取消按钮
            getDialog().setCancelable(false);
            layout.findViewById(R.id.action_sheet_item_cancel).setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(mTitle)) {
            ((TextView) layout.findViewById(R.id.action_sheet_item_title)).setText(mTitle);
        } else {
            layout.findViewById(R.id.action_sheet_item_title).setVisibility(View.GONE);
        }

        TextView first = layout.findViewById(R.id.action_sheet_item_first);
        TextView detail = layout.findViewById(R.id.action_sheet_item_detail);
        TextView last = layout.findViewById(R.id.action_sheet_item_last);
        TextView one = layout.findViewById(R.id.action_sheet_item_one);

        // All four action slots start hidden, and only the ones used below are shown again.
        if (first != null) {
            first.setVisibility(View.GONE);
        }
        if (detail != null) {
            detail.setVisibility(View.GONE);
        }
        if (last != null) {
            last.setVisibility(View.GONE);
        }
        if (one != null) {
            one.setVisibility(View.GONE);
        }

        int size = mItems != null ? mItems.size() : 0;
        if (size == 0) {
            return; // 没有条目时不显示任何 action
        } else if (size == 1) {
            // A single action goes to the one view when the layout has it, else to the detail
            // view.
            TextView target = one != null ? one : detail;
            if (target == null) {
                Log.e("ActionSheet", "没有找到 ID 等于 action_sheet_item_detail 的 TextView");
                return;
            } else {
                target.setText(mItems.get(0));
                target.setTag(0);
                target.setOnClickListener(this);
                target.setClickable(true);
                target.setVisibility(View.VISIBLE);
                return;
            }
        }

        // 在布局文件中找到 action_sheet_item_detail 的属性，用于创建中间的条目
        XmlResourceParser parser = getResources().getLayout(mResid);
        boolean found = false;
        try {
            while (true) {
                int type = parser.next();
                if (type == XmlPullParser.END_DOCUMENT) {
                    break;
                } else if (type == XmlPullParser.START_TAG
                        && parser.getName().equals("TextView")) {
                    if (parser.getAttributeResourceValue(ConstDefine.ANDROID_NAMESPACE,
                            "id", 0) == R.id.action_sheet_item_detail) {
                        found = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Nothing to do.
        }

        if (found) {
            // The parser still sits on the detail tag, so this attribute set describes that tag,
            // which is why closing waits until the rows are built.
            AttributeSet attrs = Xml.asAttributeSet(parser);
            // Example with three actions and both first and last views present: row 0 reuses
            // first, row 2 reuses last, and row 1 is a new TextView inserted at the detail view's
            // index plus 1.
            int index = layout.indexOfChild(detail);
            for (int i = 0; i < size; ++i) {
                TextView current;
                if (i == 0 && first != null) {
                    current = first;
                } else if (i == size - 1 && last != null) {
                    current = last;
                } else {
                    current = new TextView(getContext(), attrs);
                    layout.addView(current, i + index, new LinearLayout.LayoutParams(getContext(), attrs));
                }
                // Clears the id, because views built from the detail attributes take the detail id
                // from them. The Integer tag, not the id, identifies the row in onClick.
                current.setId(View.NO_ID);
                current.setText(mItems.get(i));
                current.setTag(i);
                current.setOnClickListener(this);
                current.setClickable(true);
                current.setVisibility(View.VISIBLE);
            }
        }
        parser.close();
    }

    @Override
    public void onClick(View v) {
        // The cancel button reports ITEM_INDEX_CANCEL. Any other view must carry a Number tag, its
        // row index, or the click is ignored.
        if (v.getId() == R.id.action_sheet_item_cancel) {
            dismissAllowingStateLoss();
            if (mListener != null) {
                mListener.onActionSelected(this, ITEM_INDEX_CANCEL, null);
            }
        } else {
            Object data = v.getTag();
            if (data == null || !(data instanceof Number)) {
                return;
            }

            dismissAllowingStateLoss();
            int index = ((Number) data).intValue();
            // Looks up the tag at the same index. When only setActions was used, mTags is null and
            // the tag passed on is null.
            data = mTags != null ? mTags.get(index) : null;

            if (mListener != null) {
                mListener.onActionSelected(this, index, data);
            }
        }
    }

}
