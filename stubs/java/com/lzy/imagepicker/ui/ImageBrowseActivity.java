/*
 * Stand-in for the imagepicker fork's ImageBrowseActivity (not served by any registry): the images
 * of "extra_image_items" one a page, starting at "selected_image_position", the title showing
 * "n/total". A long press hands the image to ImagePicker's OnImageLongClickListeners.
 */
package com.lzy.imagepicker.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.R;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;

/**
 * Shows the image items from the intent extra one per page in a ViewPager, or none when the extra
 * is absent. It starts at the selected-position extra and keeps the title at page/total. Each page
 * is a plain ImageView, drawn at screen size through ImagePicker's shared loader. A long press
 * passes that page's position and item to every listener registered on ImagePicker.
 */
public class ImageBrowseActivity extends AppCompatActivity {

    protected ArrayList<ImageItem> mImageItems;
    protected ViewPager mViewPager;
    protected TextView mBtnAction;
    private TextView mTitle;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imagepicker_activity_pager);
        mImageItems = (ArrayList<ImageItem>) getIntent().getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);
        if (mImageItems == null) {
            mImageItems = new ArrayList<>();
        }
        mTitle = (TextView) findViewById(R.id.ip_tv_title);
        mBtnAction = (TextView) findViewById(R.id.ip_btn_action);
        findViewById(R.id.ip_btn_back).setOnClickListener(v -> onBackPressed());
        mViewPager = (ViewPager) findViewById(R.id.ip_viewpager);
        mViewPager.setAdapter(new ImagePageAdapter());
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle();
            }
        });
        mViewPager.setCurrentItem(getIntent().getIntExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, 0), false);
        updateTitle();
    }

    protected void updateTitle() {
        mTitle.setText(getString(R.string.ip_preview_count, mViewPager.getCurrentItem() + 1, mImageItems.size()));
    }

    private class ImagePageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImageItems.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(ImageBrowseActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageItem item = mImageItems.get(position);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            ImagePicker picker = ImagePicker.getInstance();
            picker.getImageLoader().displayImage(ImageBrowseActivity.this, item.path, imageView, dm.widthPixels, dm.heightPixels);
            imageView.setOnLongClickListener(v -> {
                for (ImagePicker.OnImageLongClickListener l : picker.getOnImageLongClickListeners()) {
                    l.onImageLongClick(ImageBrowseActivity.this, position, item);
                }
                return true;
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // pages are rebuilt after a delete
            return POSITION_NONE;
        }
    }
}
