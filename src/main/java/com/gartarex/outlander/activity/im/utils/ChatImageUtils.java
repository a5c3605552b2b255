/*
 * Prepares chat images for sending and display. It reduces an image to a thumbnail of about
 * ThumbnailMaxPixels pixels, writes that as a quality-50 JPEG and returns the same bytes as
 * Base64, and can rebuild a thumbnail file from Base64. It works out a downscale factor from an
 * image's bounds without decoding its pixels, where 0 means the image could not be read or is too
 * large. adjustBitmap then applies such a factor and writes the result into the session's image
 * cache directory. calculateScaleByMaxPixels supplies the pixel-count ratio for both thumbnail
 * builders.
 */
package com.gartarex.outlander.activity.im.utils;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.util.Base64;

import com.pelvilix.utls.FileUtils;
import com.pelvilix.utls.IOUtils;
import com.pelvilix.utls.ImageUtils;
import com.gartarex.outlander.MyApplication;
import com.gartarex.outlander.session.Session;
import com.orhanobut.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;

/**
 * 聊天图片处理
 *
 */
public class ChatImageUtils {
    /** 缩略图的最大像素大小 */
    private static final int ThumbnailMaxPixels = 300 * 300;

    /**
     * 根据原图路径创建缩略图
     * @param origPath  the source file's full name
     * @param thumbPath the created thumbnail file's full name
     * @param thumbSize the size of generated thumb files
     * @return return a base64 data which generally is used to sending
     */
    @Nullable
    public static String createThumbBitmap(@NonNull String origPath, @NonNull String thumbPath, float[] thumbSize) {
        // RGB_565 uses 2 bytes per pixel instead of 4, which halves the memory of the full-size
        // decode; the JPEG output has no alpha anyway.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bmp = BitmapFactory.decodeFile(origPath, options);
        // decodeFile returns null for a missing or undecodable file. In that case nothing is
        // written and the caller gets null.
        if (bmp == null) {
            return null;
        }

        float origWidth = bmp.getWidth();
        float origHeight = bmp.getHeight();
        // thumbSize is an output array of at least two floats. Example: 1200x900 gives ratio
        // 0.2887 and a thumbnail of about 346.4x259.8, whose area is about 90000; the bitmap
        // itself gets the truncated 346x259.
        float ratio = calculateScaleByMaxPixels((int) origWidth, (int) origHeight, ThumbnailMaxPixels);
        thumbSize[0] = (origWidth*ratio);
        thumbSize[1] = (origHeight*ratio);
        // The ratio is exactly 1.0 when the image is within the limit, so small images are not
        // copied.
        if (thumbSize[0] != origWidth || thumbSize[1] != origHeight) {
            bmp = ImageUtils.scaleBitmap(bmp, (int)thumbSize[0], (int)thumbSize[1]);
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The same bytes go to thumbPath and into the returned string, so the file and the Base64
        // match. NO_WRAP keeps the string free of line breaks.
        bmp.compress(Bitmap.CompressFormat.JPEG, 50, bos);
        FileUtils.writeFileContent(bos.toByteArray(), thumbPath);
        String result = Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
        IOUtils.closeSilently(bos);
        return result;
    }

    /**
     * 从原图创建缩略图
     */
    @Nullable
    public static String createThumbBitmap(@NonNull Bitmap origin, @NonNull String thumbPath, float[] thumbSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bmp = origin;
        if (bmp == null) {
            return null;
        }

        float origWidth = bmp.getWidth();
        float origHeight = bmp.getHeight();
        float ratio = calculateScaleByMaxPixels((int) origWidth, (int) origHeight, ThumbnailMaxPixels);
        thumbSize[0] = (origWidth*ratio);
        thumbSize[1] = (origHeight*ratio);
        if (thumbSize[0] != origWidth || thumbSize[1] != origHeight) {
            // When no scaling is needed, bmp is the caller's bitmap itself. Nothing here recycles
            // it, so the caller still owns origin.
            bmp = Bitmap.createScaledBitmap(bmp, (int)thumbSize[0], (int)thumbSize[1], true);
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 50, bos);
        FileUtils.writeFileContent(bos.toByteArray(), thumbPath);
        String result = Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
        IOUtils.closeSilently(bos);
        return result;
    }

    /**
     * 将Base64数据存为本地文件
     * @param base64data    the base64 data which should be saved to file
     * @param path          saved path
     * @return  true if save succeeded otherwise false
     */
    public static boolean saveThumbBitmap(@NonNull String base64data, @NonNull String path) {
        // Any existing file at path counts as success and is not compared with base64data, so the
        // first saved copy stays.
        if (FileUtils.isExists(path)) {
            return true;
        }

        try {
            // Base64.decode throws IllegalArgumentException on malformed input; the catch turns
            // that into false.
            byte[] data = Base64.decode(base64data, Base64.NO_WRAP);
            return FileUtils.writeFileContent(data, path);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 获取图片的缩放比例
     * @param path  the bitmap full path
     */
    public static float calculateAdjustScale(@NonNull String path) {
        // A null origSize means the original size is not reported.
        return calculateAdjustScale(path, null);
    }

    /**
     * 获取图片的缩放比例
     * @param path      the bitmap full path
     * @param origSize  if argument is not null, the return size will save to it
     * @return the value scaled
     */
    public static float calculateAdjustScale(@NonNull String path, @Nullable @Size(2) int[] origSize) {
        /* 普通比例的图片统一缩放到1280x1280 */
        final float maxWidth = 1280;
        final float maxHeight = 1280;
        /* 超长或超宽的图片缩放到400 */
        final float targetWidth = 400;
        final float targetHeight = 400;
        // The aspect-ratio limit for the extreme cases: wider than 3.2:1, or taller than 1:3.2.
        final float viewable = 3.2f;
        final float widhtOrigin = 20000;
        final float heightOrigin = 20000;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the dimensions; when the file cannot be decoded, outWidth
        // and outHeight come back as -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        float originWidth = options.outWidth;
        float originHeight = options.outHeight;

        // Zeroed first so that a failed read reports 0x0 to the caller.
        if (origSize != null) {
            origSize[0] = 0;
            origSize[1] = 0;
        }
        if (originWidth < 1 || originHeight < 1) {
            return 0;
        }

        if (origSize != null) {
            origSize[0] = (int) originWidth;
            origSize[1] = (int) originHeight;
        }

        float ratio = originWidth / originHeight;
        float scale = 1.0f;
        // Very tall image: the narrow side is brought down to 400. Example: 500x3000 has ratio
        // 0.167 < 0.3125, so scale is 0.8 and the result is 400x2400.
        if (ratio < 1/viewable) {
            // 宽／高＜1/viewable, 通常而言这是不可能显示的区域.
            if (originWidth > targetWidth) {
                scale = (targetWidth / originWidth);
            }
        } else if (ratio > 3.2) {
            // 宽／高>viewable, 通常而言这是不可能显示的区域.
            if (originHeight > targetHeight) {
                scale = (targetHeight / originHeight);
            }
        } else {
            // Normal image: fit within 1280x1280. The height test uses the already width-scaled
            // height, so it can only lower scale. Example: 3000x2000 gives 0.4267 (1280x853);
            // 1000x2000 gives 0.64 (640x1280).
            if (originWidth > maxWidth) {
                scale = (maxWidth / originWidth);
            }
            if ((originHeight * scale) > maxHeight) {
                scale = (maxHeight / originHeight);
            }
        }

        // 限制缩放后的宽高不超过20000
        if ((originWidth*scale > widhtOrigin) || (originHeight*scale > heightOrigin)) {
            Logger.i("CTImageMessage -------提示，图片太大不能发送");
            return 0;
        }

        // The scale is 1.0 when no reduction is needed and is never above 1.
        return scale;
    }

    /**
     * 按scale缩放原始图片
     *
     * @return  新产生的文件
     */
    @Nullable
    public static String adjustBitmap(@NonNull String path, @NonNull String randomName, float scale) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // scale is expected to come from calculateAdjustScale. A 0 from there would target a 0x0
        // size, so such images should not be passed here.
        Bitmap bmp = BitmapFactory.decodeFile(path, options);
        if (bmp == null) {
            return null;
        }

        String result = null;
        float origWidth = bmp.getWidth();
        float origHeight = bmp.getHeight();
        float targetWidth = origWidth*scale;
        float targetHeight = origHeight*scale;
        if (origWidth != targetWidth || origHeight != targetHeight) {
            bmp = ImageUtils.scaleBitmap(bmp, (int)targetWidth, (int)targetHeight);
        }
        // A null from scaling is treated like a failed decode.
        if (bmp == null) {
            return null;
        }

        OutputStream os = null;
        try {
            ContentResolver cr = MyApplication.getContext().getContentResolver();

            result = getAdjustBitmapPath(randomName);
            os = cr.openOutputStream(Uri.parse("file://" + result));
            if (os != null) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 50, os);
                os.flush();
            }
        } catch (Exception e) {
            return null;
        } finally {
            // Closes the stream on the success and failure paths alike.
            IOUtils.closeSilently(os);
        }

        return result;
    }

