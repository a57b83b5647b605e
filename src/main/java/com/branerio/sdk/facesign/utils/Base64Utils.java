package com.branerio.sdk.facesign.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件、图片与 Base64 之间的转换
 */
public final class Base64Utils {

    private Base64Utils() {
    }

    /**
     * 读取失败时返回 null
     */
    public static String encodeFile(File file) {
        try {
            InputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String encodeFileToBase64(File file) {
        return encodeFile(file);
    }

    public static String fileToBase64(File file) {
        return encodeFile(file);
    }

    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        return Base64.encodeToString(bitmapToBytes(bitmap), Base64.NO_WRAP);
    }

    /**
     * 写出图片字节（已编码，quality 不再使用），失败时返回 false
     */
    public static boolean saveToFile(byte[] data, String path, int quality) {
        try {
            return FileUtils.writeBytes(new File(path), data, false);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
