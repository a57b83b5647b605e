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
     * falls back to identity comparison. There is no matching hashCode override, and a null path
     * or name throws.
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
}
