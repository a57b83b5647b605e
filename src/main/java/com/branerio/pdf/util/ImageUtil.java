package com.branerio.pdf.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Shows a cached page image file through Universal Image Loader.
 */
public class ImageUtil {

    public static final DisplayImageOptions DEFAULT_OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .considerExifParams(false)
            .build();

    public static void displayImage(Context context, DisplayImageOptions options, String path, int placeholder, ImageView imageView, ImageLoadingListener listener) {
        // The loader is set up by SdkPdfManager.init; a caller that skipped it gets the default setup.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        if (placeholder != 0) {
            options = new DisplayImageOptions.Builder().cloneFrom(options).showImageOnLoading(placeholder).build();
        }
        ImageLoader.getInstance().displayImage("file://" + path, imageView, options, listener);
    }
}
