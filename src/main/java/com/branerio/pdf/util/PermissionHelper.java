package com.branerio.pdf.util;

import android.app.Activity;

/**
 * PermissionUtils under the names the app's SignDetailsActivity uses.
 */
public class PermissionHelper {

    public static final String[] STORAGE_PERMISSION = PermissionUtils.FILE_PERMISSIONS;

    public static boolean checkPermission(Activity activity, int requestCode, String[] permissions) {
        return PermissionUtils.checkPermissions(activity, requestCode, permissions);
    }
}
