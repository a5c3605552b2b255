/*
 * Lets the user take a camera photo or pick one from the gallery, optionally crops or scales it,
 * and hands the resulting file path to a one-shot callback. A single shared instance keeps the
 * state across the activity round trips: the callback, the source URI, the output path and whether
 * a crop step follows. capture shows an action sheet whose choice leads to takePhoto or a gallery
 * pick; both start activities whose results must be passed to onActivityForResult, which then
 * calls startPhotoZoom or delivers directly. startPhotoZoom either launches a crop activity
 * writing to the output path or scales the image on a worker thread, and invokeCallback delivers
 * on the main thread.
 */
package com.gartarex.outlander.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.widget.Toast;

import com.pelvilix.ActivityManager;
import com.pelvilix.thread.GlobalThreadQueue;
import com.pelvilix.widget.ActionSheet;
import com.gartarex.outlander.MyApplication;
import com.gartarex.outlander.R;
import com.gartarex.outlander.app.ToolbarActivity;
import com.gartarex.outlander.session.Session;

import java.io.InputStream;
import java.io.OutputStream;

public class CapturePhoto implements ActionSheet.OnActionSelectedListener {

    //region 变量定义
    private CharSequence mTitle;
    /**
     * Bit flags for the offered actions: 0x01 adds the camera entry and 0x02 the album entry; the
     * constructor sets 0x03, so both appear.
     */
    private int mMode;
    /**
     * JPEG quality as a fraction; saveAfterAdjustImage multiplies it by 100, so 0.6 gives quality
     * 60.
     */
    private float mOutputQuality;
    /**
     * When false, a camera result is delivered as taken without cropping; capture sets it true and
     * takePhoto(callback) sets it false. Gallery picks always go through startPhotoZoom.
     */
    private boolean mNeedZoom;
    /**
     * Output size in pixels; if either is below 1, startPhotoZoom skips the crop activity and
     * scales in code, capping only the side that is set.
     */
    private int mImageWidth;
    private int mImageHeight;
    /**
     * Source image: a file URI in the capture directory for the camera, replaced by the URI a
     * gallery pick returns.
     */
    private Uri mOriginalImageUri;
    private String mAfterAdjustImagePath;
    /**
     * Cleared after one delivery or any cancelled result, so a capture completes at most once.
     */
    private CapturePhotoCallback mCallback;
    //endregion

    //region 单例模式
    private static CapturePhoto shareInstance;
    /**
     * synchronized guards the lazy creation so concurrent first calls share one instance.
     */
    public static synchronized CapturePhoto shareInstance() {
        if (shareInstance == null) {
            shareInstance = new CapturePhoto();
        }
        return shareInstance;
    }
    private CapturePhoto() {
        mNeedZoom = true;
        mOutputQuality = (float)0.6;
        mMode = 0x03;
        mImageWidth = 300;
        mImageHeight = 300;
        makePhotoUri();
    }
    //endregion

    //region 回调接口
    public interface CapturePhotoCallback {
        void onCaptureComplete(String filePath);
    }
    //endregion

    //region 公共方法
    /**
     *  设置标题
     */
    public CapturePhoto setTitle(@Nullable CharSequence title) {
        mTitle = title;
        return this;
    }

    /**
     * 设置标题(通过资源id)
     */
    public CapturePhoto setTitle(@StringRes int resId) {
        // A resource id of 0 clears the title instead of looking up a string.
        if (resId != 0) {
            mTitle = MyApplication.getContext().getString(resId);
        } else {
            mTitle = null;
        }
        return this;
    }

    /**
     * 设置生成的图片的大小
     */
    public CapturePhoto setImageSize(int width, int height) {
        mImageWidth = width;
        mImageHeight = height;
        return this;
    }

    /**
     * 弹出ActionSheet，供用户选择
     */
    public void capture(CapturePhotoCallback callback) {
        mNeedZoom = true;
        mCallback = callback;
        // Both paths are rebuilt before the sheet shows, so a content URI left by an earlier
        // gallery pick is replaced by the camera file URI again.
        makePhotoUri();
        ActionSheet actionSheet = new ActionSheet(R.layout.action_sheet_photo_picker, 0);
        actionSheet.setTitle(mTitle);
        if ((0x01 & mMode) != 0)
            actionSheet.addAction(R.string.capture_photo_001);
        if ((mMode & 0x02) != 0)
            actionSheet.addAction(R.string.capture_photo_002);
        actionSheet.setListener(this);
        actionSheet.show();
    }

