package com.branerio.sdk.facesign.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.branerio.sdk.facesign.view.EditMaskView;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Turns the filtered photo of a handwritten signature into a signature image: erased parts (the
 * mask, laid over the picture as shown) and light pixels become transparent, the ink stays, and the
 * result is cropped to the ink. The result (null when no ink is left) comes on the main thread.
 */
public class SignatureCreator {

    public interface BitmapCallback {
        void onCreated(Bitmap bitmap);

        void onFailed(Exception e);
    }

    /** Pixels lighter than this (0..255 luminance) count as paper. */
    private static final int PAPER_LUMINANCE = 160;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final BitmapCallback callback;

    public SignatureCreator(Context context, BitmapCallback callback) {
        this.callback = callback;
    }

    public void createSignature(final EditMaskView maskView, final GPUImageView imageView) {
        final Bitmap image = imageView.getGPUImage().getBitmapWithFilterApplied();
        final Bitmap mask = maskView.getMask();
        final int viewWidth = imageView.getWidth();
        final int viewHeight = imageView.getHeight();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap result = create(image, mask, viewWidth, viewHeight);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCreated(result);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed(e);
                        }
                    });
                }
            }
        }).start();
    }

    private static Bitmap create(Bitmap image, Bitmap mask, int viewWidth, int viewHeight) {
        if (image == null) throw new IllegalStateException("no picture");
        int w = image.getWidth(), h = image.getHeight();
        int[] pixels = new int[w * h];
        image.getPixels(pixels, 0, w, 0, 0, w, h);
        // the picture is shown fitted and centred in the view; the mask covers the view
        float scale = viewWidth > 0 && viewHeight > 0 ? Math.min(viewWidth / (float) w, viewHeight / (float) h) : 1f;
        float left = (viewWidth - w * scale) / 2, top = (viewHeight - h * scale) / 2;
        int minX = w, minY = h, maxX = -1, maxY = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x, c = pixels[i];
                int luminance = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                boolean erased = false;
                if (mask != null) {
                    int mx = (int) (left + x * scale), my = (int) (top + y * scale);
                    erased = mx >= 0 && my >= 0 && mx < mask.getWidth() && my < mask.getHeight() && Color.alpha(mask.getPixel(mx, my)) > 0;
                }
                if (erased || Color.alpha(c) == 0 || luminance > PAPER_LUMINANCE) {
                    pixels[i] = Color.TRANSPARENT;
                } else {
                    pixels[i] = c | 0xFF000000;
                    minX = Math.min(minX, x);
                    minY = Math.min(minY, y);
                    maxX = Math.max(maxX, x);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        if (maxX < 0) return null;
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return Bitmap.createBitmap(result, minX, minY, maxX - minX + 1, maxY - minY + 1);
    }
}
