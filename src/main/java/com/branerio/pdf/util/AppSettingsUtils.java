package com.branerio.pdf.util;

import android.app.Activity;

import com.branerio.sdk.facesign.utils.ActivityUtils;

/**
 * Opens this app's system settings page: the SDK's ActivityUtils.
 */
public class AppSettingsUtils {

    public static void openAppSettings(Activity activity) {
        ActivityUtils.openAppSettings(activity);
    }
}
