package com.branerio.sdk.qs.util;

import android.content.Context;

/**
 * Opens this app's system settings page: the SDK's ActivityUtils.
 */
public class ActivityUtils {

    public static void openAppSettings(Context context) {
        com.branerio.sdk.facesign.utils.ActivityUtils.openAppSettings(context);
    }
}
