/*
 * Runtime permission requests that work from any Context by routing them through a tiny, nearly
 * invisible Activity. requestPermissions reports granted at once below API 23 or when nothing is
 * denied. Otherwise startRequestActivity launches RequestPermissionsActivity with the permission
 * list as an Intent extra and parks the listener in the static pendingListener. The Activity
 * requests the still-ungranted permissions under a random request code, calls onGranted or
 * onDenied on pendingListener, finishes, and clears the listener in onDestroy. Because the
 * listener is one static slot, only one request can be pending, and a second call replaces the
 * first listener.
 */
package com.branerio.sdk.facesign.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Random;

public class FinalPermissionUtils {

    /**
     * Permission groups as string arrays; concatArrays can merge several of them into one request.
     */
    public static final String[] CONTACTS_PERMISSIONS = {Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_CONTACTS};
    public static final String[] PHONE_PERMISSIONS = {Manifest.permission.READ_CALL_LOG,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.USE_SIP,
            Manifest.permission.PROCESS_OUTGOING_CALLS,
            "com.android.voicemail.permission.ADD_VOICEMAIL"};
    public static final String[] CALENDAR_PERMISSIONS = {Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR};
    public static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};
    /**
     * BODY_SENSORS exists from API 20, which the annotation records.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT_WATCH)
    public static final String[] BODY_SENSORS_PERMISSIONS = {Manifest.permission.BODY_SENSORS};
    public static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    public static final String[] STORAGE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] AUDIO_PERMISSIONS = {Manifest.permission.RECORD_AUDIO};
    public static final String[] SMS_PERMISSIONS = {Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_WAP_PUSH,
            Manifest.permission.RECEIVE_MMS,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.SEND_SMS};

    /**
     * Single shared slot: written by startRequestActivity, read by RequestPermissionsActivity, and
     * cleared in its onDestroy unless the Activity is being recreated.
     */
    private static PermissionListener pendingListener;

    /**
     * 合并多个数组
     *
     * @param a  数组1
     * @param bs 数组2
     * @param <T> 数组类型
     * @return 合并数组
     */

    public static <T> T[] concatArrays(final T[] a, final T[]... bs) {
        // Sums all lengths first, then Arrays.copyOf keeps a's runtime array type and elements,
        // and each b is copied in after the previous one. Example: a={p}, bs={{q,r},{s}} gives
        // length 4 and {p,q,r,s}. A null array argument throws NullPointerException.
        int length = a.length;
        for (final T[] b : bs) length += b.length;
        final T[] result = Arrays.copyOf(a, length);
        int offset = a.length;
        for (final T[] b : bs) {
            System.arraycopy(b, 0, result, offset, b.length);
            offset += b.length;
        }
        return result;
    }

    /**
     * 获取权限列表中权限的授权情况
     *
     * @param context     context
     * @param permissions 权限列表
     * @return 返回结果列表
     */

    public static String[] getDeniedPermissions(Context context, String[] permissions) {
        // Stays null unless something is denied, so the method returns null rather than an empty
        // array when all are granted or below API 23; callers test for null.
        List<String> deniedPerms = null;
        if (Build.VERSION.SDK_INT >= 23) {
            for (String perm : permissions) {
                if (context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                    if (deniedPerms == null) {
                        deniedPerms = new ArrayList<>();
                    }
                    deniedPerms.add(perm);
                }
            }
        }
        return deniedPerms == null ? null : deniedPerms.toArray(new String[deniedPerms.size()]);
    }

    /**
     * 请求权限
     * @param context context
     * @param permissions 请求权限
     * @param l l
     */

    public static void requestPermissions(Context context, String[] permissions, PermissionListener l) {
        Objects.requireNonNull(context, "context参数为空");
        // Below API 23 permissions are granted at install, so the listener is called synchronously
        // with onGranted.
        if (Build.VERSION.SDK_INT < 23) {
            if (l != null) l.onGranted();
            return;
        }

        String[] deniedPerms = getDeniedPermissions(context, permissions);
        if (deniedPerms == null) {
            if (l != null) l.onGranted();
            return;
        }
        // Passes the full list, not just the denied ones; the Activity filters out granted
        // permissions itself.
        startRequestActivity(context, permissions, l);
    }

    /**
     * 启动申请权限Activity
     * @param context context
     * @param permissions 权限列表
     * @param listener 监听器
     */

    private static void startRequestActivity(Context context, String[] permissions, PermissionListener listener) {
        Intent intent = new Intent(context, RequestPermissionsActivity.class);
        intent.putExtra("permissions", permissions);
        // NEW_TASK lets a non-Activity context such as the Application start the Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // Assigned after startActivity. When called on the main thread this still precedes its
        // use, because the new Activity's onCreate runs on a later main-thread message.
        pendingListener = listener;
    }

    /***
     * 判断权限是否给予
     * @param context context
     * @param permission 权限
     * @return 结果
     */

    public static boolean isPermissionGranted(Context context, String permission) {
        // Below API 23 every permission counts as granted.
        return Build.VERSION.SDK_INT < 23
                || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 判断是否授权列表
     * @param context context
     * @param permissions 权限列表
     * @return 是否全授权
     */

    public static boolean hasAllPermissions(Context context, String[] permissions) {
        // Stops at the first ungranted permission; an empty array, or any array below API 23,
        // yields true.
        if (Build.VERSION.SDK_INT >= 23) {
            for (String perm : permissions) {
                if (context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 权限监听
     */
    public interface PermissionListener {
        /**
         * 授权回调
         */
        void onGranted();

        /**
         * 拒绝回调
         */
        void onDenied();
    }

    /**
     * 申请权限Activity
     */
    public static class RequestPermissionsActivity extends Activity {

        //统一的请求码
        private int pendingRequestCode;

        /**
         * 返回权限列表中，尚未授权的权限列表
         *
         * @param permissions 请求的权限列表
         * @return 未被授予的列表
         */
        private List<String> getUngrantedPermissions(String[] permissions) {
            // Only PERMISSION_DENIED results are collected; the list is empty when all are
            // granted.
            List<String> ungrantedPermissions = new ArrayList<>();
            for (String permission : permissions) {
                int result = ContextCompat.checkSelfPermission(this, permission);
                if (result == PackageManager.PERMISSION_DENIED) {
                    ungrantedPermissions.add(permission);
                }
            }
            return ungrantedPermissions;
        }

        /**
         * 从Intent中取出请求的权限列表并申请
         */
        private void requestPermissionsFromIntent() {
            Intent intent = getIntent();
            String[] permissionArray = intent.getStringArrayExtra("permissions");
            // A missing or empty extra throws from onCreate, so the listener is never called.
            if (permissionArray != null && permissionArray.length > 0) {
                requestPermissionsNow(permissionArray);
            } else {
                throw new NullPointerException("申请的权限列表不能为空！");
            }
        }

        /**
         * 申请权限
         *
         * @param permissionArray 请求的权限列表
         */
        @TargetApi(Build.VERSION_CODES.M)
        private void requestPermissionsNow(String[] permissionArray) {
            Random random = new Random();
            // A code from 0 to 999 kept in the field; onPermissionResult ignores results carrying
            // any other code. A recreated Activity runs onCreate again and draws a new code.
            pendingRequestCode = random.nextInt(1000);
            List<String> requestPermissionsLst = getUngrantedPermissions(permissionArray);
            if (requestPermissionsLst.size() > 0) {
                //申请权限
                String[] ungrantedPermissionArray = new String[requestPermissionsLst.size()];
                ungrantedPermissionArray = requestPermissionsLst.toArray(ungrantedPermissionArray);
                // Shows the system dialog; the answer arrives in onRequestPermissionsResult with
                // the same code.
                requestPermissions(ungrantedPermissionArray, pendingRequestCode);
            } else {
                //全部已授权
                if (pendingListener != null) {
                    pendingListener.onGranted();
                }
                if (!isFinishing()) {
                    finish();
                }
            }
        }

        /**
         * 处理请求权限结果
         *
         * @param grantResults 授权结果
         * @return True-全部授予，False-未全部授予
         */
        private boolean allGranted(int[] grantResults) {
            // Example: {GRANTED, GRANTED} returns true, while {GRANTED, DENIED} returns false.
            boolean isAllGranted = grantResults.length > 0;
            // Every result is checked; an empty array (an interrupted request) counts as denied.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                }
            }
            return isAllGranted;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            onPermissionResult(requestCode, grantResults);
        }

        public void onPermissionResult(int requestCode, int[] grantResults) {
            // Results with code -1, or with a code from another request, are dropped and the
            // Activity stays open.
            if (requestCode == -1 || pendingRequestCode != requestCode) {
                return;
            }
            // The listener is called before finish in both branches; denial of any single
            // permission reports onDenied.
            if (allGranted(grantResults)) {
                if (pendingListener != null) {
                    pendingListener.onGranted();
                }
                finish();
            } else {
                if (pendingListener != null) {
                    pendingListener.onDenied();
                }
                finish();
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Window window = getWindow();
            // Shrinks the window to 1x1 pixel at the top-left corner so the Activity is
            // practically invisible behind the permission dialog.
            window.setGravity(Gravity.LEFT | Gravity.TOP);
            WindowManager.LayoutParams params = window.getAttributes();
            params.x = 0;
            params.y = 0;
            params.height = 1;
            params.width = 1;
            window.setAttributes(params);
            // The request starts after the window setup, on every creation including recreation
            // after a configuration change.
            requestPermissionsFromIntent();
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            // Clears the static listener so it cannot fire for a later request and is not held
            // after the Activity ends; a recreated Activity keeps it for its repeated request.
            if (!isChangingConfigurations()) {
                pendingListener = null;
            }
        }
    }

}
