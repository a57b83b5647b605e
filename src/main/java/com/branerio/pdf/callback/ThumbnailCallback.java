package com.branerio.pdf.callback;

import android.graphics.Bitmap;

/**
 * A page image is ready: the cached image file, and the bitmap or null (the caller then shows the file).
 */
public interface ThumbnailCallback {

    void onImageLoaded(String imagePath, Bitmap bitmap);
}
