package com.branerio.sdk.facesign.utils;

import android.content.Context;

/**
 * 即 ScreenUtils 的 dp 换算
 */
public final class DensityUtils {

    private DensityUtils() {
    }

    public static int dp2px(Context context, float dp) {
        return ScreenUtils.dp2px(context, dp);
    }
}
