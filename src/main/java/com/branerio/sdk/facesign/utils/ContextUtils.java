package com.branerio.sdk.facesign.utils;

import android.content.Context;

/**
 * 即 AppContext
 */
public final class ContextUtils {

    private ContextUtils() {
    }

    public static Context getContext() {
        return AppContext.getInstance();
    }
}
