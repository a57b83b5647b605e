package com.branerio.app.utils;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把相册返回的 Uri 解析成文件路径：file 直接取路径，content 先查 MediaStore，查不到则复制到缓存目录。
 */
public class UriPathHelper {

    public interface PathCallback {
        void onPath(String path);
    }

    public static void resolvePath(Activity activity, Uri uri, PathCallback callback) {
        if (uri == null) {
            return;
        }
        if ("file".equals(uri.getScheme())) {
            callback.onPath(uri.getPath());
            return;
        }
        String path = null;
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (path == null || !new File(path).exists()) {
            path = copyToCache(activity, uri);
        }
        if (path != null) {
            callback.onPath(path);
        }
    }

    private static String copyToCache(Activity activity, Uri uri) {
        File out = new File(activity.getCacheDir(), "picked_" + System.currentTimeMillis());
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
