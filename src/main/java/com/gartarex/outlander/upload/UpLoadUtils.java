/*
 * Uploads one picked image to Qiniu storage and records the stored key on a User. uploadImage
 * wraps the images and takes the first. A gif is sent straight away; any other image is first
 * scaled on a background worker. The key is either a dated path from makeUrl when editing, or the
 * "key" from the server response. The token always comes from that response. The response and the
 * user are kept in fields, so a later call replaces what a still-running upload reads in its
 * callback.
 */
package com.gartarex.outlander.upload;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvilix.thread.BackgroundTask;
import com.pelvilix.thread.GlobalThreadQueue;
import com.pelvilix.utls.FileUtils;
import com.gartarex.outlander.MyApplication;
import com.gartarex.outlander.session.User;
import com.gartarex.outlander.utils.ChatImageUtils;
import com.lzy.imagepicker.bean.ImageItem;
import com.qiniu.android.storage.UploadOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class UpLoadUtils  {
    /**
     * Holds uploadToken and key. The async callbacks read it again, so it must stay set until the
     * upload completes.
     */
    private JSONObject qiNiuEntity;
    private User userInfo;
    /**
     * Reused between calls and cleared at the start of each uploadImage.
     */
    private List<MediaWrapper> wrapperImages = new ArrayList<>();

    public void uploadImage(ArrayList<ImageItem> mImages, JSONObject response, User user, boolean isEdit) {
        // A null or empty list, or a missing response, ends the call silently with nothing
        // uploaded or reported.
        if (mImages == null || mImages.size() == 0 || response == null) {
            return;
        }

        qiNiuEntity = response;
        userInfo = user;
        wrapperImages.clear();
        for (ImageItem media : mImages) {
            MediaWrapper mediaWrapper = new MediaWrapper(media.path);
            mediaWrapper.height = media.height;
            mediaWrapper.width = media.width;
            mediaWrapper.name = media.name;
            wrapperImages.add(mediaWrapper);
        }

        // Only one image is uploaded per call: the wrapper at index 0, the first of this call's
        // images.
        final MediaWrapper wrapper = wrapperImages.get(0);
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth, outHeight and outMimeType without loading pixels,
        // which the gif and mime checks below need.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(wrapper.path, options);
        String uuid = UUID.randomUUID().toString();
        String extension = FileUtils.getExtension(wrapper.path);
        // A gif is detected by its extension in any case, or by its decoded mime type. It is
        // uploaded unscaled with the bounds just decoded.
        if ("gif".equalsIgnoreCase(extension) || "image/gif".equalsIgnoreCase(options.outMimeType)) {
            wrapper.width = options.outWidth;
            wrapper.height = options.outHeight;
            String fileName = makeUrl(uuid, wrapper.width, wrapper.height, "gif");
            upLoadImageToQiNiu(wrapper.path, isEdit ? fileName : qiNiuEntity.optString("key"), "image/gif");
        } else {
            // These checks are case-sensitive, so "JPG" falls through to the mime checks. If
            // nothing matches, the extension stays as it was.
            if ("jpeg".equals(extension) || "jpg".equals(extension) || "png".equals(extension) ) {
                // 保留原扩展名
            } else if ("image/jpeg".equals(options.outMimeType) || "image/jpg".equals(options.outMimeType)) {
                extension = "jpg";
            } else if ("image/png".equals(options.outMimeType)) {
                extension = "png";
            }
            final String ext = extension;
            // Scaling runs on a worker thread; onPostExecute then starts the upload with the
            // worker's result.
            GlobalThreadQueue.shareInstance().postToWork(wrapper, new BackgroundTask<MediaWrapper, ImageAdjustInfo>(){
                @Nullable
                @Override
                protected ImageAdjustInfo doInBackground(@Nullable MediaWrapper arg) {
                    int[] wh = new int[2];
                    // The code reads wh as width and height after this call, and treats a scale of
                    // 0 as failure, which leads to the toast.
                    float scale = ChatImageUtils.calculateAdjustScale(arg.path, wh);
                    if (scale == 0) {
                        return null;
                    }

                    ImageAdjustInfo info = new ImageAdjustInfo();
                    String uuid = UUID.randomUUID().toString();
                    info.ext = ext;
                    info.name = uuid;
                    info.path = ChatImageUtils.adjustBitmap(arg.path, uuid, scale);
                    // The scaled size is truncated: 1000x750 at scale 0.333 gives 333x249.
                    info.width = (int) (wh[0] * scale);
                    info.height = (int) (wh[1] * scale);
                    return info;
                }

                @Override
                protected void onPostExecute(@Nullable ImageAdjustInfo arg) {
                    if(arg == null) {
                        Toast.makeText(MyApplication.getContext(), "图片失败", Toast.LENGTH_SHORT).show();
                    } else {
                        String fileName = makeUrl(arg.name, arg.width, arg.height, arg.ext);
                        // The decoded mime type is sent, even when ext was kept from the file name
                        // rather than derived from that type.
                        upLoadImageToQiNiu(arg.path,isEdit ? fileName : qiNiuEntity.optString("key"), options.outMimeType);
                    }
                }
            });
        }
    }


    private void upLoadImageToQiNiu(String path, String key, String mimeType) {
        com.qiniu.android.storage.UploadManager mUploadManager = new com.qiniu.android.storage.UploadManager();
        UploadOptions opt = new UploadOptions(null, mimeType, false, null, null);
        // On success, the handler stores the "key" from Qiniu's response, not the key passed in,
        // as the user's pic URL.
        mUploadManager.put(path, key, qiNiuEntity.optString("uploadToken"), (key1, info, response) -> {
            if(TextUtils.isEmpty(info.error)) {
                if (info.isOK()) {
                    userInfo.setPicUrl(response.optString("key"));
                } else {
                    Toast.makeText(MyApplication.getContext(), "Error:" + info.statusCode + "|" + info.error, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(MyApplication.getContext(), "Error:" + info.statusCode + "|" + info.error, Toast.LENGTH_SHORT).show();
            }

        }, opt);
    }

    @SuppressLint("DefaultLocale")
    private String makeUrl(String filename, int w, int h, String ext) {
        Calendar c = Calendar.getInstance();
        // Calendar months are zero-based, hence the +1. A gif named abc at 640x480 gives
        // /media/pelvilix/dc/yyyyMMdd/abc_640x480.gif, with month and day padded to two digits.
        return String.format("/media/pelvilix/dc/%d%02d%02d/%s_%dx%d.%s", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE), filename, w, h, ext);
    }

    /**
     * Equality uses only path. The hash comes from path, or from identity when path is null.
     */
    private class MediaWrapper {
        String path;
        String url;
        String name;
        int height;
        int width;

        MediaWrapper(String path) {
            this.path = path;
        }

        @Override
        public boolean equals(Object arg) {
            return arg instanceof MediaWrapper && TextUtils.equals(this.path, ((MediaWrapper) arg).path);
        }

        @Override
        public int hashCode() {
            if(this.path == null) {
                return super.hashCode();
            }
            return this.path.hashCode();
        }
    }


    /**
     * Output of background scaling: the scaled file's path, its new base name, the chosen
     * extension and the scaled size.
     */
    private class ImageAdjustInfo {
        String path;
        String name;
        String ext;
        int height;
        int width;
    }
}
