/*
 * Prepares chat images: it makes JPEG thumbnails capped at 90,000 pixels, writes them to a file
 * and returns them as Base64, and restores such a thumbnail from Base64. For the full image,
 * calculateAdjustScale reads only the bounds to pick a scale and reports 0 for images it refuses,
 * after which adjustBitmap decodes, scales and saves the copy under the image cache directory.
 * scaleWidthAndHeight and calculateScaleByMaxPixels are pure size calculations; the first fits a
 * box, the second caps the pixel count.
 */
package com.gartarex.outlander.utils;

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

public class ChatImageUtils {

    /**
     * Pixel budget for thumbnails as width times height, for example 300 by 300.
     */
    private static final int ThumbnailMaxPixels = 90000;

    /**
     * 根据源图片路径生成缩率图并写到文件里
     *
     * @param origPath  原始图片路径
     * @param thumbPath 缩略图路径
     * @param size      缩率图大小(用于输出)
     * @return 返回缩略图的base64串
     */
    @Nullable
    public static String createThumbBitmap( @NonNull String origPath,  @NonNull String thumbPath, float[] size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel instead of four, halving decode memory, and has no
        // alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeFile(origPath, options);

        if (bitmap == null) {
            return null;
        }

        float imageWidth = bitmap.getWidth();
        float imageHeight = bitmap.getHeight();

        // size is an output parameter that needs at least two slots; it receives the thumbnail's
        // width and height.
        float scale = calculateScaleByMaxPixels((int) imageWidth, (int) imageHeight, ThumbnailMaxPixels);
        size[0] = imageWidth * scale;
        size[1] = imageHeight * scale;

        if (size[0] != imageWidth || size[1] != imageHeight) {
            bitmap= ImageUtils.scaleBitmap(bitmap,(int) (size[0]),(int) (size[1]));
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
        // The same JPEG bytes go to thumbPath and into the Base64 string, so file and return value
        // hold identical data; NO_WRAP keeps the string on one line.
        FileUtils.writeFileContent(bos.toByteArray(), thumbPath);

        String thumbString = Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
        IOUtils.closeSilently(bos);
        return thumbString;
    }


    /**
     * 根据原始图片，生成指定尺寸的缩率图并写到文件里
     *
     * @param bitmap    原始图片
     * @param thumbPath 缩略图路径
     * @param size      缩率图大小(用于输出)
     * @return 返回缩略图的base64串
     */
    @Nullable
    public static String createThumbBitmap( @NonNull Bitmap bitmap, @NonNull String thumbPath, float[] size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        if (bitmap == null) {
            return null;
        }

        float imageWidth = bitmap.getWidth();
        float imageHeight = bitmap.getHeight();

        float scale = calculateScaleByMaxPixels((int) imageWidth, (int) imageHeight, ThumbnailMaxPixels);
        size[0] = imageWidth * scale;
        size[1] = imageHeight * scale;

        if (size[0] != imageWidth || size[1] != imageHeight) {
            // Unlike the path overload, this one scales with Bitmap.createScaledBitmap using
            // filtering.
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (size[0]), (int) (size[1]), true);
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
        FileUtils.writeFileContent(bos.toByteArray(), thumbPath);
        String thumbString = Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
        IOUtils.closeSilently(bos);
        return thumbString;
    }

    /**
     * 保存缩略图
     *
     * @param thumbString 缩略图Base64字符串
     * @param thumbPath   保存路径
     * @return 保存是否成功
     */
    public static boolean saveThumbBitmap( @NonNull String thumbString,  @NonNull String thumbPath) {
        // An existing file counts as success without decoding, so a different thumbString will not
        // overwrite it.
        if (FileUtils.isExists(thumbPath)) {
            return true;
        }

        try {
            // Malformed Base64 makes decode throw, which is caught and reported as false.
            byte[] buffer = Base64.decode(thumbString, Base64.NO_WRAP);
            return FileUtils.writeFileContent(buffer, thumbPath);
        } catch (Exception ignored) {
            // do nothing
        }
        return false;
    }

    //region 原始图片处理

    /**
     * 根据设置的参数，计算出图片尺寸调整的比例
     *
     * @return 0.0 表示不能发送
     */
    public static float calculateAdjustScale(@NonNull String fromPath) {
        return calculateAdjustScale(fromPath, null);
    }

    /**
     * 根据设置的参数，计算出图片尺寸调整的比例
     *
     * @return 0.0 表示不能发送
     */
    public static float calculateAdjustScale(@NonNull String fromPath, @Size(2) @Nullable int[] retData) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded, filling outWidth and outHeight without allocating pixels; an
        // unreadable file leaves them below 1, which yields scale 0.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fromPath, options);

        // 加载图片
        float width = options.outWidth;
        float height = options.outHeight;

        if (retData != null) {
            // retData, when given, is zeroed first so it reads 0 by 0 whenever the size can't be
            // read; otherwise it receives the original size.
            retData[0] = 0;
            retData[1] = 0;
        }

        float scale = 0.0f;
        // The do-while(false) lets each break jump straight to the return.
        do {
            if (width < 1 || height < 1) {
                break;
            }

            if (retData != null) {
                retData[0] = (int) width;
                retData[1] = (int) height;
            }

            // 校验图片大小
            scale = 1;
            float ratio = width / height;
            // Very tall images, under 5/16 as wide as high, are capped at 400 wide and very wide
            // ones, ratio above 3.2, at 400 high: 500 by 3000 has ratio 0.17, so scale is 0.8 and
            // the result 400 by 2400.
            if (ratio < (float) (5.0 / 16.0f)) {
                final float maxWidth = 400.0f;
                if (width > maxWidth) {
                    scale = maxWidth / width;
                }
            } else if (ratio > 3.2) {
                final float maxHeight = 400.0f;
                if (height > maxHeight) {
                    scale = maxHeight / height;
                }
            } else {
                // Other shapes fit a 1280 box: 4000 by 3000 gets 0.32 from the width, giving 1280
                // by 960, which the height check leaves alone.
                final float maxWidth = 1280.0f;
                final float maxHeight = 1280.0f;

                if (width > maxWidth) {
                    scale = maxWidth / width;
                }
                if (height * scale > maxHeight) {
                    scale = maxHeight / height;
                }
            }

            float newWidth = width * scale;
            float newHeight = height * scale;

            // After scaling, a side above 20000 rejects the image: 1000 by 100000 has ratio 0.01,
            // gets 0.4, and its height of 40000 turns the scale into 0.
            if (newWidth > 20000 || newHeight > 20000) {
                scale = 0.0f;
                Logger.i("CTImageMessage -------提示，图片太大不能发送");
            }
        } while (false);

        return scale;
    }

