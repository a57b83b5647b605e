/*
 * Answers two device questions: whether an Honor phone's Magic SDK version can be read, and
 * whether the system brands itself Harmony. The version lookup runs only when the manufacturer
 * matches Honor. The Harmony check uses reflection and returns false wherever the Huawei class is
 * absent.
 */
package com.branerio.app.utils;

import android.os.Build;

import com.blankj.utilcode.util.DeviceUtils;

/**
 * Honor系统相关判断的工具类
 */
public class HonorUtils {

    /**
     * 获取荣耀 Magic SDK 版本，非荣耀设备返回 -1
     */
    public static int getHonorSdkInt() {
        if (!isHonor()) {
            return -1;
        }
        // From Android 12 the value is read from the Honor build class. Android 11 and 10 map to
        // fixed numbers, and older releases fall through to -1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return com.hihonor.android.os.Build.VERSION.MAGIC_SDK_INT;
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R) {
            return 31;
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            return 26;
        }
        return -1;
    }

    /**
     * 是否是鸿蒙系统
     */
    public static boolean isHarmonyOs() {
        try {
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            return "Harmony".equalsIgnoreCase(osBrand.toString());
        } catch (Throwable e) {
            return false;
        }
    }

    private static boolean isHonor() {
        return DeviceUtils.getManufacturer().equalsIgnoreCase("HONOR");
    }
}
