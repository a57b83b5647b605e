package com.branerio.sdk.facesign.photo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.branerio.sdk.facesign.utils.PathManager;
import com.branerio.sdk.facesign.writing.SignaturePhotoEditActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Picks a picture of a handwritten signature from the gallery and opens it in the signature
 * editor; closes itself either way.
 */
public class PhotoSelectActivity extends Activity {

    private static final int REQUEST_PICK = 1;
    public static final int REQUEST_CODE = 10001;

    public static void start(Activity activity, String relBizNo, int maxCount) {
        activity.startActivityForResult(new Intent(activity, PhotoSelectActivity.class)
                .putExtra("relBizNo", relBizNo).putExtra("maxCount", maxCount), REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        startActivityForResult(Intent.createChooser(pick, null), REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = resultCode == RESULT_OK && data != null ? data.getData() : null;
        if (uri != null) {
            File file = new File(PathManager.getInstance().getSubDir(this, "writing"), "photo_" + System.currentTimeMillis() + ".jpg");
            try (InputStream in = getContentResolver().openInputStream(uri); FileOutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
                SignaturePhotoEditActivity.start(this, file.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
