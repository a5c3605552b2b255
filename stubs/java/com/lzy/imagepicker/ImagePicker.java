/*
 * Stand-in for the imagepicker fork's ImagePicker (not served by any registry): the shared
 * settings of the picker screens (ui.ImageGridActivity, ImagePreviewDelActivity,
 * ImageBrowseActivity) and their result codes and extras. The grid honours selectLimit; the app
 * never turns camera, crop or the original-image option on, so those settings are taken and not kept.
 */
package com.lzy.imagepicker;

import android.support.v7.app.AppCompatActivity;

import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ImagePicker {

    /** Result code of the grid's "done": the picked images are in EXTRA_RESULT_ITEMS. */
    public static final int RESULT_CODE_ITEMS = 1004;
    /** Result code of leaving the preview: the images left are in EXTRA_IMAGE_ITEMS. */
    public static final int RESULT_CODE_BACK = 1005;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    public static final String EXTRA_IMAGE_ITEMS = "extra_image_items";
    public static final String EXTRA_SELECTED_IMAGE_POSITION = "selected_image_position";

    private static ImagePicker sInstance;

    private ImageLoader mImageLoader;
    private final List<OnImageLongClickListener> mLongClickListeners = new ArrayList<>();
    private int mSelectLimit = 9;

    public static synchronized ImagePicker getInstance() {
        if (sInstance == null) {
            sInstance = new ImagePicker();
        }
        return sInstance;
    }

    public ImagePicker setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
        return this;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    /** Told of a long press on an image of the browse screen. */
    public ImagePicker addOnImageLongClickListener(OnImageLongClickListener listener) {
        mLongClickListeners.add(listener);
        return this;
    }

    public List<OnImageLongClickListener> getOnImageLongClickListeners() {
        return mLongClickListeners;
    }

    public ImagePicker setSelectLimit(int selectLimit) {
        mSelectLimit = selectLimit;
        return this;
    }

    public int getSelectLimit() {
        return mSelectLimit;
    }

    public ImagePicker setShowCamera(boolean showCamera) {
        return this;
    }

    public ImagePicker setCrop(boolean crop) {
        return this;
    }

    public ImagePicker setSaveRectangle(boolean saveRectangle) {
        return this;
    }

    public ImagePicker setOutPutX(int outPutX) {
        return this;
    }

    public ImagePicker setOutPutY(int outPutY) {
        return this;
    }

    public ImagePicker setSupperOriginalImage(boolean supperOriginalImage) {
        return this;
    }

    public interface OnImageLongClickListener {
        void onImageLongClick(AppCompatActivity activity, int position, ImageItem item);
    }
}
