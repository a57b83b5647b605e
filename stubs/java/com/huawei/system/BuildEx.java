/*
 * Stand-in for Huawei's ROM class com.huawei.system.BuildEx (looked up by reflection in
 * HonorUtils.isHarmonyOs). The OS brand comes from the setting huawei.os_brand ("harmony" on a
 * HarmonyOS device; empty = not HarmonyOS).
 */
package com.huawei.system;

public class BuildEx {

    public static String getOsBrand() {
        return System.getProperty("huawei.os_brand", "");
    }
}
