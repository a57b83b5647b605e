/*
 * Detects MIUI by reading the system build.prop, and switches MIUI's dark status-bar flag through
 * reflection on the window. Both methods return false on failure instead of throwing, so callers
 * can treat false as "not MIUI" or "not applied".
 */
package com.branerio.app.utils;

import android.app.Activity;
import android.os.Environment;
import android.view.Window;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Properties;

/**
 * Miui相关判断的工具类
 */
public class MiuiUtils {
    /**
     * The presence of any one of these keys counts as MIUI, whatever its value.
     */
    private static final String MIUI_VERSION_CODE_PROP = "ro.miui.ui.version.code";
    private static final String MIUI_VERSION_NAME_PROP = "ro.miui.ui.version.name";
    private static final String MIUI_STORAGE_PROP = "ro.miui.internal.storage";

    /**
     * 判断是否是Miui系统
     */
    public static boolean isMiui() {
        Properties prop = new Properties();
        boolean hasProperty = false;
        try {
            // If build.prop cannot be opened or read, the method reports not MIUI.
            FileInputStream fis = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            prop.load(fis);
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        if (prop.getProperty(MIUI_VERSION_CODE_PROP, null) != null
                || prop.getProperty(MIUI_VERSION_NAME_PROP, null) != null
                || prop.getProperty(MIUI_STORAGE_PROP, null) != null) {
            hasProperty = true;
        }
        return hasProperty;
    }

    /**
     * Miui设置状态栏字体颜色
     */
    public static boolean setStatusBarDarkMode(Activity activity, boolean darkmode) {
        // getClass gives the runtime Window subclass, so getMethod can find a setExtraFlags that
        // plain Window does not declare.
        Class<? extends Window> clazz = activity.getWindow().getClass();
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            // The second argument is always the dark-mode flag. The first is the flag itself to
            // turn dark mode on, or 0 to turn it off.
            extraFlagField.invoke(activity.getWindow(), darkmode ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
