/*
 * Keeps a disk cache of head portrait images, named by the SHA-1 of their url, holding the
 * downloaded original and a 60dp square JPEG cut from it. The getters decode from disk and, on a
 * miss, return null and enqueue a download task on a background queue. That task saves the
 * original through a file request, then on success reposts itself to the shared work queue, where
 * run() crops the square. Callers must ask again later to get the image.
 */
package com.gartarex.outlander.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pelvilix.crypto.Digest;
import com.pelvilix.io.Path;
import com.pelvilix.net.HttpCallbackEmptyImplements;
import com.pelvilix.net.MSHttpRequest;
import com.pelvilix.net.MSHttpResponseHandler;
import com.pelvilix.thread.GlobalThreadQueue;
import com.pelvilix.thread.Task;
import com.pelvilix.thread.TaskQueue;
import com.pelvilix.utls.Dimension;
import com.pelvilix.utls.FileUtils;
import com.pelvilix.utls.IOUtils;
import com.pelvilix.utls.ImageUtils;
import com.gartarex.outlander.http.BusinessRequest;
import com.gartarex.outlander.session.Session;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 用户头像资源管理
 */
public class HeadPortraitManager {

    private static HeadPortraitManager instance;
    /**
     * Directory prefix for cached files; file names are appended to it with concat, and no
     * separator is added here.
     */
    private String mHeadImageCacheDirectory;
    private TaskQueue mHeadImageDownloadQueue;
    /** 60dp */
    private int mDp60;

    public static synchronized HeadPortraitManager getInstance() {
        if(instance == null) {
            instance = new HeadPortraitManager();
        }

        return instance;
    }

    private HeadPortraitManager() {
        // The directory comes from the session, so the first getInstance needs a session to exist.
        mHeadImageCacheDirectory = Session.getSession().getImageCacheDirectory().concat("head");
        Path.ensureDirectory(mHeadImageCacheDirectory);
        mHeadImageDownloadQueue = TaskQueue.createBackgroundQueue(GlobalThreadQueue.shareInstance());
        // Pixel size of 60dp on this device; the square's crop size and its file name both use it,
        // so they match.
        mDp60 = Dimension.dip2px(60f);
    }

    /**
     * 获取原始头像，返回可能为null，此时mHeadImageDownloadQueue将下载头像原始图片
     *
     * @param url
     * @return
     */
    @Nullable
    public Bitmap getOriginal(String url) {
        return getBitmap(url, 0);
    }

    /**
     * 获取60*60头像
     *
     * @param url
     * @return
     */
    @Nullable
    public Bitmap getSquareDp60(String url) {
        return getBitmap(url, mDp60);
    }

    @Nullable
    private Bitmap getBitmap(String url, int size) {
        // A size of 0 maps to the original file, and a positive size maps to the square file of
        // that size.
        String path = getPath(url, size);

        Bitmap target = null;
        if(FileUtils.isExists(path)) {
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            // RGB_565 has no alpha and uses two bytes per pixel.
            bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            target = BitmapFactory.decodeFile(path, bitmapOptions);
        }

        // A missing file and a failed decode are both treated as a miss, and each miss adds a
        // download task tagged with the url.
        if(target == null) {
            mHeadImageDownloadQueue.addTask(new HeadPortraitDownloadTask(url));
        }

        return target;
    }

    /**
     * 切割出正方形头像
     *
     * @param source
     * @param size
     */
    private void clipSquare(@NonNull String source, int size) {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap target = BitmapFactory.decodeFile(source, bitmapOptions);
        if(target == null) {
            return;
        }

        // The offsets below center a size by size window in the transformed bitmap, e.g. a 180x120
        // result with size 120 gives squareX 30 and squareY 0.
        Matrix matrix = ImageUtils.getCenterCropMatrix(target, size, size);
        Bitmap temp = Bitmap.createBitmap(target, 0, 0, target.getWidth(), target.getHeight(), matrix, true);
        int squareX = (temp.getWidth() - size) / 2;
        int squareY = (temp.getHeight() - size) / 2;
        Bitmap square = Bitmap.createBitmap(temp, squareX, squareY, size, size);
        if(square != null) {
            FileOutputStream fos = null;
            try {
                // Appending the suffix to the full source path gives the same path that getPath
                // builds for the square, because source is the cache directory plus the url's
                // SHA-1.
                fos = new FileOutputStream(makeSquareFilePath(source, size));
                // Errors here are swallowed and leave no square file, so the next getSquareDp60
                // call misses and enqueues again.
                square.compress(Bitmap.CompressFormat.JPEG, 40, fos);
                fos.flush();
            } catch(Exception e) {
            } finally {
                IOUtils.closeSilently(fos);
            }
        }
    }

    /**
     * Example: size 120 gives the cache directory plus <sha1>_square_120, and size 0 gives the
     * directory plus <sha1>.
     */
    private String getPath(String url, int size) {
        if(size < 1) {
            return mHeadImageCacheDirectory.concat(Digest.sha1(url));
        }

        return mHeadImageCacheDirectory.concat(makeSquareFilePath(Digest.sha1(url), size));
    }

    private String makeSquareFilePath(String source, int size) {
        return String.format("%s_square_%d", source, size);
    }

    private class HeadPortraitDownloadTask extends Task implements Runnable {

        private String mUrl;
        private String mPath;

        HeadPortraitDownloadTask(String url) {
            mUrl = url;
        }

        @Override
        public String getTag() {
            return mUrl;
        }

        @Override
        public boolean perform() {
            // The original is downloaded whatever size the caller asked for, and the square is
            // derived from it afterwards.
            mPath = getPath(mUrl, 0);
            BusinessRequest request = new BusinessRequest.Builder()
                    .method(MSHttpRequest.GET)
                    .responseType("RESPONSE_TYPE_FILE")
                    .saveFileTo(mPath)
                    .showErrorToast(false)
                    .showLoading(false)
                    .url(BusinessRequest.getImageAddress(mUrl))
                    .build();
            request.setCallback(new HttpCallbackEmptyImplements() {
                @Override
                public void onSuccess(MSHttpRequest request, MSHttpResponseHandler.ParseResult result) {
                    Object data = result.data;
                    // Only a File result counts as a saved download; any other result ends the
                    // task without cropping.
                    if(!(data instanceof File)) {
                        return;
                    }

                    GlobalThreadQueue.shareInstance().postToWork(HeadPortraitDownloadTask.this);
                }

                @Override
                public void onFinally(MSHttpRequest request) {
                    HeadPortraitDownloadTask.this.finish();
                }
            });
            request.execute();

            // 请求异步执行，任务在请求结束时通过finish()完成
            return false;
        }

        @Override
        public void run() {
            // mPath is set in perform before the request starts, so an empty value means perform
            // has not run.
            if(TextUtils.isEmpty(mPath)) {
                return;
            }

            clipSquare(mPath, mDp60);
        }
    }
}
