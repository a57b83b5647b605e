package com.branerio.app.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 按权限组申请运行时权限：PermissionHelper.init(activity) 后，
 * PermissionHelper.permission("CAMERA").callback(listener).request()。
 * 结果由一个不带界面的 Fragment 接收。
 */
public class PermissionHelper {

    public interface PermissionListener {
        void onGranted();

        void onDenied();
    }

    private static WeakReference<Activity> activityRef;

    private final String[] permissions;
    private PermissionListener listener;

    private PermissionHelper(String[] permissions) {
        this.permissions = permissions;
    }

    public static void init(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public static PermissionHelper permission(String group) {
        if ("CAMERA".equals(group)) {
            return new PermissionHelper(new String[]{Manifest.permission.CAMERA});
        }
        if ("STORAGE".equals(group)) {
            return new PermissionHelper(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
        return new PermissionHelper(new String[]{group});
    }

    public PermissionHelper callback(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public void request() {
        Activity activity = activityRef == null ? null : activityRef.get();
        if (activity == null) {
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            if (listener != null) {
                listener.onGranted();
            }
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = missing.toArray(new String[0]);
        fragment.listener = listener;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(fragment, "PermissionHelper").commitNowAllowingStateLoss();
    }

    public static class RequestFragment extends Fragment {
        String[] permissions;
        PermissionListener listener;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions != null) {
                requestPermissions(permissions, 1);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            boolean granted = grantResults.length > 0;
            for (int r : grantResults) {
                granted &= r == PackageManager.PERMISSION_GRANTED;
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (listener != null) {
                if (granted) {
                    listener.onGranted();
                } else {
                    listener.onDenied();
                }
            }
        }
    }
}
