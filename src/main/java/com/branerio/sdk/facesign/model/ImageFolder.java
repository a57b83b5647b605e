package com.branerio.sdk.facesign.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Folder of picked images; all fields are public and mutable.
 */
public class ImageFolder implements Serializable {
    public String name; //当前文件夹的名字
    public String path; //当前文件夹的路径
    public ImageItem cover; //当前文件夹需要显示的缩略图
    public ArrayList<ImageItem> images; //当前文件夹下所有图片的集合

    /**
     * Two folders are equal when both path and name match, ignoring case. A non-folder argument
     * falls back to identity comparison. hashCode ignores case in the same way, and a null path
     * or name throws in equals.
     */
    @Override
    public boolean equals(Object o) {
        try {
            ImageFolder other = (ImageFolder) o;
            return path.equalsIgnoreCase(other.path) && name.equalsIgnoreCase(other.name);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return 31 * foldCaseHash(path) + foldCaseHash(name);
    }

    private static int foldCaseHash(String s) {
        if (s == null) return 0;
        int h = 0;
        for (int i = 0; i < s.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
        }
        return h;
    }
}