    /**
     * ActionSheet回调
     */
    @Override
    public void onActionSelected(ActionSheet actionSheet, int index, Object itemTag) {
        final Activity activity = ActivityManager.getActivityManager().getTopActivity();
        if (activity == null) {
            return;
        }
        // The switch treats index 0 as the camera action and 1 as the album action, the order
        // capture adds them when both mode bits are set.
        switch (index) {
            case 0// 拍摄
                    :
                takePhoto();
                break;
            case 1// 本地相册
                    :
            AppPermissionManager.requestExternalStorage(bGranted -> {
                if (bGranted) {
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        activity.startActivityForResult(intent,ToolbarActivity.REQUEST_CODE_SELECT_PHOTO);
                } else {
                    Toast.makeText(activity,
                            activity.getString(R.string.capture_photo_004), Toast.LENGTH_SHORT).show();
                }
            });
            break;
        }
    }

    /**
     * 直接拍照
     */
    public void takePhoto(CapturePhotoCallback callback) {
        mCallback = callback;
        // Skips the crop step so the camera file path itself is returned.
        mNeedZoom = false;
        makePhotoUri();
        takePhoto();
    }

    /**
     * 打开相机，拍照
     */
    private void takePhoto() {
        final Activity activity = ActivityManager.getActivityManager().getTopActivity();
        if (activity == null) {
            return;
        }
        // The lambda reads photo.mOriginalImageUri when the permission result arrives, so the
        // camera writes to whatever URI is current at that moment.
        final CapturePhoto photo = this;
        AppPermissionManager.requestCamera(bGranted -> {
            if (bGranted) {
                final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                // EXTRA_OUTPUT makes the camera app write the full image to this file URI rather
                // than return a thumbnail in the result intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photo.mOriginalImageUri);
                activity.startActivityForResult(intent, ToolbarActivity.REQUEST_CODE_GET_PHOTO);
            } else {
                Toast.makeText(activity,
                        activity.getString(R.string.capture_photo_003), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Activity回调
     */
    public boolean onActivityForResult(int requestCode, int resultCode, Intent data) {
        // Returns true for the three request codes this class starts, consuming them even when
        // cancelled, and false for any other code so the caller can handle it.
        switch (requestCode) {
            case ToolbarActivity.REQUEST_CODE_SELECT_PHOTO// 相册
                    :
                if (resultCode != Activity.RESULT_OK) {
                    mCallback = null;
                    return true;
                }
                // A null data intent leaves the callback pending and nothing is delivered.
                if (data != null) {
                    mOriginalImageUri = data.getData();
                    startPhotoZoom();
                }
                return true;
            case ToolbarActivity.REQUEST_CODE_GET_PHOTO// 拍摄
                    :
                if (resultCode != Activity.RESULT_OK) {
                    mCallback = null;
                    return true;
                }
                if (mNeedZoom) {
                    startPhotoZoom();
                } else {
                    invokeCallback(mOriginalImageUri.getPath());
                }
                // Runs after both branches, so the camera file is announced to the media scanner
                // whether or not cropping follows.
                updateMedia(mOriginalImageUri);
                return true;
            case ToolbarActivity.REQUEST_CODE_RESIZE_PHOTO// 处理
                    :
                if (resultCode != Activity.RESULT_OK) {
                    mCallback = null;
                    return true;
                }
                invokeCallback(mAfterAdjustImagePath);
                return true;
            default:
                break;
        }
        return false;
    }
    //endregion

    //region 私有方法
    /**
     * 生成URI
     */
    private void makePhotoUri() {
        // The directory string is used directly as a prefix, so the resulting paths are correct
        // only if it ends with a separator.
        String  parentDir = Session.getSession().getImageCaptureDirectory();
        mOriginalImageUri = Uri.parse(String.format("file://%soriginal_img.jpg", parentDir));
        // Seconds within the current minute, 0 to 59: if currentTimeMillis() % 60000 is 5430,
        // seconds is 5 and the path ends in adjust_5.jpg.
        long seconds = System.currentTimeMillis() % 60000 / 1000;
        mAfterAdjustImagePath = String.format("%sadjust_%d.jpg", parentDir, seconds);
    }

    /**
     * 保存图片
     */
    private void saveAfterAdjustImage(Bitmap image) {
        try {
            ContentResolver resolver = MyApplication.getContext().getContentResolver();
            OutputStream stream = resolver.openOutputStream(
                    Uri.parse(String.format("file://%s", mAfterAdjustImagePath)));

            if (stream != null) {
                image.compress(
                        Bitmap.CompressFormat.JPEG, (int) (mOutputQuality * 100), stream);
                stream.flush();
                stream.close();
            }
        } catch (Exception ignored) { }
    }

    /**
     * 系统自带发去调整照片，存到mAfterAdjustImagePath中
     */
    private void startPhotoZoom() {
        // Either size below 1 means no fixed crop box, so the image is scaled on a worker thread
        // instead, and scaleImageAndSave posts the callback back to the main thread.
        if (mImageHeight < 1 || mImageWidth < 1) {
            // 没有设置输出图片的宽高，走自定义的剪切逻辑
            GlobalThreadQueue.shareInstance().postToWork(new Runnable() {
                @Override
                public void run() {
                    scaleImageAndSave();
                }
            });
            return;
        }

        // Asks a crop activity for an image of exactly mImageWidth by mImageHeight, written as
        // JPEG to the output path rather than returned in the intent; the result arrives as
        // REQUEST_CODE_RESIZE_PHOTO.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(mOriginalImageUri, "image/*");

        intent.putExtra("scale", true);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", mImageWidth);
        intent.putExtra("aspectY", mImageHeight);
        intent.putExtra("outputX", mImageWidth);
        intent.putExtra("outputY", mImageHeight);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.parse(String.format("file://%s", mAfterAdjustImagePath)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);

        try {
            Activity activity = ActivityManager.getActivityManager().getTopActivity();
            if (activity != null) {
                activity.startActivityForResult(intent, ToolbarActivity.REQUEST_CODE_RESIZE_PHOTO);
            }
        } catch (Exception e) {
            // If launching the crop activity throws, for instance when no app handles the action,
            // the image is scaled here on the calling thread; with both sizes set the scale stays
            // 1, so it is only re-saved at mOutputQuality.
            scaleImageAndSave();
        }
    }

    /**
     * 根据设置的参数，对图片进行缩放
     */
    private void scaleImageAndSave() {
        // 加载图片: through the resolver, as a gallery pick is a content URI, not a file path
        Bitmap bitmap = null;
        try (InputStream in = MyApplication.getContext().getContentResolver().openInputStream(mOriginalImageUri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception ignored) { }
        if (bitmap == null) {
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // 校验图片大小
        float scale = 1;
        // Only one side is capped: with width 800 and height 0, a 2000-pixel-wide image gets scale
        // 0.4 and becomes 800 wide. Images already within the limit, or calls with both sizes set,
        // keep scale 1.
        if (mImageHeight < 1 && mImageWidth < 1) {
            // 没有设置输出图片的宽高
        } else if (mImageHeight < 1 && width > mImageWidth) {
            scale = (float) mImageWidth / width;
        } else if (mImageWidth < 1 && height > mImageHeight) {
            scale = (float) mImageHeight / height;
        }
        if (scale < 1) {
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            // The scaled copy is made before the source is recycled, so the source is still valid
            // while it is read.
            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            bitmap.recycle();
            bitmap = newBitmap;
        }

        saveAfterAdjustImage(bitmap);
        bitmap.recycle();

        invokeCallback(mAfterAdjustImagePath);
    }

    /**
     * 文件变化的时候，实时更新系统相册
     */
    private void updateMedia(Uri fileUri) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
        Activity activity = ActivityManager.getActivityManager().getTopActivity();
        if (activity != null) {
            activity.sendBroadcast(intent);
        }
    }

    /**
     * 回调
     */
    private void invokeCallback(final String path) {
        // Taking and clearing the field first means any later result for the same capture finds no
        // callback.
        final CapturePhotoCallback callback = mCallback;
        mCallback = null;
        if (callback == null) {
            return;
        }
        // Results from the worker-thread scaling path are posted to the main thread, and calls
        // already on it are delivered directly.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            GlobalThreadQueue.shareInstance().postToMain(new Runnable() {
                @Override
                public void run() {
                    callback.onCaptureComplete(path);
                }
            });
        } else {
            callback.onCaptureComplete(path);
        }
    }
    //endregion
}
