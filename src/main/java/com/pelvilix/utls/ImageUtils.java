package com.pelvilix.utls;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.annotation.Nullable;

public class ImageUtils {
    private ImageUtils() {
    }

    /**
     * A filtered copy of the bitmap at the given size. Returns null for a null bitmap or a size
     * below one pixel. The source bitmap is left as it is.
     */
    @Nullable
    public static Bitmap scaleBitmap(Bitmap source, int width, int height) {
        if (source == null || width < 1 || height < 1) {
            return null;
        }
        return Bitmap.createScaledBitmap(source, width, height, true);
    }

    /**
     * The scale matrix that makes the bitmap just cover width x height, keeping its aspect
     * ratio (as ImageView's CENTER_CROP). Cropping the centre is left to the caller.
     */
    public static Matrix getCenterCropMatrix(Bitmap source, int width, int height) {
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        return matrix;
    }
}