    /**
     * 根据传入的缩放比例，调整图片，并保存到指定文件
     */
    @Nullable
    public static String adjustBitmap(@NonNull String fromPath, @NonNull String identifier, float scale) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeFile(fromPath, options);
        if (bitmap == null) {
            return null;
        }
        final float oldWidth = bitmap.getWidth();
        final float oldHeight = bitmap.getHeight();
        // A scale of 1 keeps the decoded size and skips resampling.
        final float width = oldWidth * scale;
        final float height = oldHeight * scale;
        if (oldWidth != width || oldHeight != height) {
            bitmap= ImageUtils.scaleBitmap(bitmap,(int) (width),(int) (height));
        }
        if (bitmap == null) {
            return null;
        }
        OutputStream stream = null;
        String saveToPath;
        try {
            ContentResolver resolver = MyApplication.getInstance().getContentResolver();
            saveToPath = getAdjustBitmapPath(identifier);
            // Output lands at the identifier's path in the image cache directory at JPEG quality
            // 50; any exception while writing returns null.
            stream = resolver.openOutputStream(Uri.parse("file://" +saveToPath));
            if (stream != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                stream.flush();
            }
        } catch (Exception e) {
            return null;
        } finally {
            IOUtils.closeSilently(stream);
        }
        return saveToPath;
    }

    public static String getAdjustBitmapPath(String identifier) {
        final String sImageCacheDirectory =Session.getSession().getImageCacheDirectory();
        // A separator is always inserted between the directory and the identifier.
        return String.format("%s%s%s", sImageCacheDirectory, File.separator, identifier);
    }
    //endregion

    /**
     * 调整缩率图尺寸到指定大小
     *
     * @param maxWidth  最大宽度
     * @param maxHeight 最大高度
     * @param width     当前宽度
     * @param height    当前高度
     */
    public static float [] scaleWidthAndHeight(float maxWidth, float maxHeight, float width, float height) {
        float scale = 1;
        // Sizes already inside the box are returned unchanged, never enlarged.
        if (width > maxWidth || height > maxHeight) {
            // Compares aspect ratios by cross-multiplying, avoiding division. An image wider than
            // the box is fitted to its width, any other to its height.
            if (width * maxHeight > height * maxWidth) {
                // For 800 by 400 in a 200 by 200 box, 800*200 exceeds 400*200, so scale 0.25 gives
                // 200 by 100.
                scale = maxWidth / width;
            } else {
                scale = maxHeight / height;
            }
            width *= scale;
            height *= scale;
        }

        return new float[]{width,height};

    }

    /**
     * 按照像素来调整缩放大小
     *
     * @param width                 当前宽度
     * @param height                当前高度
     * @param maxPixels 最大像素限制
     */
    public static float calculateScaleByMaxPixels(int width, int height, long maxPixels) {
        float scale = 1;
        // The long cast keeps width times height from overflowing int on very large images.
        if ((long) width * height > maxPixels) {
            float ratio = (float) width / (float) height;
            // Solving w*h = maxPixels with w = ratio*h gives h = sqrt(maxPixels/ratio): 1200 by
            // 300 has ratio 4, so h = sqrt(22500) = 150, scale 0.5 and the result 600 by 150,
            // exactly 90000 pixels.
            double newHeight = Math.sqrt(maxPixels / ratio);
            scale = (float) newHeight / height;
        }

        return scale;
    }
}
