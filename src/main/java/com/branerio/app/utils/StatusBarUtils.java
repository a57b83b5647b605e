/*
 * Status-bar helpers. Two of them probe vendor-specific framework members by reflection and report
 * the outcome as a boolean, swallowing any failure. setColor forwards to the SDK's class of the
 * same name.
 */
package com.branerio.app.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtils {


    public static boolean hasSmartBar() {
        // Class.getMethod throws NoSuchMethodException rather than returning null, so absence
        // lands in the catch as false; the method is never invoked.
        try {
            // 通过反射检查Build.hasSmartBar()是否存在
            Method method = Build.class.getMethod("hasSmartBar");
            return method != null;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 通过反射设置魅族状态栏图标为深色或浅色
     */
    public static boolean setStatusBarDarkIcon(Activity activity, boolean isFontColorDark) {
        boolean result = false;
        if (activity != null) {
            try {
                // Sets the bit for dark icons or clears it for light ones, then pushes the params
                // back with setAttributes so the window applies them. The result is false for a
                // null activity.
                final WindowManager.LayoutParams lp = activity.getWindow().getAttributes();

                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The flag is a static field, so it is read with a null receiver.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (isFontColorDark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                activity.getWindow().setAttributes(lp);
                result = true;
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * 设置状态栏颜色（API 21 起），同 SDK 的 StatusBarUtils
     */
    public static void setColor(Activity activity, int color) {
        com.branerio.sdk.facesign.utils.StatusBarUtils.setColor(activity, color);
    }
}
