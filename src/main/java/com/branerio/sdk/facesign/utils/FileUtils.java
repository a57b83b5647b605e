package com.branerio.sdk.facesign.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件与目录操作
 */
public final class FileUtils {

    private FileUtils() {
    }

    public static File getFileByPath(String path) {
        return StringUtils.isEmpty(path) ? null : new File(path);
    }

    public static File toFile(String path) {
        return getFileByPath(path);
    }

    public static boolean isFileExists(String path) {
        File file = getFileByPath(path);
        return file != null && file.exists();
    }

    public static boolean deleteFile(String path) {
        File file = getFileByPath(path);
        return file != null && file.isFile() && file.delete();
    }

    public static boolean makeDirs(String dirPath) {
        File dir = getFileByPath(dirPath);
        return dir != null && (dir.isDirectory() || dir.mkdirs());
    }

    public static boolean ensureDir(String dirPath) {
        return makeDirs(dirPath);
    }

    /**
     * 在同一目录下改名
     */
    public static boolean rename(String path, String newName) {
        File file = getFileByPath(path);
        if (file == null || !file.exists() || StringUtils.isEmpty(newName)) {
            return false;
        }
        if (newName.equals(file.getName())) {
            return true;
        }
        File newFile = new File(file.getParent(), newName);
        return !newFile.exists() && file.renameTo(newFile);
    }

    public static boolean renameVideo(String path, String newName) {
        return rename(path, newName);
    }

    /**
     * 写入失败时返回 false
     */
    public static boolean writeBytes(File file, byte[] bytes, boolean append) {
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try {
            FileOutputStream out = new FileOutputStream(file, append);
            try {
                out.write(bytes);
                return true;
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
