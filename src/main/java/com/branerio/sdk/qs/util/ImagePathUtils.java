package com.branerio.sdk.qs.util;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * The file path of a picked picture: a file Uri's path, the media store's path, or else a copy in
 * the cache; null when none can be had.
 */
public class ImagePathUtils {

    public interface PathCallback {
        void onPathResult(String path);
    }

    public static void getImagePath(Activity activity, Uri uri, PathCallback callback) {
        String path = null;
        if (uri != null && "file".equals(uri.getScheme())) {
            path = uri.getPath();
        } else if (uri != null) {
            try (Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) path = cursor.getString(0);
            } catch (Exception ignored) {
            }
            if (path == null || !new File(path).exists()) {
                File copy = new File(activity.getCacheDir(), "qr_" + System.currentTimeMillis());
                try (InputStream in = activity.getContentResolver().openInputStream(uri); FileOutputStream out = new FileOutputStream(copy)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
                    path = copy.getAbsolutePath();
                } catch (Exception e) {
                    path = null;
                }
            }
        }
        callback.onPathResult(path);
    }
}
