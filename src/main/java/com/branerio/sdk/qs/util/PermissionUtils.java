/*
 * Decides whether a feature may use its hardware and, if not, starts the right recovery. On
 * Android M and later requestPermissions asks the system for every listed permission that is not
 * yet granted and returns false, so the caller must wait for onRequestPermissionsResult with the
 * same request code. Before M there are no runtime permissions, so the request code instead
 * selects a set of HardwareCheck probes, and a failed probe shows a dialog whose confirm button
 * opens the app settings. The permission arrays are the lists callers pass in for each feature.
 */
package com.branerio.sdk.qs.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.branerio.sdk.facesign.utils.ActivityUtils;
import com.branerio.sdk.qs.R;
import com.branerio.sdk.qs.callback.DialogListener;

import java.util.LinkedList;
import java.util.List;

public class PermissionUtils {
    /**
     * These codes serve twice: as the system permission request code and, before M, as the
     * selector in checkPermissionOrPrompt.
     */
    public static final int REQUEST_NONE = 0;
    public static final int REQUEST_CAMERA = 1;
    public static final int REQUEST_STORAGE = 2;
    public static final int REQUEST_RECORD = 3;
    public static final int REQUEST_SCAN = 4;
    public static final int REQUEST_LOCATION = 5;

    public static String[] ALL_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
    };

    public static String[] STORAGE_PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    public static String[] CAMERA_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA
    };

    public static String[] SCAN_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    public static String[] RECORD_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO

    };

    public static String[] CONTACTS_PERMISSIONS = new String[]{
            Manifest.permission.READ_CONTACTS
    };



    /**
     * Runs the HardwareCheck probes matching requestCode and returns true when all pass. Storage
     * needs write access, camera needs the camera, record needs camera, audio and storage, and
     * scan needs camera and storage; each && chain stops at the first failing probe. On failure a
     * dialog is shown and false is returned after showing it. Codes without a case, such as
     * REQUEST_NONE or REQUEST_LOCATION, return true without any probe.
     */
    private static boolean checkPermissionOrPrompt(final Context context,int requestCode) {
        switch (requestCode) {
            case PermissionUtils.REQUEST_STORAGE:
                if (HardwareCheck.canWriteStorage(context)) {
                    return true;
                }
                DialogHelper.showDialogOnActivity(context.getString(R.string.dialog_title),
                        context.getString(R.string.tip_file_permisson),
                        context.getString(R.string.text_cancel),
                        context.getString(R.string.text_sure), new DialogListener() {
                            @Override
                            public void onConfirm() {
                                // Confirm sends the user to the app settings; cancel does nothing,
                                // leaving the caller with the false result.
                                ActivityUtils.openAppSettings(context);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                return false;
            case PermissionUtils.REQUEST_CAMERA:
                if (HardwareCheck.canOpenCamera(context)) {
                    return true;
                }
                DialogHelper.showDialogOnActivity(context.getString(R.string.dialog_title),
                        context.getString(R.string.tip_camera_permisson),
                        context.getString(R.string.text_cancel),
                        context.getString(R.string.text_sure), new DialogListener() {
                            @Override
                            public void onConfirm() {
                                ActivityUtils.openAppSettings(context);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                return false;
            case PermissionUtils.REQUEST_RECORD:
                if (HardwareCheck.canOpenCamera(context)
                        && HardwareCheck.canRecordAudio(context)
                        && HardwareCheck.canWriteStorage(context)) {
                    return true;
                }
                // Record and scan failures share one message and use the settings button label
                // instead of the confirm label used for storage and camera.
                DialogHelper.showDialogOnActivity(context.getString(R.string.dialog_title),
                        context.getString(R.string.tip_webank_permisson),
                        context.getString(R.string.text_cancel),
                        context.getString(R.string.button_setting), new DialogListener() {
                            @Override
                            public void onConfirm() {
                                ActivityUtils.openAppSettings(context);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                return false;
            case PermissionUtils.REQUEST_SCAN:
                if (HardwareCheck.canOpenCamera(context)
                        && HardwareCheck.canWriteStorage(context)) {
                    return true;
                }
                DialogHelper.showDialogOnActivity(context.getString(R.string.dialog_title),
                        context.getString(R.string.tip_webank_permisson),
                        context.getString(R.string.text_cancel),
                        context.getString(R.string.button_setting), new DialogListener() {
                            @Override
                            public void onConfirm() {
                                ActivityUtils.openAppSettings(context);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                return false;
            default:
                return true;
        }
    }

    /**
     * Requests the missing permissions on Android M and later. On older versions the
     * hardware is checked directly and a dialog pointing to the settings is shown on failure.
     */
    public static boolean requestPermissions(Activity activity,int requestCode, String... permissions) {
        // Example: if only CAMERA is granted, passing SCAN_PERMISSIONS requests the two storage
        // permissions under requestCode and returns false; if nothing is missing, such as with an
        // empty array, it returns true and shows no dialog.
        if (isMarshmallowOrLater()) {
            List<String> needPermissions = PermissionUtils.findDeniedPermissions(activity,permissions);
            if (needPermissions != null && needPermissions.size() > 0) {
                ActivityCompat.requestPermissions(activity,
                        needPermissions.toArray(new String[needPermissions.size()]),
                        requestCode);
                return false;
            }
            return true;
        } else {
            return checkPermissionOrPrompt(activity,requestCode);
        }
    }

    /**
     * Same flow as the Activity form, but the request goes through the Fragment, so the answer
     * arrives in that Fragment's onRequestPermissionsResult; before M the Fragment's context is
     * used for the probes and dialogs.
     */
    public static boolean requestPermissions(Fragment fragment,int requestCode, String... permissions) {
        if (isMarshmallowOrLater()) {
            List<String> needPermissions = PermissionUtils.findDeniedPermissions(fragment,permissions);
            if (needPermissions != null && needPermissions.size() > 0) {
                fragment.requestPermissions(
                        needPermissions.toArray(new String[needPermissions.size()]),
                        requestCode);
                return false;
            }
            return true;
        } else {
            return checkPermissionOrPrompt(fragment.getContext(),requestCode);
        }
    }

    /**
     * Check if version is marshmallow or later.
     */
    private static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Collects, in input order, each permission that is not granted or for which the system
     * reports a rationale should be shown. The list is never null, and an empty permissions array
     * gives an empty list.
     */
    private static List<String> findDeniedPermissions(Activity activity, String[] permissions) {
        List<String> needRequestPermissionList = new LinkedList<>();
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(activity,
                    perm) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale(
                    activity, perm)) {
                ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
                needRequestPermissionList.add(perm);
            }
        }
        return needRequestPermissionList;
    }

    /**
     * Fragment counterpart of the Activity version; it reads grant state through the Fragment's
     * context, so the Fragment must be attached.
     */
    private static List<String> findDeniedPermissions(Fragment fragment, String[] permissions) {
        List<String> needRequestPermissionList = new LinkedList<>();
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(fragment.getContext(),
                    perm) != PackageManager.PERMISSION_GRANTED
                    || fragment.shouldShowRequestPermissionRationale(perm)) {
                fragment.shouldShowRequestPermissionRationale(perm);
                needRequestPermissionList.add(perm);
            }
        }
        return needRequestPermissionList;
    }
}
