/*
 * Stand-in for the imagepicker fork's ImageLoader (not served by any registry): how the picker's
 * screens draw an image file into an ImageView; the app gives a Glide-backed one.
 */
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {

    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);

    void clearMemoryCache();
}
