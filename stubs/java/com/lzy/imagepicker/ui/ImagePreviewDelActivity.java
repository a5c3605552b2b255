/*
 * Stand-in for the imagepicker fork's ImagePreviewDelActivity (not served by any registry): the
 * browse screen with a delete button that drops the shown image. Leaving it (back, or deleting
 * the last image) returns RESULT_CODE_BACK (1005) with the images left as "extra_image_items".
 */
package com.lzy.imagepicker.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.R;

public class ImagePreviewDelActivity extends ImageBrowseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBtnAction.setText(R.string.ip_delete);
        mBtnAction.setVisibility(View.VISIBLE);
        mBtnAction.setOnClickListener(v -> {
            if (mImageItems.isEmpty()) {
                return;
            }
            mImageItems.remove(mViewPager.getCurrentItem());
            if (mImageItems.isEmpty()) {
                onBackPressed();
                return;
            }
            mViewPager.getAdapter().notifyDataSetChanged();
            updateTitle();
        });
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, mImageItems);
        setResult(ImagePicker.RESULT_CODE_BACK, data);
        finish();
    }
}
