package com.branerio.pdf.util;

import android.app.Activity;

/**
 * AppSettingsUtils under the name the app's SignDetailsActivity uses.
 */
public class AppSettingsHelper {

    public static void openAppSettings(Activity activity) {
        AppSettingsUtils.openAppSettings(activity);
    }
}
