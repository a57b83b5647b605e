/*
 * Maps camera area coordinates from -1000..1000 into view pixels after mirroring and rotating:
 * with width 1080 and no rotation, x 1000 maps to 1080.
 */
package com.branerio.sdk.qs.util;

import android.graphics.Matrix;

public class MatrixUtils {
  public static void configureTouchMatrix(Matrix matrix, boolean mirror, int displayOrientation,
                                          int width, int height) {
    float ratio = 1;
    matrix.setScale(mirror ? -ratio : ratio, ratio);

    matrix.postRotate(displayOrientation);
    matrix.postScale(width / 2000f, height / 2000f);
    matrix.postTranslate(width / 2f, height / 2f);
  }
}
