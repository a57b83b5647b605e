/*
 * Builds directory paths and makes sure each directory exists. The static helpers create missing
 * directories. The singleton's methods build paths either under external storage plus the app_name
 * string, or under the app's external files directory. Path segments are joined with
 * File.separator, and each method creates the final directory before returning its absolute path.
 */
package com.branerio.face;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileDirUtils {

    private static volatile FileDirUtils instance;
    public final static boolean DEBUG_MODE = false;
    public static final String VIDEO_DIR = "video";
    public static final String HAND_SIGN_DIR = "handsign";

    /**
     * mkdirs also creates any missing parent directories.
     */
    public static void ensureDir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static void ensureDirPath(String path) {
        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }
    }


    public static FileDirUtils getInstance() {
        if (instance == null) {
            synchronized (FileDirUtils.class) {
                if (instance == null) {
                    instance = new FileDirUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Joins the segments with separators, then drops the trailing one. For example, {"video","a"}
     * becomes "video/a", and an empty array becomes "", which makes new File(root, "") resolve to
     * root itself.
     */
    private String joinPath(String segments[]) {
        StringBuilder buffer = new StringBuilder();
        for (String v : segments) {
            buffer.append(v);
            buffer.append(File.separator);
        }
        if (buffer.length() > 0) {
            buffer.setLength(buffer.length() - 1);
        }
        return buffer.toString();
    }

    /**
     * 返回下载缓存目录下的子目录路径
     */
    public static String getDownloadCacheDir(String module) {
        // module names a child of the system download cache directory, created the first time it
        // is requested.
        File dir = new File(Environment.getDownloadCacheDirectory(), module);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * A null subDirName returns and creates the root <external storage>/<app_name>. Otherwise a
     * single child directory is created under that root.
     */
    public String getAppDir(Context mContext, String subDirName) {
        StringBuilder buffer = new StringBuilder();
        buffer.append(Environment.getExternalStorageDirectory().getAbsolutePath());
        buffer.append(File.separator);
        buffer.append(mContext.getString(R.string.app_name));
        String path = buffer.toString();
        if (subDirName == null) {
            ensureDirPath(path);
            return path;
        } else {
            File dir = new File(path, subDirName);
            ensureDir(dir);
            return dir.getAbsolutePath();
        }
    }

    /**
     * Works like getAppDir but takes a nested path. For example, {"handsign","2"} gives
     * <root>/handsign/2, with every level created.
     */
    public String getAppDirByPath(Context mContext, String path[]) {
        StringBuilder buffer = new StringBuilder();
        buffer.append(Environment.getExternalStorageDirectory().getAbsolutePath());
        buffer.append(File.separator);
        buffer.append(mContext.getString(R.string.app_name));
        String root_path = buffer.toString();
        if (path == null) {
            ensureDirPath(root_path);
            return root_path;
        }
        String sub_path = joinPath(path);
        File file_dir = new File(root_path, sub_path);
        ensureDir(file_dir);
        return file_dir.getAbsolutePath();
    }

    public String getExternalFilesRoot(Context mContext) {
        return mContext.getExternalFilesDir(null).getAbsolutePath();
    }

    public String getExternalFilesDir(Context mContext, String path) {
        File file = mContext.getExternalFilesDir(path);
        ensureDir(file);
        return file.getAbsolutePath();
    }

    /**
     * A null path falls back to the external files root. Otherwise the joined segments are created
     * beneath that root.
     */
    public String getExternalFilesPath(Context mContext, String path[]) {
        if (path == null) {
            return getExternalFilesRoot(mContext);
        } else {
            String root = this.joinPath(path);
            File file = new File(mContext.getExternalFilesDir(null), root);
            ensureDir(file);
            return file.getAbsolutePath();
        }
    }

    public String getSdkDirName() {
        return "gdcasdk";
    }
}
