/*
 * Shows a three-page swipeable gallery of full-screen guide images. The login/register panel
 * appears only while the last page is showing. onCreate builds the views first and only then
 * attaches the page listener, so initView sets the returning-user state by hand. A launch intent
 * carrying the login flag opens the login screen at once, on top of the guide.
 */
package com.gartarex.outlander.activity.start;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvilix.ActivityManager;
import com.pelvilix.widget.PageIndicator;
import com.gartarex.outlander.BaseActivity;
import com.gartarex.outlander.MyApplication;
import com.gartarex.outlander.R;
import com.gartarex.outlander.activity.login.LoginManager;

/**
 * 引导页
 * 
 */
public class GuideImgActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Boolean extra read in onCreate; when true, the login screen is opened immediately.
	 */
	public static final String INTENT_KEY_GOTO_LOGIN = "GotoLogin";

	private ViewPager mViewPager;
	private PageIndicator mIndicator;
	private LinearLayout mLLLogin;

	/**
	 * Drawables shown in page order. The array length sets the adapter count and the number of
	 * indicator dots, and decides which page is last (index 2).
	 */
	private static final int[] IMAGE_IDS = {
		R.mipmap.qidongye_tu1,
		R.mipmap.qidongye_tu2,
		R.mipmap.qidongye_tu3,
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		// The translucent navigation flag exists only from API 19 (KitKat), so older devices keep
		// the default window.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		Intent intent = getIntent();
		if (intent != null) {
			if(intent.getBooleanExtra(INTENT_KEY_GOTO_LOGIN, false)){//直接显示登陆页
				LoginManager.showLoginActivity(true);
			}
		}

		initView();
		setListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		MyApplication.getInstance().exit(false);// 直接退出应用
	}

	private void initView() {
		mViewPager = findViewById(R.id.activity_guide_viewpager);
		GuideAdapter guideAdapter = new GuideAdapter();
		mViewPager.setAdapter(guideAdapter);
		mIndicator = findViewById(R.id.activity_guide_indicator);
		mIndicator.setPageCount(IMAGE_IDS.length);
		mLLLogin = findViewById(R.id.ll_login);
		//注册/登录点击事件
		findViewById(R.id.activity_guide_btn_login).setOnClickListener(this);
		findViewById(R.id.activity_guide_btn_register).setOnClickListener(this);


		//非第一次启动app，直接显示最后一页
		if(!MyApplication.getInstance().isFirstLaunch()){
			// The page listener is not attached until setListener runs after initView, so this
			// jump does not move the indicator or show the panel; both are set explicitly here.
			mViewPager.setCurrentItem(IMAGE_IDS.length - 1);
			mIndicator.setCurrentPage(IMAGE_IDS.length - 1);
			mLLLogin.setVisibility(View.VISIBLE);
		}
	}

	private void setListener() {
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
									   int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				mIndicator.setCurrentPage(position);
				// With three images the panel shows only at position 2. INVISIBLE rather than GONE
				// keeps its layout space, so the layout does not shift while swiping.
				if (position == IMAGE_IDS.length - 1) {
					mLLLogin.setVisibility(View.VISIBLE);
				} else {
					mLLLogin.setVisibility(View.INVISIBLE);
				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * Builds each page on demand as a new ImageView and uses that view itself as the page key.
	 * isViewFromObject is therefore an identity check, and destroyItem removes that same view.
	 */
	private class GuideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return IMAGE_IDS.length;
		}

		@Override
		public void destroyItem(ViewGroup container, final int position,
								Object object) {
			if (object != null) {
				container.removeView((View) object);
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(final ViewGroup container,
									  final int position) {
			ImageView imageView = new ImageView(GuideImgActivity.this);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// position stays within 0..2 because getCount returns the array length.
			imageView.setImageResource(IMAGE_IDS[position]);
			container.addView(imageView);
			return imageView;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.activity_guide_btn_login:{
				LoginManager.showLoginActivity(true);
				break;
			}
			case R.id.activity_guide_btn_register:{
				// Tags the request with a source of GuideFrom and a mode of REGISTER before
				// starting the screen by its action string; the login button passes no extras.
				Intent intent = new Intent();
				intent.putExtra("intent_key_loginFromTag", "GuideFrom");
				intent.putExtra("tagFrom", "REGISTER");
				ActivityManager.getActivityManager().startWithAction(
						".activity.login.PhoneNumInput", intent);
				break;
			}
		}
	}
}
