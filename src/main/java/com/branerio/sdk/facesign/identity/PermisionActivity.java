/*
 * Checks camera and storage permissions before opening the picture upload page, and carries the
 * uniqueID extra through. onCreate asks PermissionHelper under request code 4 and forwards at once
 * when that call returns true. Otherwise the platform's answer arrives in
 * onRequestPermissionsResult, which forwards only when every result is granted and else shows a
 * dialog offering the app settings page.
 */
package com.branerio.sdk.facesign.identity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.branerio.sdk.facesign.R;
import com.branerio.sdk.facesign.base.BaseActivity;
import com.branerio.sdk.facesign.certification.PictureUploadActivity;
import com.branerio.sdk.facesign.u.SimpleCallbackAdapter;
import com.branerio.sdk.facesign.utils.ActivityUtils;
import com.branerio.sdk.facesign.utils.PermissionHelper;

/**
 * 功能描述： 权限处理页面
 */
public class PermisionActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Both forwarding paths read the uniqueID extra back unchanged.
     */
    public static void launch(Context context, String uniqueID) {
        context.startActivity(new Intent(context, PermisionActivity.class).putExtra("uniqueID", uniqueID));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.identity_permision);

        // 检查所需权限，已授权时直接进入图片上传页面
        if (PermissionHelper.requestPermissions(this, 4, PermissionHelper.CAMERA_STORAGE_PERMISSIONS)) {
            PictureUploadActivity.startWithUniqueId(this, getIntent().getStringExtra("uniqueID"));
            // Finishing removes this page from the back stack, so leaving the upload page does not
            // return here.
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Must match the code 4 passed in onCreate; results for other codes are ignored.
        if (4 == requestCode) {
            boolean permissionsGranted = grantResults.length > 0;
            // An empty grantResults array skips the loop and counts as not granted.
            for (int grantResult : grantResults) {
                if (PackageManager.PERMISSION_GRANTED != grantResult) {
                    permissionsGranted = false;
                    break;
                }
            }
            if (permissionsGranted) {
                // 获取权限成功
                PictureUploadActivity.startWithUniqueId(this, getIntent().getStringExtra("uniqueID"));
                finish();
            } else {
                // 获取权限失败
                showDialog(this, getString(R.string.dialog_title), getString(R.string.tip_handsign_permisson), getString(R.string.button_cancel), getString(R.string.button_ok), new SimpleCallbackAdapter() {
                    @Override
                    public void onConfirm() {
                        // Sends the user to this app's settings page; this page is not finished
                        // and stays underneath.
                        ActivityUtils.openAppSettings(PermisionActivity.this.context);
                    }

                    // Does nothing, leaving the user on this page without forwarding.
                    @Override
                    public void onCancel() {
                    }
                });
            }
        }
    }
}