    public static String getAdjustBitmapPath(String name) {
        String savePath = Session.getSession().getImageCacheDirectory();
        // Example: directory "/cache/img" and name "a.jpg" give "/cache/img/a.jpg". A directory
        // that already ends in a separator gives a doubled one.
        return String.format("%s%s%s", savePath, File.separator, name);
    }

    /**
     * 按比例缩放图片
     * @param origWidth  原图的宽
     * @param origHeight 原图的高
     * @param maxWidth   限制后的最大宽
     * @param maxHeight  限制后的最大高
     * @return return the value of witdh and height
     */
    public static float[] scaleWidthAndHeight(float maxWidth, float maxHeight, float origWidth, float origHeight) {
        // Fits the size inside the box, keeping its proportions, and never enlarges it. The
        // cross-multiplied test compares origWidth/maxWidth with origHeight/maxHeight without
        // dividing. Example: 2000x1000 in an 800x800 box takes ratio 0.4 and gives 800x400.
        if (origWidth > maxWidth || origHeight > maxHeight) {
            float targetWidth, targetHeight;
            float ratio;
            if (origWidth*maxHeight > origHeight*maxWidth) {
                ratio = maxWidth/origWidth;
            } else {
                ratio = maxHeight/origHeight;
            }
            targetWidth = origWidth*ratio;
            targetHeight = origHeight*ratio;
            float[] values = {targetWidth, targetHeight};
            return values;
        }
        else {
            float[] values = {origWidth, origHeight};
            return values;
        }
    }

    /**
     * 由于图片限制到一定的像素个数. 按公式 PixelsCount = Width * Height 进行等比例缩放
     */
    public static float calculateScaleByMaxPixels(int width, int height, long maxPixels) {
        float ratio = 1.0f;
        // The long cast keeps width*height from overflowing int for very large images.
        if ((long) width*height > ThumbnailMaxPixels) { // image's pixels count exceed the max-pixels, need ajust
            ratio = (float)width/height;
            // This solves newW*newH = ThumbnailMaxPixels with the aspect ratio kept: newH =
            // sqrt(ThumbnailMaxPixels / (w/h)), and the result is newH/h. Example: 600x600 gives
            // sqrt(90000) = 300, so the ratio is 0.5.
            double h = Math.sqrt((ThumbnailMaxPixels/ratio));
            ratio = (float) h/height;
        }
        return ratio;
    }
}
