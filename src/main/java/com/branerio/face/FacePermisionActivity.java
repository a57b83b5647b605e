/*
 * A permission gate in front of the live face check. start() opens it. onCreate asks
 * PermissionHelper for the LIVING_PERMISSIONS with request code 3, and if that call returns true
 * it goes straight to CameraLivingActivity. Otherwise the answer arrives in
 * onRequestPermissionsResult, which either moves on to CameraLivingActivity or reports code 10003
 * through FaceSdkManager and closes.
 */
package com.branerio.face;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

public class FacePermisionActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    public static void start(Context activity){
        Intent i = new Intent(activity,FacePermisionActivity.class);
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.face_permision);
        // Calling finish() after starting the camera screen takes this activity off the back
        // stack, so pressing Back does not return to the empty permission page.
        if (PermissionHelper.requestActivityPermissions(this, 3, PermissionHelper.LIVING_PERMISSIONS)) {
            startActivity(new Intent(this, CameraLivingActivity.class));
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 3 matches the request code used in onCreate; results for any other code are ignored.
        if (3 == requestCode) {
            // Android delivers empty arrays when the request was interrupted. That case is treated
            // as a cancel, using 10003, the same value as RESULT_CANCEL.
            if (grantResults.length == 0) {
                FaceSdkManager.getInstance().notifyError(10003, "");
                finish();
                return;
            }
            for (int grantResult : grantResults) {
                // One denial is enough to show the dialog and stop. Both buttons finish the
                // activity and report the run as cancelled.
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("提示");
                    builder.setMessage("请开启相关权限");
                    builder.setCancelable(false);
                    builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FaceSdkManager.getInstance().notifyError(10003, "");
                            finish();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FaceSdkManager.getInstance().notifyError(10003, "");
                            finish();
                        }
                    });
                    builder.show();
                    return;
                }
            }

            // This is reached only when every entry in grantResults is PERMISSION_GRANTED.
            startActivity(new Intent(this, CameraLivingActivity.class));
            finish();
        }
    }
}
