/*
 * Stand-in for Honor's ROM class com.hihonor.android.os.Build. MAGIC_SDK_INT is the Magic UI SDK
 * level of the device, taken from the setting honor.magic_sdk_int (0 = not a Magic UI ROM).
 */
package com.hihonor.android.os;

public class Build {

    public static class VERSION {
        public static final int MAGIC_SDK_INT = Integer.getInteger("honor.magic_sdk_int", 0);
    }
}
