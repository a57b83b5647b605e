package com.branerio.pdf.callback;

import android.graphics.Bitmap;

/**
 * Result of rendering the visible area of a zoomed page.
 */
public interface PageRenderCallback {

    void onRenderComplete(Bitmap bitmap);

    void onFailure();
}
