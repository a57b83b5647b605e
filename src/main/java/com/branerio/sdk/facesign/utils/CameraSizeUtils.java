package com.branerio.sdk.facesign.utils;

import android.hardware.Camera;

import java.util.List;

/**
 * 从相机支持的尺寸中选取：宽高比最接近 rate、宽不小于 minWidth 的最小尺寸
 */
public class CameraSizeUtils {

    private static final CameraSizeUtils INSTANCE = new CameraSizeUtils();

    public static CameraSizeUtils getInstance() {
        return INSTANCE;
    }

    public Camera.Size getPreviewSize(List<Camera.Size> sizes, int minWidth, float rate) {
        return pick(sizes, minWidth, rate);
    }

    public Camera.Size getPictureSize(List<Camera.Size> sizes, int minWidth, float rate) {
        return pick(sizes, minWidth, rate);
    }

    private Camera.Size pick(List<Camera.Size> sizes, int minWidth, float rate) {
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            // 相机尺寸以横屏给出，宽为长边
            float diff = Math.abs((float) size.width / size.height - rate);
            boolean better = best == null
                    || diff < bestDiff - 0.01f
                    || (Math.abs(diff - bestDiff) <= 0.01f && size.width >= minWidth && (best.width < minWidth || size.width < best.width));
            if (better) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }
}
