/*
 * Gates the scanner behind the camera permission: it requests CAMERA, starts CaptureActivity for a
 * result once access is available, and on RESULT_OK passes QSManager.getResult() to finishQrcode
 * before finishing. Any other scan result passes null, which the listener hears as onCancel, and
 * finishes it.
 */
package com.branerio.sdk.qs.qrcode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.branerio.sdk.qs.QSManager;
import com.branerio.sdk.qs.R;
import com.branerio.sdk.qs.util.PermissionUtils;

public class PermisionActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Started without a result; the sound extra is forwarded to CaptureActivity.
     */
    public static void start(Context context,int soundRes) {
        context.startActivity(new Intent(context, PermisionActivity.class).putExtra("sound", soundRes));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CaptureActivity.REQUEST_SCAN) {
            if (resultCode == RESULT_OK) {
                QSManager.getInstance().finishQrcode(QSManager.getResult());
                finish();
            }else {
                QSManager.getInstance().finishQrcode(null);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permision);
        // true means the camera is usable now; false means the system dialog is showing, with the
        // flow continuing in onRequestPermissionsResult, or, before M, a settings prompt was shown
        // and no scan starts.
        if (PermissionUtils.requestPermissions(PermisionActivity.this, PermissionUtils.REQUEST_CAMERA, PermissionUtils.CAMERA_PERMISSIONS)) {
            CaptureActivity.start(PermisionActivity.this,getIntent().getIntExtra("sound",0));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PermissionUtils.REQUEST_CAMERA == requestCode) {
            boolean isFail = grantResults.length == 0;
            // 0 is PackageManager.PERMISSION_GRANTED; any other value fails, and an empty
            // grantResults array (an interrupted request) fails too.
            for (int gr : grantResults) {
                if (gr != 0) {
                    isFail = true;
                    break;
                }
            }
            if (isFail) {
                // A denial shows the camera error dialog; both its button and cancellation go to
                // ErrorDialogListener.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage(getString(R.string.msg_camera_framework_bug));
                builder.setPositiveButton(R.string.button_ok, new ErrorDialogListener(this));
                builder.setOnCancelListener(new ErrorDialogListener(this));
                builder.show();
            } else {
                CaptureActivity.start(PermisionActivity.this,getIntent().getIntExtra("sound",0));
            }
        }
    }
}
