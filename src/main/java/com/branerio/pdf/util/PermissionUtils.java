package com.branerio.pdf.util;

import android.app.Activity;

import com.branerio.sdk.facesign.utils.PermissionHelper;

/**
 * The PDF screens' permission check: the SDK's PermissionHelper.
 */
public class PermissionUtils {

    public static final String[] FILE_PERMISSIONS = PermissionHelper.STORAGE_PERMISSIONS;

    public static boolean checkPermissions(Activity activity, int requestCode, String[] permissions) {
        return PermissionHelper.requestPermissions(activity, requestCode, permissions);
    }
}
