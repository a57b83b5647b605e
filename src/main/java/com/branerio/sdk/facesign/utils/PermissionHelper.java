package com.branerio.sdk.facesign.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.branerio.sdk.facesign.ResourceIds;
import com.branerio.sdk.facesign.u.SimpleCallbackAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * Permission checks keyed by small integer codes that also serve as the system request code. On
 * API 23 and later, requestPermissions and requestFragmentPermissions collect the permissions that
 * still need asking and start the system request through ActivityCompat or the Fragment. They then
 * return false so the caller waits for its own onRequestPermissionsResult, or return true when
 * nothing needs asking. Below API 23 the permissions array is not consulted. Instead
 * checkPermission picks probes from PermissionCheckUtils by the code and, when one fails, shows a
 * dialog whose confirm button opens the app settings page, returning false.
 */
public class PermissionHelper {
    /**
     * no request
     */
    public static final int REQUEST_NONE = 0;
    /**
     * request camera
     */
    public static final int REQUEST_CAMERA = 1;
    /**
     * request local file
     */
    public static final int REQUEST_FILE = 2;
    /**
     * camera, microphone and storage
     */
    public static final int REQUEST_AUDIO = 3;
    /**
     * camera and storage
     */
    public static final int REQUEST_CONTACTS = 4;
    /**
     * Like REQUEST_NONE, this code has no case in checkPermission, so below API 23 it always
     * yields true.
     */
    public static final int REQUEST_MULTI = 5;

