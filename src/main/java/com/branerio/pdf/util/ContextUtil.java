package com.branerio.pdf.util;

import android.content.Context;

/**
 * Holds the application context given to SdkPdfManager.init.
 */
public class ContextUtil {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
