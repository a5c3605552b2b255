/*
 * Adapts Glide to the image picker's loader interface: each image loads with the default_image
 * placeholder and error image and without animation. GIFs are detected by extension or, lacking
 * one, by MIME type, and switch Glide's disk cache to keeping source data. The memory-cache and
 * long-click callbacks do nothing.
 */
package com.gartarex.outlander.utils;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.ImageView;

import com.pelvilix.utls.FileUtils;
import com.gartarex.outlander.R;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.loader.ImageLoader;

public class GlideImageLoader implements ImageLoader,ImagePicker.OnImageLongClickListener {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        String ext= FileUtils.getExtension(path);
        DrawableRequestBuilder<String> drawableRequestBuilder= Glide.with(activity)   //glide加载
                .load(path)
                .placeholder(R.mipmap.default_image)
                .dontAnimate()
                .error(R.mipmap.default_image);
        // A gif extension in any letter case selects the SOURCE disk cache strategy, which caches
        // the original data instead of a transformed result.
        if("gif".equalsIgnoreCase(ext)){
            drawableRequestBuilder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
        }else if(TextUtils.isEmpty(ext)){
            // Without an extension the type is read by decoding only the header, which sets
            // outMimeType without loading pixels.
            BitmapFactory.Options options=new BitmapFactory.Options();
            options.inJustDecodeBounds=true;
            BitmapFactory.decodeFile(path,options);
            if("image/gif".equalsIgnoreCase(options.outMimeType)){
                drawableRequestBuilder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            }
        }

        drawableRequestBuilder.into(imageView);
    }

    @Override
    public void clearMemoryCache() {

    }

    @Override
    public void onImageLongClick(AppCompatActivity activity, int position, ImageItem item) {

    }
}
