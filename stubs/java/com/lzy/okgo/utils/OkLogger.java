// Stand-in for OkGo 3's OkLogger (not served).
package com.lzy.okgo.utils;

import android.util.Log;

public class OkLogger {

    private static final String TAG = "OkGo";

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void printStackTrace(Throwable t) {
        if (t != null) {
            Log.w(TAG, t);
        }
    }
}
