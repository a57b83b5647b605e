/*
 * Holds an image byte buffer and its dimensions; set stores a new copy of the given array and
 * ignores null, leaving the previous buffer.
 */
package com.drabetec.so.struct;

/**
 * 图片数据结构
 */
public class NV21PhotoBufParam {
    public byte[] FeatureBuf = null;
    public int iHeight;
    public int iWidth;

    public void set(byte[] value) {
        if (value == null) {
            return;
        }
        this.FeatureBuf = new byte[value.length];
        System.arraycopy(value, 0, this.FeatureBuf, 0, value.length);
    }

    public void setSize(int width, int height) {
        this.iWidth = width;
        this.iHeight = height;
    }
}
