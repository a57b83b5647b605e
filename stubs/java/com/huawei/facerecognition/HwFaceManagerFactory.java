/*
 * Stand-in for Huawei's com.huawei.facerecognition.HwFaceManagerFactory (EMUI 10+ ROM service).
 * Hands out a FaceManager only when the setting hwface.available=true (a Huawei ROM with the face
 * framework); otherwise null, as on any other device.
 */
package com.huawei.facerecognition;

import android.content.Context;

public class HwFaceManagerFactory {

    public static FaceManager getFaceManager(Context context) {
        if (!Boolean.getBoolean("hwface.available")) {
            return null;
        }
        return new FaceManager();
    }
}
