package com.branerio.sdk.qs.qrcode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

/**
 * Loads a picture for QR decoding, down-sampled by its height / 200 (at least 1).
 */
public class QrImageLoader {

    public static Bitmap loadBitmap(String imgPath) {
        if (TextUtils.isEmpty(imgPath)) {
            return null;
        }
        BitmapFactory.Options inOpts = new BitmapFactory.Options();
        inOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, inOpts);
        inOpts.inJustDecodeBounds = false;
        int ratio = (int) (inOpts.outHeight / (float) 200);
        inOpts.inSampleSize = ratio <= 0 ? 1 : ratio;
        return BitmapFactory.decodeFile(imgPath, inOpts);
    }
}
