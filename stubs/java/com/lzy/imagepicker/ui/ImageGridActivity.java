/*
 * Stand-in for the imagepicker fork's ImageGridActivity (not served by any registry): a grid of
 * the phone's images (MediaStore, newest first; read permission asked for when missing). Taps pick
 * and unpick up to ImagePicker's select limit; "done" returns RESULT_CODE_ITEMS (1004) with the
 * picked images, in the order picked, as "extra_result_items". Back returns RESULT_CANCELED.
 */
package com.lzy.imagepicker.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.R;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's grid, there is no camera cell, no folder list and no preview, and the
 * picked images are kept only in this activity instead of in ImagePicker's shared selection.
 */
public class ImageGridActivity extends AppCompatActivity {

    private static final int REQUEST_PERMISSION_STORAGE = 1;

    private final List<ImageItem> mImages = new ArrayList<>();
    private final ArrayList<ImageItem> mSelected = new ArrayList<>();
    private ImagePicker mPicker;
    private TextView mBtnOk;
    private TextView mEmpty;
    private GridAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imagepicker_activity_grid);
        mPicker = ImagePicker.getInstance();
        ((TextView) findViewById(R.id.ip_tv_title)).setText(R.string.ip_all_images);
        findViewById(R.id.ip_btn_back).setOnClickListener(v -> finish());
        mBtnOk = (TextView) findViewById(R.id.ip_btn_action);
        mBtnOk.setVisibility(View.VISIBLE);
        mBtnOk.setOnClickListener(v -> {
            Intent data = new Intent();
            data.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, mSelected);
            setResult(ImagePicker.RESULT_CODE_ITEMS, data);
            finish();
        });
        mEmpty = (TextView) findViewById(R.id.ip_tv_empty);
        GridView grid = (GridView) findViewById(R.id.ip_grid);
        mAdapter = new GridAdapter();
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener((parent, view, position, id) -> toggle(position));
        updateOkButton();

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_PERMISSION_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSION_STORAGE) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            Toast.makeText(this, R.string.ip_str_no_permission, Toast.LENGTH_SHORT).show();
            mEmpty.setVisibility(View.VISIBLE);
        }
    }

    /** The images MediaStore knows whose file is still there, newest first. */
    private void loadImages() {
        mImages.clear();
        String[] projection = {MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT};
        // The query runs at once on the main thread here, while the library loads images in the
        // background through a LoaderManager.
        try (Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (c != null && c.moveToNext()) {
                String path = c.getString(1);
                if (path == null || !new File(path).isFile()) {
                    continue;
                }
                ImageItem item = new ImageItem();
                item.name = c.getString(0);
                item.path = path;
                item.width = c.getInt(2);
                item.height = c.getInt(3);
                mImages.add(item);
            }
        }
        mEmpty.setVisibility(mImages.isEmpty() ? View.VISIBLE : View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    private void toggle(int position) {
        ImageItem item = mImages.get(position);
        if (mSelected.contains(item)) {
            mSelected.remove(item);
        } else if (mSelected.size() >= mPicker.getSelectLimit()) {
            Toast.makeText(this, getString(R.string.ip_select_limit, mPicker.getSelectLimit()), Toast.LENGTH_SHORT).show();
            return;
        } else {
            mSelected.add(item);
        }
        updateOkButton();
        mAdapter.notifyDataSetChanged();
    }

    private void updateOkButton() {
        mBtnOk.setText(getString(R.string.ip_complete, mSelected.size(), mPicker.getSelectLimit()));
        mBtnOk.setEnabled(!mSelected.isEmpty());
        mBtnOk.setTextColor(getResources().getColor(mSelected.isEmpty() ? R.color.ip_text_disabled : R.color.ip_text));
    }

    private class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public ImageItem getItem(int position) {
            return mImages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.imagepicker_item_grid, parent, false);
            ImageItem item = getItem(position);
            ImageView thumb = (ImageView) view.findViewById(R.id.ip_iv_thumb);
            int size = parent.getWidth() / 3;
            mPicker.getImageLoader().displayImage(ImageGridActivity.this, item.path, thumb, size, size);
            ((CheckBox) view.findViewById(R.id.ip_cb_check)).setChecked(mSelected.contains(item));
            return view;
        }
    }
}
