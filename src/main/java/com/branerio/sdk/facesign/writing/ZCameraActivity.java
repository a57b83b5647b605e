package com.branerio.sdk.facesign.writing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.branerio.sdk.facesign.utils.PathManager;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Photographs a handwritten signature with the system camera and opens the photo in the signature
 * editor; closes itself either way.
 */
public class ZCameraActivity extends Activity {

    private static final int REQUEST_CAPTURE = 1;

    public static void start3(Context context, String relBizNo) {
        context.startActivity(new Intent(context, ZCameraActivity.class).putExtra("relBizNo", relBizNo));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (capture.resolveActivity(getPackageManager()) == null) {
            finish();
            return;
        }
        startActivityForResult(capture, REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap photo = resultCode == RESULT_OK && data != null && data.getExtras() != null ? (Bitmap) data.getExtras().get("data") : null;
        if (photo != null) {
            File file = new File(PathManager.getInstance().getSubDir(this, "writing"), "photo_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
                SignaturePhotoEditActivity.start(this, file.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
