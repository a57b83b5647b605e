/*
 * Requests runtime permissions from an Activity or a support Fragment and reports whether they are
 * already held. On Android 6.0 and later, missing permissions are requested and the answer arrives
 * later through the host's permission callback. On older versions, where permissions are granted
 * at install, it falls back to a live camera probe for the camera request code. The string arrays
 * are ready-made permission sets to pass as the vararg.
 */
package com.branerio.face;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.LinkedList;
import java.util.List;

/**
 * 检查权限工具
 */

public class PermissionHelper
{
  /**
   * Request codes echoed back in the permission result. Only REQUEST_CAMERA triggers the camera
   * probe on older Android versions.
   */
  public static final int REQUEST_CAMERA = 1;
  public static final int REQUEST_CODE_TWO = 2;
  public static final int REQUEST_CODE_THREE = 3;
  public static final int REQUEST_CODE_FOUR = 4;

  public static String[] ALL_PERMISSIONS = new String[]{
      "android.permission.ACCESS_COARSE_LOCATION",
      "android.permission.ACCESS_FINE_LOCATION", "android.permission.WRITE_EXTERNAL_STORAGE",
      "android.permission.READ_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"

  };
  public static String[] STORAGE_PERMISSIONS = new String[]{
      "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
  public static String[] CAMERA_PERMISSIONS = new String[]{
      "android.permission.CAMERA"};
  public static String[] CAMERA_STORAGE_PERMISSIONS = new String[]{
      "android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE",
      "android.permission.WRITE_EXTERNAL_STORAGE"};

  public static String[] LIVING_PERMISSIONS = new String[]{
      "android.permission.WRITE_EXTERNAL_STORAGE",
      "android.permission.CAMERA","android.permission.RECORD_AUDIO"};

  /**
   * Returns true for any request code other than REQUEST_CAMERA. For REQUEST_CAMERA it actually
   * opens the camera to test it.
   */
  private static boolean checkCameraRequest(final Context context, int requestCode)
  {
    switch (requestCode)
    {
      case REQUEST_CAMERA:
        return DeviceCheckUtils.hasCamera(context);
    }
    return true;
  }

  /**
   * 请求权限
   *
   * @param activity android.app.Activity
   * @return boolean
   */
  public static boolean requestActivityPermissions(Activity activity, int requestCode,
      String... requestPermissions)
  {
    //判断是否6.0以上
    if (isMarshmallowOrLater())
    {
      //检查权限
      List<String> deniedPermissions = findDeniedActivity(activity, requestPermissions);
      //权限未授权
      if (deniedPermissions != null && deniedPermissions.size() > 0)
      {
        // The list is copied into an array because the request API takes String[]. The request
        // runs asynchronously, so this path falls through to return false.
        String[] permission = new String[deniedPermissions.size()];
        deniedPermissions.toArray(permission);
        ActivityCompat.requestPermissions(activity, permission, requestCode);
      }
      else
      {
        //已经授权的权限
        return true;
      }
    }
    else
    {
      // Below Android 6.0, for example with REQUEST_CAMERA, the result is whether camera 0 can be
      // opened.
      return checkCameraRequest(activity, requestCode);
    }
    // False means permissions were requested and the caller must wait for the result callback.
    return false;
  }

  /**
   * Same flow as the Activity version, but the request goes through the Fragment so that its own
   * result callback receives it.
   */
  public static boolean requestFragmentPermissions(Fragment fragment, int requestCode,
      String... requestPermissions)
  {
    //判断是否6.0以上
    if (isMarshmallowOrLater())
    {
      //检查权限
      List<String> deniedPermissions = findDeniedFragment(fragment, requestPermissions);
      //权限未授权
      if (deniedPermissions != null && deniedPermissions.size() > 0)
      {
        String[] permission = new String[deniedPermissions.size()];
        deniedPermissions.toArray(permission);
        fragment.requestPermissions(permission, requestCode);
      }
      else
      {
        //已经授权的权限
        return true;
      }
    }
    else
    {
      // The permission check uses the Fragment's context, so the fragment must be attached when
      // this is called.
      Context context = fragment.getContext();
      return checkCameraRequest(context, requestCode);
    }
    return false;
  }

  private static boolean isMarshmallowOrLater()
  {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
  }

  /**
   * A permission is listed if it is not granted, or if the system says a rationale should be
   * shown. With an empty input the list is empty and the caller treats everything as granted.
   */
  private static List<String> findDeniedActivity(Activity activity, String[] permissions)
  {
    List<String> deniedPermissions = new LinkedList<>();
    for (String permission : permissions)
    {
      if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
          || ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
      {
        ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        deniedPermissions.add(permission);
      }
    }
    return deniedPermissions;
  }

  private static List<String> findDeniedFragment(Fragment fragment,
      String[] permissions)
  {

    List<String> deniedPermissions = new LinkedList<>();
    for (String permission : permissions)
    {
      if (ContextCompat.checkSelfPermission(fragment.getContext(), permission)
          != PackageManager.PERMISSION_GRANTED
          || fragment.shouldShowRequestPermissionRationale(permission))
      {
        fragment.shouldShowRequestPermissionRationale(permission);
        deniedPermissions.add(permission);
      }
    }
    return deniedPermissions;
  }

}
