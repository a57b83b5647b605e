// Stand-in for com.webank.normal.tools.WLogger, the logger bundled with the WeBank face SDK (no registry serves it).
// Writes to android.util.Log under the given tag while enabled; setEnable switches it and sets the default tag.
package com.webank.normal.tools;

import android.util.Log;

public class WLogger {
    private static boolean enabled = true;
    private static String defaultTag = "WLogger";

    public static void setEnable(boolean enable, String tag) {
        enabled = enable;
        defaultTag = tag;
    }

    public static void d(String tag, String msg) {
        if (enabled) Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (enabled) Log.i(tag, msg);
    }

    public static void i(String msg) {
        i(defaultTag, msg);
    }

    public static void w(String tag, String msg) {
        if (enabled) Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (enabled) Log.e(tag, msg);
    }
}