    /**
     * location and storage permission
     */
    public static String[] LOCATION_AND_STORAGE_PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};
    /**
     * storage permission
     */
    public static String[] STORAGE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * camera permission
     */
    public static String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};
    /**
     * camera and storage permission
     */
    public static String[] CAMERA_STORAGE_PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * microphone permission
     */
    public static String[] CAMERA_AUDIO_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO};

    /**
     * contacts permission
     */
    public static String[] CONTACTS_PERMISSIONS =

            {Manifest.permission.READ_CONTACTS};

    /**
     * check permission below Android 6.0, showing a settings dialog when missing
     *
     * @param context    context
     * @param requestNum request num
     * @return true if the permissions are available, false if a dialog was shown
     */
    private static boolean checkPermission(final Context context, int requestNum) {
        // check permission
        switch (requestNum) {
            // Below API 23 only PermissionCheckUtils.checkCamera decides; the permissions passed
            // to the public methods are not read.
            case REQUEST_CAMERA:
                if (!PermissionCheckUtils.checkCamera(context)) {

                    // Confirm opens this app's settings page. The dialog reports nothing back, so
                    // the caller learns only the false return and must check again later.
                    DialogHelper.showDefaultDialog(
                            context.getString(ResourceIds.StringIds.dialog_title),
                            context.getString(ResourceIds.StringIds.tip_camera_permisson),
                            context.getString(ResourceIds.StringIds.text_cancel),
                            context.getString(ResourceIds.StringIds.text_sure),
                            new SimpleCallbackAdapter() {
                                @Override
                                public void onConfirm() {
                                    ActivityUtils.openAppSettings(context);
                                }

                                @Override
                                public void onDismiss2() {}
                            });
                    // False here means a dialog is now on screen, not that the user refused
                    // anything.
                    return false;
                }
                break;
            case REQUEST_FILE:
                // Writable storage is probed, and the dialog uses the file permission tip.
                if (!PermissionCheckUtils.checkStorageWritable(context)) {
                    DialogHelper.showDefaultDialog(
                            context.getString(ResourceIds.StringIds.dialog_title),
                            context.getString(ResourceIds.StringIds.tip_file_permisson),
                            context.getString(ResourceIds.StringIds.text_cancel),
                            context.getString(ResourceIds.StringIds.text_sure),
                            new SimpleCallbackAdapter() {
                                @Override
                                public void onConfirm() {
                                    ActivityUtils.openAppSettings(context);
                                }

                                @Override
                                public void onDismiss2() {}
                            });
                    return false;
                }
                break;
            case REQUEST_AUDIO:
                // If any one of camera, microphone or writable storage is missing, one shared
                // dialog with a settings button is shown.
                if (!PermissionCheckUtils.checkCamera(context)
                        || !PermissionCheckUtils.checkMicrophone(context)
                        || !PermissionCheckUtils.checkStorageWritable(context)
                        ) {
                    DialogHelper.showDefaultDialog(
                            context.getString(ResourceIds.StringIds.dialog_title),
                            context.getString(ResourceIds.StringIds.tip_webank_permisson),
                            context.getString(ResourceIds.StringIds.text_cancel),
                            context.getString(ResourceIds.StringIds.button_setting),
                            new SimpleCallbackAdapter() {
                                @Override
                                public void onConfirm() {
                                    ActivityUtils.openAppSettings(context);
                                }

                                @Override
                                public void onDismiss2() {}
                            });
                    return false;
                }
                break;
            case REQUEST_CONTACTS:
                // For this code the probes are camera and writable storage.
                if (!PermissionCheckUtils.checkCamera(context)
                        || !PermissionCheckUtils.checkStorageWritable(context)
                        ) {
                    // Shares the tip and the settings button text with the REQUEST_AUDIO case.
                    DialogHelper.showDefaultDialog(
                            context.getString(ResourceIds.StringIds.dialog_title),
                            context.getString(ResourceIds.StringIds.tip_webank_permisson),
                            context.getString(ResourceIds.StringIds.text_cancel),
                            context.getString(ResourceIds.StringIds.button_setting),
                            new SimpleCallbackAdapter() {
                                @Override
                                public void onConfirm() {
                                    ActivityUtils.openAppSettings(context);
                                }

                                @Override
                                public void onDismiss2() {}
                            });
                    return false;
                }
                break;
            // Codes without a case, such as REQUEST_NONE and REQUEST_MULTI, pass without any
            // check.
            default:
                return true;
        }
        return true;
    }

    /**
     * request permission
     *
     * @param activity    activity
     * @param requestCode code
     * @param permissions permissions
     * @return result
     */
    public static boolean requestPermissions(Activity activity, int requestCode, String... permissions) {
        // API 23 and later use runtime requests; older versions only probe and explain.
        if (isMarshmallowOrLater()) {
            List<String> permissionsToRequest = findPermissionsToRequest(activity, permissions);
            // The list is built fresh by findPermissionsToRequest and is never null here; its size
            // decides between asking and proceeding.
            if (permissionsToRequest != null && permissionsToRequest.size() > 0) {
                ActivityCompat.requestPermissions(activity, permissionsToRequest.toArray(new String[permissionsToRequest.size()])
                        , requestCode);
                // False means the system dialog was started, and the outcome arrives later in the
                // Activity's onRequestPermissionsResult with requestCode.
                return false;
            } else {
                // True means every permission is granted with no rationale pending, so the caller
                // may proceed now.
                return true;
            }
        } else {
            // Example: requestCode REQUEST_CAMERA on API 22 runs the camera probe and may show the
            // settings dialog.
            return checkPermission(activity, requestCode);
        }
    }

    /**
     * request permission
     *
     * @param fragment    fragment
     * @param requestCode code
     * @param permissions permission list
     */
    public static boolean requestFragmentPermissions(Fragment fragment, int requestCode, String... permissions) {
        // Same flow as requestPermissions, but for a support Fragment.
        if (isMarshmallowOrLater()) {
            List<String> permissionsToRequest = findFragmentPermissionsToRequest(fragment, permissions);
            if (permissionsToRequest != null && permissionsToRequest.size() > 0) {
                // Requesting through the Fragment routes the result to the Fragment's own
                // onRequestPermissionsResult rather than its Activity's.
                fragment.requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), requestCode);
                return false;
            } else {
                return true;
            }

        } else {
            // Uses the Fragment's context for the probes and the dialog, so the Fragment should be
            // attached when this runs.
            return checkPermission(fragment.getContext(), requestCode);
        }
    }

    /**
     * whether running on Android 6.0 or later
     *
     * @return result
     */
    private static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * find permission list to request
     *
     * @param activity    activity
     * @param permissions permissions
     * @return result
     */
    private static List<String> findPermissionsToRequest(Activity activity, String[] permissions) {
        List<String> permissionsToRequest = new LinkedList<>();
        for (String permission : permissions) {
            // A permission is asked for if it is not granted or if the system says a rationale
            // should be shown; a granted one without rationale is skipped. Example: CAMERA granted
            // and RECORD_AUDIO denied yields only RECORD_AUDIO.
            boolean check = ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED;
            if (check
                    || ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                permissionsToRequest.add(permission);
            }
        }
        // Order follows the input array; an empty result makes the caller return true.
        return permissionsToRequest;
    }

    /**
     * find permission list to request from a fragment
     *
     * @param fragment    fragment
     * @param permissions permission list
     * @return result
     */
    private static List<String> findFragmentPermissionsToRequest(Fragment fragment, String[] permissions) {
        // Same rule as findPermissionsToRequest, but the rationale question goes through the
        // Fragment.
        List<String> permissionsToRequest = new LinkedList<>();
        for (String permission : permissions) {
            boolean check = ContextCompat.checkSelfPermission(fragment.getContext(), permission) != PackageManager.PERMISSION_GRANTED;
            if (check
                    || fragment.shouldShowRequestPermissionRationale(permission)) {
                fragment.shouldShowRequestPermissionRationale(permission);
                permissionsToRequest.add(permission);
            }
        }
        return permissionsToRequest;
    }

}
