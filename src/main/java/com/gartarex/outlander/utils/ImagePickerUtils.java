/*
 * Opens the image picker, a read-only image browser and an editable image preview from whatever
 * activity is on top, and hands the chosen images back through a one-shot listener.
 * startImagePicker and startImageListEdit store the listener in a static field and launch for a
 * result. The host activity must forward its activity results to onActivityForResult, which reads
 * the returned ImageItem list, notifies the listener and then clears it. The browse methods turn
 * file paths into ImageItem records before launching. saveImageToGallery copies a file into the
 * session's image directory and then registers the copy with the MediaStore.
 */
package com.gartarex.outlander.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvilix.ActivityManager;
import com.pelvilix.utls.FileUtils;
import com.pelvilix.utls.IOUtils;
import com.gartarex.outlander.MyApplication;
import com.gartarex.outlander.R;
import com.gartarex.outlander.app.ToolbarActivity;
import com.gartarex.outlander.session.Session;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageBrowseActivity;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImagePickerUtils {

    /**
     * Holds the single pending listener shared by startImagePicker and startImageListEdit. A
     * second launch before a result arrives replaces the first listener, and onActivityForResult
     * sets it back to null after one notification.
     */
    private static OnImagePickerDismissListener mListener;

    /**
     * 启动选择图片的管理
     */
    public static void startImagePicker(int maxImgCount,
                                        boolean cropAfterSelecting,
                                        OnImagePickerDismissListener listener) {

        // With no top activity nothing is launched and the listener passed in is not stored, so it
        // is never called.
        Activity top = ActivityManager.getActivityManager().getTopActivity();
        if (top == null) {
            return;
        }

        mListener = listener;

        // These settings go on the shared ImagePicker singleton, so they hold for this launch and
        // any later one until they are set again.
        ImagePicker.getInstance()
                .setSelectLimit(maxImgCount)//图片选择数量
                .setSupperOriginalImage(false)
                .setCrop(cropAfterSelecting);//是否截图

        Intent intent = new Intent(top, ImageGridActivity.class);

        // onActivityForResult matches this request code to read the picked items.
        top.startActivityForResult(intent, ToolbarActivity.REQUEST_CODE_IMAGE_PICKER);

    }

    /**
     * 响应结果
     */
    public static boolean onActivityForResult(int requestCode, int resultCode, Intent data) {

        ArrayList<ImageItem> imageItemList = null;
        boolean isHandler = false;

        // The result code is not consulted. Any non-null data for this request is read, and the
        // request is reported as handled.
        if (requestCode == ToolbarActivity.REQUEST_CODE_IMAGE_PICKER && data != null) {
            isHandler = true;
            // The picker returns its selection under this key, while the edit screen returns its
            // list under extra_image_items below.
            imageItemList = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");

        } else if (requestCode == ToolbarActivity.REQUEST_CODE_IMAGE_PICKER_EDIT && data != null) {

            isHandler = true;

            // 说明此时用户是从预览界面点击了确定按钮，所以，可以直接作为选择确定
            imageItemList = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
        }

        // The listener is called on every invocation, including for unrelated request codes or
        // null data, and in those cases it receives null.
        if (mListener != null) {
            mListener.onImagePickerDismiss(imageItemList);
        }

        mListener = null;

        // True tells the caller that the request code belonged to the picker or the edit screen
        // and came with data.
        return isHandler;
    }

    /**
     * 查看大图
     */
    public static void browseImages(@NonNull List<String> imageUrl) {

        // Opens the browser at the first image.
        browseImages(imageUrl, 0);
    }

    /**
     * 查看大图
     */
    public static void browseImages(@NonNull List<String> imageUrl, int position) {

        // Each path becomes an ImageItem whose name, MIME type and size come from the file at that
        // path. Every item's addTime is set to the current time.
        ArrayList<ImageItem> imageItems = new ArrayList<>();

        for (String url : imageUrl) {

            ImageItem img = new ImageItem();

            File file = new File(url);

            img.path = url;
            img.name = file.getName();

            String ex = FileUtils.getExtension(url);

            // An extension of "jpg" or "jpge" maps to image/jpeg. Any other extension string is
            // appended as is, so "png" gives image/png and "jpeg" gives image/jpeg.
            if ("jpg".equalsIgnoreCase(ex) || "jpge".equalsIgnoreCase(ex)) {

                img.mimeType = "image/jpeg";

            } else {

                img.mimeType = "image/".concat(ex);
            }

            // File.length() yields 0 for a path with no file behind it, so missing paths get size
            // 0.
            img.size = file.length();
            img.addTime = System.currentTimeMillis();

            imageItems.add(img);
        }

        startImageBrowse(imageItems, position);
    }

    /**
     * 启动浏览大图
     */
    public static void startImageBrowse(@NonNull ArrayList<ImageItem> imageItems, int position) {

        // Clamps position into the list. With 3 items, position 5 becomes 2 and -1 becomes 0. An
        // empty list first gives -1, which the next check turns into 0.
        if (position >= imageItems.size())
            position = imageItems.size() - 1;

        if (position < 0)
            position = 0;

        Activity top = ActivityManager.getActivityManager().getTopActivity();
        if (top == null) {
            return;
        }

        Intent intentPreview = new Intent(top, ImageBrowseActivity.class);

        // The browse activity reads the items and the starting index from these keys.
        intentPreview.putExtra("extra_image_items", imageItems);
        intentPreview.putExtra("selected_image_position", position);

        top.startActivity(intentPreview);
    }

    /**
     * 启动一个选择图片的列表，可以编辑，在关闭的时候返回
     */
    public static void startImageListEdit(
            @NonNull List<String> imageUrl,
            int position, OnImagePickerDismissListener listener) {

        // Builds the same ImageItem records as browseImages, then hands them to the ArrayList
        // overload.
        ArrayList<ImageItem> imageItems = new ArrayList<>();

        for (String url : imageUrl) {

            ImageItem img = new ImageItem();

            File file = new File(url);

            img.path = url;
            img.name = file.getName();

            String ex = FileUtils.getExtension(url);

            if ("jpg".equalsIgnoreCase(ex) || "jpge".equalsIgnoreCase(ex)) {

                img.mimeType = "image/jpeg";

            } else {

                img.mimeType = "image/".concat(ex);
            }

            img.size = file.length();
            img.addTime = System.currentTimeMillis();

            imageItems.add(img);
        }

        startImageListEdit(imageItems, position, listener);
    }

    /**
     * 启动一个选择图片的列表，可以编辑，在关闭的时候返回
     */
    public static void startImageListEdit(
            @NonNull ArrayList<ImageItem> imageItems,
            int position,
            OnImagePickerDismissListener listener) {

        Activity top = ActivityManager.getActivityManager().getTopActivity();

        if (top == null) {
            return;
        }

        // The listener is stored only once a top activity exists; otherwise it is dropped without
        // being called.
        mListener = listener;

        Intent intentDetail = new Intent(top, ImagePreviewDelActivity.class);

        intentDetail.putExtra("extra_image_items", imageItems);
        intentDetail.putExtra("selected_image_position", position);

        // On return, onActivityForResult reads the edited list under extra_image_items for this
        // request code.
        top.startActivityForResult(intentDetail, ToolbarActivity.REQUEST_CODE_IMAGE_PICKER_EDIT);
    }

    /**
     * 保存图片到系统相册
     */
    public static void saveImageToGallery(File file, final String extension) {

        // Null means the copy failed and a toast was already shown, so no MediaStore row is
        // inserted.
        String targetPath = saveToLocal(file, extension);
        if (targetPath == null) {
            return;
        }

        File filePath = new File(targetPath);

        String name = filePath.getName();

        String imgType = "image/jpeg";

        // The MIME type defaults to image/jpeg for an empty extension or "jpg". Otherwise it is
        // image/ plus the extension, so "gif" gives image/gif.
        if (!TextUtils.isEmpty(extension) && !"jpg".equalsIgnoreCase(extension)) {

            imgType = "image/" + extension;
        }

        ContentValues contentValues = new ContentValues();

        contentValues.put(MediaStore.MediaColumns.DATA, targetPath);         //文件路径
        // The size is taken from the source file, which matches the copy once the copy has
        // completed.
        contentValues.put(MediaStore.MediaColumns.SIZE, file.length());      //图片大小
        contentValues.put(MediaStore.Images.Media.DESCRIPTION, "HI7");   //描述
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, imgType);       //类型
        contentValues.put(MediaStore.Images.Media.TITLE, name);              //标题

        ContentResolver resolver = MyApplication.getContext().getContentResolver();

        // Registers the copied file, not the source, in the external images collection through its
        // DATA path.
        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
    }

    /**
     * 保存到本地
     */
    private static String saveToLocal(File file, String extension) {

        // The current time in milliseconds becomes the base file name. For example, 12345 with
        // extension png gives 12345.png.
        String fileName = "" + System.currentTimeMillis();
        String targetPath;

        if (TextUtils.isEmpty(extension)) {
            // The directory string is joined to the name with no separator added, so it must end
            // with one for the file to land inside it.
            targetPath = String.format("%s%s", Session.getSession().getHi7ImageDirectory(), fileName);
        } else {
            targetPath = String.format("%s%s.%s", Session.getSession().getHi7ImageDirectory(), fileName, extension);
        }

        FileInputStream inputStream = null;
        OutputStream outputStream = null;

        try {

            inputStream = new FileInputStream(file);
            outputStream = new FileOutputStream(targetPath);

            // Copies in 10 KB chunks and writes only the count read each time, so the last partial
            // chunk is not padded.
            byte[] buffer = new byte[10 * 1024];
            int length;

            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }

            outputStream.flush();

            Toast.makeText(
                    MyApplication.getContext(),
                    "保存到：" + targetPath,
                    Toast.LENGTH_SHORT)
                    .show();

        } catch (Exception e) {

            // A failure is reported by a toast, and null is returned so no gallery entry is made.
            Toast.makeText(
                    MyApplication.getContext(),
                    MyApplication.getContext().getString(R.string.app_034),
                    Toast.LENGTH_SHORT)
                    .show();
            targetPath = null;

        } finally {

            IOUtils.closeSilently(inputStream);
            IOUtils.closeSilently(outputStream);
        }

        // Returns the written path, or null when opening, reading or writing threw.
        return targetPath;
    }

    /**
     * 关闭结果事件
     */
    public interface OnImagePickerDismissListener {

        /**
         * 关闭选择图片界面
         */
        void onImagePickerDismiss(@Nullable ArrayList<ImageItem> items);
    }
}
