/*
 * Base activity that places every content view inside a shared root layout with a toolbar, a
 * content container and a hidden container for a custom keyboard. Each lifecycle callback sets a
 * state flag and forwards to ActivityManager. Layout callbacks from the root view compare its
 * inner height with the app height to detect the system soft keyboard, and the custom keyboard is
 * shown or hidden so the two never appear together. Toolbar buttons, status bar color, virtual-key
 * height and fits-system-windows are kept in fields and re-applied whenever the matching view
 * exists, so setters may be called before the layout is built.
 */
package com.pelvilix.app;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.pelvilix.ActivityManager;
import com.pelvilix.R;
import com.pelvilix.utls.Dimension;
import com.pelvilix.utls.RuntimePermissionRequest;
import com.pelvilix.widget.StatusBarColorLinearLayout;
import com.pelvilix.widget.Toolbar;

/**
 * The activity is its own click listener, and also its own layout listener for the root view;
 * initBaseLayout registers it on the root.
 */
public class BaseToolbarActivity	extends AppCompatActivity 
									implements View.OnClickListener, 
										View.OnLayoutChangeListener, 
										StatusBarColorLinearLayout.OnWillLayoutListener
{
	/**
	 * onRequestPermissionsResult sends results with this code to RuntimePermissionRequest; other
	 * codes go to the superclass.
	 */
	public static final int REQUEST_CODE_PERMISSIONS_REQUEST = 99;

	/**
	 * Minimum gap in milliseconds between two accepted clicks on the same view, used by onClick
	 * through isFastMultiClick.
	 */
	private static final long INTERVAL_TIME = 800l;

	/**
	 * 状态是否保留过
	 */
	private boolean mIsSavedState;

	/**
	 * Set before super.onDestroy runs and returned by the isDestroyed override, so it already
	 * reads true during teardown.
	 */
	private boolean mDestroyed;

	private boolean mIsCreated;

	/**
	 * True between onResume and onPause; exposed through isResumed2.
	 */
	private boolean mIsResumed;

	private boolean mIsStopped;

	/**
	 * Setting a non-empty title or a non-null icon turns this on, but clearing them leaves it on;
	 * only setNavigationRightButtonVisible(false) turns it off.
	 */
	private boolean mRightButtonVisible;
	
	/**
	 * Keyboard state as last recorded by onLayoutChange; onWillLayout compares against it to
	 * announce a change before it is recorded.
	 */
	private boolean mSystemKeyboardShowing;

	/**
	 * 定义根布局
	 */
	private View mRootView;
	
	/**
	 * 在根布局中定义容器布局
	 */
	private View mContainerView;
	
	/**
	 * 通用的Toolbar
	 */
	private Toolbar mToolbar;
	
	/**
	 * 自定义键盘容器
	 */
	private FrameLayout mCustomSoftKeyboard;

	/**
	 * 工具条阴影
	 */
	private View mToolbarShadow;
	
	/**
	 * 工具条的分隔线
	 */
	private View mToolbarDivisionLine;

	/**
	 * 左按钮标题
	 */
	private CharSequence mLeftButtonTitle;

	/**
	 * 右按钮标题
	 */
	private CharSequence mRightButtonTitle;

	/**
	 * Defaults to true, so with no icon or title set the left button falls back to the back arrow
	 * logic in updateNavigationLeftButton.
	 */
	private boolean mLeftButtonVisible = true;
	
	/**
	 * 左按钮图标
	 */
	private Drawable mLeftButtonIconDrawable;

	/**
	 * 右按钮图标
	 */
	private Drawable mRightButtonIconDrawable;
	
	/**
	 * 虚拟键盘的背景颜色
	 */
	private int mVirtualKeyboardColor = 1;
	
	/**
	 * Stored so that initStatusBar and a root view built later can apply the last chosen color.
	 */
	private int mStatusBarColor = 1;
	
	/**
	 * Applied to the root view in initBaseLayout; until the root exists only this field changes.
	 */
	private boolean mFitsSystemWindows = true;
	
	/**
	 * Starts at -1, so the first detectVirtualKey call sees a measured height of 0 or more as a
	 * change and notifies the root view and subclass.
	 */
	private int mVirtualKeyHeight = -1;
	
	/**
	 * initBaseLayout switches the root view to layout under the status bar directly, without
	 * changing this field.
	 */
	private boolean mIsLayoutToStatusBar = true;
	
	/**
	 * A value of 0 hides the division line in updateToolbarDivisionLine.
	 */
	private int mDivisionLineColor;

	/**
	 * False by default, and initToolbar applies it, so the toolbar starts hidden unless
	 * showToolbar(true) was called first; it also gates the shadow and the division line.
	 */
	private boolean mShowToolbar = false;
	
	private boolean mShowToolbarShadow;
	
	/**
	 * Last positive keyboard height; kept after the keyboard hides so onWillLayout can report the
	 * height of the keyboard that is about to close.
	 */
	private int mSystemSoftKeyboardHeight = 0;
	
	/**
	 * Set when the custom keyboard is requested while the system keyboard is up;
	 * invokeOnSystemSoftKeyboardChanged consumes it once the system keyboard hides.
	 */
	private boolean mNeedShowCustomSoftKeyboardWhenSystemKeyboardHidden;
	
	/**
	 * Re-entrancy guard, true only while onCustomSoftKeyboardChanged runs, so show or hide calls
	 * made from that callback are ignored.
	 */
	private boolean mOnCustomSoftKeyboardChangedIn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		int softInputMode = getWindow().getAttributes().softInputMode;
		// Only when the theme left the keyboard state unspecified is it forced to always-hidden;
		// OR-ing keeps the adjust bits of the mode.
		if((softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE) 
			== WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED)
		{
			softInputMode = (softInputMode | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			getWindow().setSoftInputMode(softInputMode);
		}

		// ActivityManager's activity list is what updateNavigationLeftButton counts to decide
		// whether to show a back arrow.
		ActivityManager.getActivityManager().activityOnCreate(this, savedInstanceState);
		
		mIsCreated = true;

		// Builds the root layout even if the subclass never calls setContentView; later
		// setContentView calls reuse it because initBaseLayout returns early.
		initBaseLayout();
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		mIsStopped = false;
		ActivityManager.getActivityManager().activityOnStart(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		mIsResumed = true;
		// Cleared here because the activity can resume again after onSaveInstanceState.
		mIsSavedState = false;

		ActivityManager.getActivityManager().activityOnResume(this);
		
		//检测虚拟键的高度
		detectVirtualKey();
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		mIsResumed = false;
		ActivityManager.getActivityManager().activityOnPause(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		mIsStopped = true;
		ActivityManager.getActivityManager().activityOnStop(this);
	}

	@Override
	protected void onDestroy()
	{
		// Set before the manager and super are notified, so isDestroyed is already true for
		// anything they call.
		mDestroyed = true;

		ActivityManager.getActivityManager().activityOnDestroy(this);
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		mIsSavedState = true;

		ActivityManager.getActivityManager().activityOnSaveInstanceState(this, outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void setContentView(@LayoutRes int layoutResID)
	{
		initBaseLayout();

		// Content is inflated into the container inside the root layout, not into the window's
		// content frame.
		ViewGroup.inflate(this, layoutResID, (ViewGroup) mContainerView);
	}

	@Override
	public void setContentView(View view)
	{
		initBaseLayout();

		((ViewGroup) mContainerView).addView(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params)
	{
		initBaseLayout();

		((ViewGroup) mContainerView).addView(view, params);
	}

	@Override
	public void setTitle(CharSequence title)
	{
		// Keeps the support action bar title in step with the activity title when an action bar is
		// present.
		if(getSupportActionBar() != null)
			getSupportActionBar().setTitle(title);
		
		super.setTitle(title);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Adds the single right-button item; its icon, title and visibility come from the stored
		// fields, so setters called before the menu existed take effect here.
		MenuItem rb = menu.add(Menu.NONE, R.id.tool_bar_right_button, Menu.NONE, null);
		
		rb.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		updateNavigationRightButton(rb);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		
		if(id == R.id.tool_bar_right_button)
		{
			onNavigationRightButtonClick(item);
			return true;
		}
		else if(id == android.R.id.home)
		{
			// The activity finishes only if onNavigationLeftButtonClick returns true, which is the
			// default; a subclass returns false to handle the press itself.
			if(onNavigationLeftButtonClick())
				finish();
			
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View view)
	{
		// Clicks on the same view within 800 ms of the last accepted click are dropped, so
		// onViewClick only sees the others.
		if (isFastMultiClick(view))
			return;

		onViewClick(view);
	}
	
	@Override
	public void onBackPressed()
	{
		// Back press order: close the custom keyboard first, then the toolbar's navigation menu,
		// and only then the default behavior.
		if(isCustomSoftKeyboardShown())
		{
			hideCustomSoftKeyboard();
		}
		else if(mToolbar != null && mToolbar.isNavigationMenuShowing())
		{
			mToolbar.dismissNavigationMenu();
		}
		else
			super.onBackPressed();
	}
	
	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, 
			int oldLeft, int oldTop, int oldRight, int oldBottom)
	{
		// A positive result means the system keyboard is up; for example an app height of 1860 and
		// a root inner height of 1160 give 700.
		int systemSoftKeyboardHeight = detectSystemSoftKeyboard(v, left, top, right, bottom);
		
		if(systemSoftKeyboardHeight > 0)
		{
			// The height is refreshed on every positive layout, but the change callback fires only
			// on a hidden-to-shown or shown-to-hidden transition.
			mSystemSoftKeyboardHeight = systemSoftKeyboardHeight;
			if(!mSystemKeyboardShowing)
			{
				mSystemKeyboardShowing = true;
				invokeOnSystemSoftKeyboardChanged(true, systemSoftKeyboardHeight);
			}
		}
		else
		{
			if(mSystemKeyboardShowing)
			{
				mSystemKeyboardShowing = false;
				invokeOnSystemSoftKeyboardChanged(false, 0);
			}
		}
	}
	
	@Override
	public void onWillLayout(View view, boolean changed, int left, int top, int right,
			int bottom)
	{
		// Runs before the layout pass, so it only announces the coming change; onLayoutChange
		// updates mSystemKeyboardShowing afterwards.
		int systemSoftKeyboardHeight = detectSystemSoftKeyboard(view, left, top, right, bottom);
		
		if(systemSoftKeyboardHeight > 0)
		{
			if(!mSystemKeyboardShowing)
				onSystemSoftKeyboardWillChange(true, systemSoftKeyboardHeight);
		}
		else
		{
			if(mSystemKeyboardShowing)
				onSystemSoftKeyboardWillChange(false, mSystemSoftKeyboardHeight);
		}
	}
	
	/**
	 * Returns getAppHeight minus the root's height inside its padding. For example, with display
	 * height 1920 and a 60 px status bar the app height is 1860; a root spanning 0 to 1160 with no
	 * padding gives 1860 - 1160 = 700.
	 */
	private int detectSystemSoftKeyboard(View view, int left, int top, int right, int bottom)
	{
		// Refreshes the virtual-key height first, so the root view and subclass hold the current
		// value before the keyboard height is worked out.
		detectVirtualKey();
		
		//这里通过判断布局的现在高度来计算键盘的高度是不准确的，因为键盘还没有显示出来
		//要正确的计算键盘的高度，需要采用键盘的实际高度来计算，即
		//
		// 键盘高度  = 屏幕高度 - 布局高度 - 状态栏 - 虚拟键
		//
		//为什么不用FRAGMENT的高度来计算呢？如果FRAGMENT采用的是WRAP_CONTENT模式，当键盘回收在
		//需要重绘的时候就会找不到高度，所以这里的布局是FILL_PARENT
					
		//修复状态栏的高度问题
		if(view.getPaddingTop() == 0
			&& !isFullScreen()
			&& view.getFitsSystemWindows()
			&& !isLayoutToStatusBar())
		{
			// When the root fits system windows but received no top inset, the status bar height
			// is added as top padding so content stays below the status bar; this padding is then
			// subtracted in the height calculation below.
			view.setPadding(view.getPaddingLeft(), getStatusBarHeight(), 
					view.getPaddingRight(), view.getPaddingBottom());
		}
		
		//通过根布局的实际高度来计算软键盘的高度，这个非常的准确，而且不用考虑根布局的结构，这样
		//更加的合理 
		int heightDifference = (bottom - top) 
									- view.getPaddingTop() 
									- view.getPaddingBottom();
		
		//计算出软键盘的高度
		return getAppHeight() - heightDifference;
	}

	/**
	 * 状态是否保留过
	 * @return
	 */
	public boolean isSavedState()
	{
		return mIsSavedState;
	}

	@Override
	public boolean isDestroyed()
	{
		return mDestroyed;
	}

	public boolean isCreated()
	{
		return mIsCreated;
	}

	public boolean isResumed2()
	{
		return mIsResumed;
	}

	public boolean isStopped()
	{
		return mIsStopped;
	}
	
	/**
	 * 判断是否是透明状态欄
	 * @return
	 */
	public boolean isTranslucentStatus()
	{
		int flags = getWindow().getAttributes().flags;
		int systemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
					
		// The window counts as translucent if it has the translucent-status flag or lays out
		// fullscreen or under the navigation bar; initStatusBar on API 21 and above sets those
		// layout flags, so it counts there too.
		return ((flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0
					|| ((systemUiVisibility & (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN 
					 		| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)) != 0)); 		
	}

	/**
	 * 设置导航条的右按钮标题，资源ID为0表示清除标题
	 * @param resId
	 */
	public void setNavigationRightButtonTitle(int resId)
	{
		if(resId == 0)
			setNavigationRightButtonTitle(null);
		else
			setNavigationRightButtonTitle(getString(resId));
	}

	/**
	 * 设置导航条的右按钮标题，参数为null表示清除标题
	 * @param title
	 */
	public void setNavigationRightButtonTitle(CharSequence title)
	{
		mRightButtonTitle = title;

		// Clearing the title leaves mRightButtonVisible unchanged, but updateNavigationRightButton
		// still hides the item when both title and icon are empty.
		if(mRightButtonTitle != null && mRightButtonTitle.length() > 0)
			mRightButtonVisible = true;

		// Before the menu exists this receives null and does nothing; onCreateOptionsMenu applies
		// the stored values later.
		updateNavigationRightButton(getNavigationRightButton());
	}

	/**
	 * 设置导航条的右按钮图标
	 * @param iconDrawable
	 */
	public void setNavigationRightButtonIcon(Drawable iconDrawable)
	{
		mRightButtonIconDrawable = iconDrawable;

		if(mRightButtonIconDrawable != null)
			mRightButtonVisible = true;

		updateNavigationRightButton(getNavigationRightButton());
	}

	/**
	 * 设置导航条的右按钮图标，资源ID为0表示清除图标
	 * @param resId
	 */
	public void setNavigationRightButtonIcon(int resId)
	{
		if(resId == 0)
			setNavigationRightButtonIcon(null);
		else
			setNavigationRightButtonIcon(getResources().getDrawable(resId));
	}
	
	/**
	 * 设置右按钮是否可见
	 * @param visible
	 */
	public void setNavigationRightButtonVisible(boolean visible)
	{
		mRightButtonVisible = visible;
		
		updateNavigationRightButton(getNavigationRightButton());
	}

	/**
	 * 设置导航条的左按钮标题，资源ID为0表示清除标题
	 * @param resId
	 */
	public void setNavigationLeftButtonTitle(int resId)
	{
		if(resId == 0)
			setNavigationLeftButtonTitle(null);
		else
			setNavigationLeftButtonTitle(getString(resId));
	}

	/**
	 * 设置导航条的左按钮标题，null表示清除标题
	 * @param title
	 */
	public void setNavigationLeftButtonTitle(CharSequence title)
	{
		// Changes only the title; left-button visibility is controlled separately by
		// setNavigationLeftButtonVisible.
		mLeftButtonTitle = title;
		
		updateNavigationLeftButton();
	}

	/**
	 * 设置导航条的左按钮图标
	 * @param iconDrawable
	 */
	public void setNavigationLeftButtonIcon(Drawable iconDrawable)
	{
		mLeftButtonIconDrawable = iconDrawable;

		updateNavigationLeftButton();
	}

	/**
	 * 设置导航条的左按钮图标，资源ID为0表示不设置图标
	 * @param resId
	 */
	public void setNavigationLeftButtonIcon(int resId)
	{
		if(resId == 0)
			setNavigationLeftButtonIcon(null);
		else
			setNavigationLeftButtonIcon(getResources().getDrawable(resId));
	}

	/**
	 * 设置左按钮是否可见
	 * @param visible
	 */
	public void setNavigationLeftButtonVisible(boolean visible)
	{
		mLeftButtonVisible = visible;

		updateNavigationLeftButton();
	}
	
	public Toolbar getToolbar()
	{
		return mToolbar;
	}
	
	public Toolbar getFoundationToolbar()
	{
		return mToolbar instanceof Toolbar ? mToolbar : null;
	}
	
	/**
	 * An override must supply a layout containing the ids that initBaseLayout reads; the root and
	 * both containers are used without null checks.
	 */
	protected int getRootViewResId()
	{
		//这个默认的布局是带有标题栏的
		return R.layout.activity_base_toolbar_activity;
	}

	protected View getRootView()
	{
		return mRootView;
	}

	protected View getContainerView()
	{
		return mContainerView;
	}

	/**
	 * 初始化Toolbar，兼容的
	 */
	protected void initToolbar()
	{
		// Needs the base layout to be in place, since all three toolbar views are looked up in it;
		// the shadow and division line may be missing, and their update methods check for null.
		mToolbar = findViewById(R.id.activity_tool_bar);
		
		if(getSupportActionBar() != null)
			getSupportActionBar().setDisplayUseLogoEnabled(false);
		
		// Applies the stored visibility, which is false unless showToolbar was called earlier.
		showToolbar(mShowToolbar);
		
		mToolbarShadow = findViewById(R.id.activity_toolbar_shadow);
		updateToolbarShadow();
		
		mToolbarDivisionLine = findViewById(R.id.activity_toolbar_division_line);
		updateToolbarDivisionLine();
	
		// Pushes the stored virtual-key background color to the root view.
		setVirtualKeyboardBackgroundColor(mVirtualKeyboardColor);
	}
	
	@DrawableRes
	protected int getBackButtonResId()
	{
		// Back icon shown by updateNavigationLeftButton when the left button has neither icon nor
		// title and at least two activities are tracked.
		return R.drawable.selector_btn_left_back;
	}
	
	/**
	 * 点击左按钮
	 */
	protected boolean onNavigationLeftButtonClick()
	{
		// Returning true lets the home press finish the activity.
		return true;
	}

	/**
	 * 点击右按钮
	 */
	protected void onNavigationRightButtonClick(MenuItem item)
	{
	}
	
	/**
	 * 点击视图
	 * @param v
	 */
	protected void onViewClick(View v)
	{
	}

	/**
	 * 初始化基础的布局
	 */
	protected void initBaseLayout()
	{
		// Called from onCreate and from every setContentView overload, but builds the layout only
		// once.
		if (mRootView != null)
			return;

		// Uses the superclass method because this class's setContentView overrides would call back
		// into initBaseLayout.
		super.setContentView(getRootViewResId());
		mRootView = findViewById(R.id.activity_root_view);
		
		// Applies any fitsSystemWindows value that was set before the root existed.
		setFitsSystemWindows(mFitsSystemWindows);

		mCustomSoftKeyboard = findViewById(R.id.activity_custom_keyboard_container);
		// The custom keyboard container starts hidden; isCustomSoftKeyboardShown reads this
		// visibility.
		mCustomSoftKeyboard.setVisibility(View.GONE);
		
		mContainerView = findViewById(R.id.activity_fragment_container);
		
		//监控根布局的变化
		if(mRootView instanceof StatusBarColorLinearLayout)
		{
			((StatusBarColorLinearLayout)mRootView).setOnWillLayoutListener(this);
			((StatusBarColorLinearLayout)mRootView).setLayoutToStatusBar(true);
		}
				
		// Layout changes of the root view drive system-keyboard detection in onLayoutChange.
		mRootView.addOnLayoutChangeListener(this);
	}
	
	/**
	 * 设置系统状态栏
	 */
	protected void initStatusBar()
	{
		Window window = getWindow();
		
		if(Build.VERSION.SDK_INT >= 21)
		{
			// On API 21 and above the translucent flags are dropped, and the window lays out
			// behind transparent status and navigation bars while it draws their backgrounds
			// itself. The root view then supplies the visible bar colors.
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
			    						| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			
			int flags = window.getDecorView().getSystemUiVisibility();
					
			//只保留亮色状态栏标志
			flags = (flags & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
		              | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN  
		              | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					  | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;		    
			
			window.getDecorView().setSystemUiVisibility(flags);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
									
			window.setStatusBarColor(Color.TRANSPARENT);
			window.setNavigationBarColor(Color.TRANSPARENT);
		}
		else if(Build.VERSION.SDK_INT >= 19)
		{
			// On API 19 and 20 translucent flags are used; below 19 only the stored color is
			// applied.
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);		
		}
		
		// Re-applies the stored color to the root view.
		setStatusBarColor(mStatusBarColor);
	}
	
	protected void setStatusBarColor(@ColorInt int color)
	{
		mStatusBarColor = color;
		
		if(mRootView instanceof StatusBarColorLinearLayout)
		{
			((StatusBarColorLinearLayout)mRootView).setStatusBarColor(mStatusBarColor);
		}
	}
	
	/**
	 * 设置布局是否到状态栏
	 * @param isLayout
	 */
	public void setLayoutToStatusBar(boolean isLayout)
	{
		mIsLayoutToStatusBar = isLayout;
		
		if(mRootView instanceof StatusBarColorLinearLayout)
		{
			((StatusBarColorLinearLayout)mRootView).setLayoutToStatusBar(mIsLayoutToStatusBar);
		}
	}

	public boolean isLayoutToStatusBar()
	{
		return mIsLayoutToStatusBar;
	}
	
	/**
	 * 设置虚拟键盘背景的颜色
	 * @param color
	 */
	protected void setVirtualKeyboardBackgroundColor(@ColorInt int color)
	{
		mVirtualKeyboardColor = color;
		
		if(mRootView instanceof StatusBarColorLinearLayout)
		{
			((StatusBarColorLinearLayout)mRootView).setVirtualKeyboardBackgroundColor(mVirtualKeyboardColor);
		}
	}
	
	/**
	 * 设置状态栏为亮色，只有Android 6 以上才有效（主要是用于设置白色背景的状态栏，其他模式下的状态栏就不用调用）
	 * @param enable 如果为true表示亮色
	 */
	@TargetApi(Build.VERSION_CODES.M)
	protected void lightStatusBarMode(boolean enable) 
	{
	    View decorView = getWindow().getDecorView();
	    // Only the light-status-bar bit is toggled; the other UI flags set by initStatusBar are
	    // kept.
	    int vis = decorView.getSystemUiVisibility();
	    
	    if (enable) 
	    {
	        vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
	    } 
	    else 
	    {
	        vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
	    }
	    
	    decorView.setSystemUiVisibility(vis);
	}
	
	public boolean isFitsSystemWindows()
	{
		// Once the root exists its own flag is reported, since that is what layout actually uses.
		if(mRootView != null)
			return mRootView.getFitsSystemWindows();
		else
			return mFitsSystemWindows;
	}

	public void setFitsSystemWindows(boolean fitsSystemWindows)
	{
		mFitsSystemWindows = fitsSystemWindows;
		
		if(mRootView != null)
			mRootView.setFitsSystemWindows(fitsSystemWindows);
	}
	
	protected void fullScreen(boolean isFull) 
	{
		if (isFull) 
		{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} 
		else 
		{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
	
	protected boolean isFullScreen()
	{
		int flags = getWindow().getAttributes().flags;
		return ((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0 ); 
	}
	
	/**
	 * 保持屏幕常亮
	 */
	protected void keepScreenOn()
	{
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	/**
	 * 取消屏幕常亮
	 */
	protected void keepScreenOff()
	{
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	/**
	 * 显示或隐藏工具条
	 * @param show
	 */
	protected void showToolbar(boolean show)
	{
		showToolbar(show, false);
	}
	
	/**
	 * 显示或隐藏工具条
	 * @param show
	 * @param animation
	 */
	protected void showToolbar(boolean show, boolean animation)
	{
		// Stored before the null check, so a call made before initToolbar is applied when the
		// toolbar is found.
		mShowToolbar = show;
		
		if(mToolbar == null)
			return;
		
		updateToolbarShadow();
		updateToolbarDivisionLine();
		
		// Shadow and division line are refreshed above even when the visibility is already right
		// and nothing else happens.
		if((mToolbar.getVisibility() == View.VISIBLE) == show)
			return;
		
		final int startY, endY;
		if(show)
		{
			// Showing slides the toolbar down from one toolbar height above its place to 0; hiding
			// does the reverse. With a 56 px toolbar, showing animates -56 to 0.
			startY = -mToolbar.getHeight();
			endY = 0;
		}
		else
		{
			startY = 0;
			endY = -mToolbar.getHeight();
		}
		
		if(!animation)
		{
			// Without animation the toolbar jumps straight to the end offset and final visibility.
			mToolbar.setTranslationY(endY);
			mToolbar.setVisibility(!mShowToolbar ? View.GONE : View.VISIBLE);
		}
		else
		{
			// The toolbar must stay visible while it slides out; GONE is applied when the
			// animation ends.
			mToolbar.setVisibility(View.VISIBLE);
			
			ValueAnimator valueAnimator = ValueAnimator.ofInt(startY, endY);
			valueAnimator.setDuration(300);    //设置动画的周期
			valueAnimator.setInterpolator(new DecelerateInterpolator());
			valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
			{
				@Override
				public void onAnimationUpdate(ValueAnimator animation)
				{
					mToolbar.setTranslationY(((Integer) animation.getAnimatedValue()).intValue());
				}
			});
			valueAnimator.addListener(new Animator.AnimatorListener()
			{	
				@Override
				public void onAnimationStart(Animator animation)
				{	
				}

				@Override
				public void onAnimationRepeat(Animator animation)
				{
				}
				
				@Override
				public void onAnimationEnd(Animator animation)
				{
					// Reads the field at the end, so if showToolbar was called again during the
					// animation the latest choice decides visibility.
					mToolbar.setVisibility(mShowToolbar ? View.VISIBLE : View.GONE);
				}

				@Override
				public void onAnimationCancel(Animator animation)
				{
				}
			});
			
			valueAnimator.start();
		}
	}
	
	/**
	 * 显示或隐藏工具条的阴影
	 * @param show
	 */
	protected void showToolbarShadow(boolean show)
	{
		mShowToolbarShadow = show;
		updateToolbarShadow();
	}
	
	private void updateToolbarShadow()
	{
		if(mToolbarShadow != null)
			mToolbarShadow.setVisibility(mShowToolbarShadow && mShowToolbar ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * 设置工具条分隔线的颜色（如果颜色为0即Color.TRANSPARENT那么就隐藏该分隔线）
	 * @param color
	 */
	protected void setToolbarDivisionLineColor(int color)
	{
		mDivisionLineColor = color;
		updateToolbarDivisionLine();
	}

	void updateToolbarDivisionLine()
	{
		if(mToolbarDivisionLine != null)
		{
			// The line is hidden when its color is 0 or the toolbar is hidden.
			mToolbarDivisionLine.setVisibility(mDivisionLineColor != 0 && mShowToolbar ? View.VISIBLE : View.GONE);
			mToolbarDivisionLine.setBackgroundColor(mDivisionLineColor);
		}
	}

	/**
	 * 判断是否快速多次点击同一个视图（快速点击，单击就认为没有效果）
	 * @param view
	 * @return
	 */
	public static boolean isFastMultiClick(View view)
	{
		return isFastMultiClick(view, INTERVAL_TIME);
	}

	/**
	 * 判断是否快速多次点击同一个视图（快速点击，单击就认为没有效果）
	 * @param view
	 *            当前视图
	 * @param intervalTime
	 *            时间间隔（毫秒）
	 * @return
	 */
	public static boolean isFastMultiClick(View view, long intervalTime)
	{
		// A null view or an interval below 1 ms never counts as a fast click.
		if (view == null || intervalTime < 1)
			return false;

		// The time of the last accepted click is kept in a tag on the view, and a rejected click
		// does not refresh it. For example, with clicks accepted at 0 ms, a click at 500 is
		// rejected and one at 900 is accepted.
		Long pervTime = (Long) view.getTag(R.id.view_fast_multi_click);
		if (pervTime != null && System.currentTimeMillis() - pervTime < intervalTime)
			return true;

		view.setTag(R.id.view_fast_multi_click, System.currentTimeMillis());
		return false;
	}	
	
	private void invokeOnSystemSoftKeyboardChanged(boolean isShow, int height)
	{
		// A system keyboard appearing closes the custom keyboard, so the two are never on screen
		// together.
		if(isShow)
			hideCustomSoftKeyboard();
		else
		{
			//在系统键盘隐藏的时候显示自定义键盘
			if(mNeedShowCustomSoftKeyboardWhenSystemKeyboardHidden)
			{
				// The pending request is consumed once; the custom keyboard then appears in the
				// space the system keyboard left.
				mNeedShowCustomSoftKeyboardWhenSystemKeyboardHidden = false;
				
				mCustomSoftKeyboard.setVisibility(View.VISIBLE);
				mContainerView.requestLayout();
				
				mOnCustomSoftKeyboardChangedIn = true;
				onCustomSoftKeyboardChanged(true);
				mOnCustomSoftKeyboardChangedIn = false;
			}
		}
		
		// The subclass hears of the system-keyboard change only after the custom keyboard state
		// has settled.
		onSystemSoftKeyboardChanged(isShow, height);
	}
	
	protected void onSystemSoftKeyboardWillChange(boolean willShown, int height)
	{
	}
	
	protected void onSystemSoftKeyboardChanged(boolean isShow, int height)
	{
	}
	
	protected void onCustomSoftKeyboardChanged(boolean isShow)
	{
	}
	
	protected void onVirtualKeyVisible(boolean visible, int height)
	{
	}
	
	public void showCustomSoftKeyboard(View view, int height)
	{
		// A null view or a non-positive height is ignored.
		if(view == null || height <= 0)
			return;
		
		if(mOnCustomSoftKeyboardChangedIn)
			return;
		
		// If the same view is already shown it is only resized; otherwise the container's children
		// are replaced. The width is taken from the root view in both cases.
		View oldView = mCustomSoftKeyboard.getChildAt(0);
		if(oldView == view)
		{
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mRootView.getWidth(), height, Gravity.TOP | Gravity.LEFT);
			params.setMargins(0, 0, 0, 0);
			
			oldView.setLayoutParams(params);
		}
		else
		{
			mCustomSoftKeyboard.removeAllViews();
			
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mRootView.getWidth(), height, Gravity.TOP | Gravity.LEFT);
			params.setMargins(0, 0, 0, 0);
			
			mCustomSoftKeyboard.addView(view, params);
		}

		// Display is deferred: hiding the system keyboard triggers onLayoutChange, which shows the
		// custom keyboard through the pending flag.
		if(mSystemKeyboardShowing)
		{
			//在系统键盘显示的情况下自定义的软键盘就不用显示出来
			//先隐藏系统键盘，当系统键盘隐藏后，就会再次显示自定义键盘
			
			mNeedShowCustomSoftKeyboardWhenSystemKeyboardHidden = true;
			hideSystemSoftKeyboard();
		}
		else
		{
			mCustomSoftKeyboard.setVisibility(View.VISIBLE);
			mContainerView.requestLayout();
			
			mOnCustomSoftKeyboardChangedIn = true;
			onCustomSoftKeyboardChanged(true);
			mOnCustomSoftKeyboardChangedIn = false;
		}
	}
	
	public void hideCustomSoftKeyboard()
	{
		if(mOnCustomSoftKeyboardChangedIn)
			return;
		
		// Clears any pending request, so a later system-keyboard hide does not bring the custom
		// keyboard back.
		mNeedShowCustomSoftKeyboardWhenSystemKeyboardHidden = false;
		
		mCustomSoftKeyboard.setVisibility(View.GONE);
		// Children are removed, so a later show with the same view goes through the add path.
		mCustomSoftKeyboard.removeAllViews();
		
		//如果在布局中快速显示和隐藏自定义键盘就会出现轻微的抖动（有轻微的闪烁），需要强制
		//布局重绘就不会有抖动了
		mContainerView.requestLayout();
		
		// The callback fires even if the keyboard was already hidden.
		mOnCustomSoftKeyboardChangedIn = true;
		onCustomSoftKeyboardChanged(false);
		mOnCustomSoftKeyboardChangedIn = false;
	}
	
	public boolean isCustomSoftKeyboardShown()
	{
		return mCustomSoftKeyboard.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * 隐藏系统键盘
	 */
	public void hideSystemSoftKeyboard()
	{
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the root view's window token, so the root must already be built.
		imm.hideSoftInputFromWindow(mRootView.getWindowToken(), 0);
	}
	
	/**
	 * 系统键盘是否正在显示中
	 * @return
	 */
	public boolean isSystemKeyboardShown()
	{
		return mSystemKeyboardShowing;
	}
	
	/**
	 * 隐藏所有键盘
	 */
	public void hideAllKeyboard()
	{
		// Clears the pending flag here too, because hideCustomSoftKeyboard returns early while its
		// callback is running.
		mNeedShowCustomSoftKeyboardWhenSystemKeyboardHidden = false;
		
		hideCustomSoftKeyboard();
		hideSystemSoftKeyboard();
	}
	
	/**
	 * Height available to the app, taken from getMetrics, which excludes the virtual keys: the
	 * full height in fullscreen, minus the root's top padding for a translucent status bar, and
	 * otherwise minus the status bar height.
	 */
	public int getAppHeight()
	{
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		
		if(isFullScreen())
		{
			//系统的键盘就是全屏模式，也会出现这样的情况
			return dm.heightPixels;
		}
		else
		{
			if(isTranslucentStatus())
			{
				//如果是透明状态栏，那么布局就是中的高度就是就是当前APP的高度
				if(mRootView != null)
					return dm.heightPixels - mRootView.getPaddingTop();
				else
					return dm.heightPixels;
			}
			else
				return dm.heightPixels - getStatusBarHeight();
		}
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public int getVirtualKeyHeight()
	{
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		
		DisplayMetrics dm2 = new DisplayMetrics();
		display.getRealMetrics(dm2);
		
		// The difference between real and usable display height is taken as the virtual-key
		// height; for example 1920 minus 1794 gives 126.
		return dm2.heightPixels - dm.heightPixels;	
	}
	
	/**
	 * 检测虚拟键的高度，这个只是一个参考，不是很准确
	 */
	public int detectVirtualKey()
	{
		int virtualKeyHeight = getVirtualKeyHeight();
		
		// The root view and onVirtualKeyVisible are updated only when the height changes, not on
		// every call.
		if(virtualKeyHeight != mVirtualKeyHeight)
		{
			mVirtualKeyHeight = virtualKeyHeight;
			
			if(mRootView instanceof StatusBarColorLinearLayout)
			{
				((StatusBarColorLinearLayout)mRootView).setVirtualKeyboardHeight(mVirtualKeyHeight);
			}
			
			onVirtualKeyVisible(virtualKeyHeight > 0, virtualKeyHeight);
		}
		
		return virtualKeyHeight;
	}
	
	/**
	 * 获取系统状态栏的高度
	 * @return
	 */
	public int getStatusBarHeight()
	{
		// Falls back to 20 dp when the system dimension is not found, which getIdentifier reports
		// as 0.
		int result = Dimension.dip2px(20.0f);  
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");  
        if (resourceId > 0)   
        {  
            result = getResources().getDimensionPixelSize(resourceId);  
        }  
        
        return result;			
	}
	
	/**
	 * 检查当前的主题里面，窗口是否是透明的
	 * @return
	 */
	protected boolean windowIsTranslucent() 
	{
	   TypedArray tarray = getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowIsTranslucent });
	   boolean result = tarray.getBoolean(0, false);
	   // The TypedArray is recycled after the single attribute is read.
	   tarray.recycle();
	   return result;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if (requestCode == REQUEST_CODE_PERMISSIONS_REQUEST)
			RuntimePermissionRequest.invokeOnRequestPermissionsResultCallback(permissions, grantResults);
		else
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	private MenuItem getNavigationRightButton()
	{
		// Returns null until the toolbar and its menu exist; callers skip the update in that case.
		if(mToolbar != null 
			&& mToolbar.getMenu() != null)
			return mToolbar.getMenu().findItem(R.id.tool_bar_right_button);
		else
			return null;
	}
	
	private void updateNavigationRightButton(MenuItem mi)
	{
		if(mi == null)
			return;
		
		if(mRightButtonVisible)
		{
			mi.setIcon(mRightButtonIconDrawable);
			mi.setTitle(mRightButtonTitle);
			
			// Even with the visible flag on, the item is hidden when it has neither icon nor
			// title.
			if(mRightButtonIconDrawable == null && TextUtils.isEmpty(mRightButtonTitle))
				mi.setVisible(false);
			else
				mi.setVisible(true);
		}
		else
			mi.setVisible(false);
	}
	
	private void updateNavigationLeftButton()
	{
		if(mToolbar == null)
			return;
		
		Toolbar foundationToolBar = mToolbar instanceof Toolbar ? mToolbar : null;

		if(mLeftButtonVisible)
		{
			//如果左边没有图标，没有标题
			if(mLeftButtonIconDrawable == null && mLeftButtonTitle == null)
			{
				//Activity不少于两个就会显示返回按钮
				if(ActivityManager.getActivityManager().getActivities().size() >= 2)
				{
					mToolbar.setNavigationIcon(getBackButtonResId());
					
					if(foundationToolBar != null)
						foundationToolBar.setNavigationTitle("");
				}
				else
				{
					//没有底层的Activity就不显示了
					
					mToolbar.setNavigationIcon(null);
					
					if(foundationToolBar != null)
						foundationToolBar.setNavigationTitle("");
				}
			}
			else if(mLeftButtonIconDrawable != null)
				mToolbar.setNavigationIcon(mLeftButtonIconDrawable);
			else
			{
				if(foundationToolBar != null)
					foundationToolBar.setNavigationTitle(mLeftButtonTitle);
			}
		}
		else
		{
			// Hiding clears both the navigation title and the icon.
			if(foundationToolBar != null)
				foundationToolBar.setNavigationTitle(null);
			
			mToolbar.setNavigationIcon(null);
		}
	}
}
