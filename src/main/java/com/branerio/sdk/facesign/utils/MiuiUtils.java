/*
 * Detects whether the device runs MIUI by reading system build properties, and switches MIUI's
 * dark status-bar flag through reflection. Both methods report failure by returning false instead
 * of throwing.
 */
package com.branerio.sdk.facesign.utils;

import android.app.Activity;
import android.os.Environment;
import android.view.Window;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Properties;

public class MiuiUtils {
    private static final String STORAGE_PROP = "ro.miui.internal.storage";
    private static final String VERSION_NAME_PROP = "ro.miui.ui.version.name";
    private static final String VERSION_CODE_PROP = "ro.miui.ui.version.code";

    /**
     * Returns true if build.prop in the system root directory defines any of the three MIUI keys.
     * A missing or unreadable file gives false.
     */
    public static boolean isMiui(){
        Properties prop = new Properties();
        try {
            File file = new File(Environment.getRootDirectory(), "build.prop");
            if ( !file.exists()){
                return false;
            }
            FileInputStream is = new FileInputStream(file);
            prop.load(is);
            is.close();
        } catch (IOException e) {
            return false;
        }
        return (prop.getProperty(VERSION_CODE_PROP, null) != null
                || prop.getProperty(VERSION_NAME_PROP, null) != null
                || prop.getProperty(STORAGE_PROP, null) != null);
    }

    public static boolean setStatusBarDarkMode(Activity activity, boolean darkmode){
        Class<? extends Window> clazz = activity.getWindow().getClass();
        try{
            Class<?> layoutParamsClazz = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            // The flag is a static field, so the object passed to getInt is ignored. Calling
            // setExtraFlags(value, mask) with the flag as the mask sets it when darkmode is true
            // and clears it otherwise. Any reflection failure, such as on a window without
            // setExtraFlags, returns false.
            int darkModeFlag = layoutParamsClazz.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParamsClazz);
            Method method = clazz.getMethod("setExtraFlags", int.class, int.class);
            method.invoke(activity.getWindow(), darkmode ? darkModeFlag : 0, darkModeFlag);
            return true;
        } catch (Exception e){
            return false;
        }
    }

}
