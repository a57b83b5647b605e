/*
 * Holds a description byte buffer and four version integers; setDescription copies the array into
 * a new one but skips null, keeping the old description, and setVersion assigns all four numbers.
 */
package com.drabetec.so.struct;

public class OFVersionParam {
    public byte[] strDescription = null;
    public int iVersion1;
    public int iVersion2;
    public int iVersion3;
    public int iVersion4;

    public void setDescription(byte[] value) {
        if (value == null) {
            return;
        }
        this.strDescription = new byte[value.length];
        System.arraycopy(value, 0, this.strDescription, 0, value.length);
    }

    public void setVersion(int version1, int version2, int version3, int version4) {
        this.iVersion1 = version1;
        this.iVersion2 = version2;
        this.iVersion3 = version3;
        this.iVersion4 = version4;
    }
}
