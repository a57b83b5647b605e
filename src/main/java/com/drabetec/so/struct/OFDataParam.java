/*
 * Holds one byte buffer; set copies the given array into a new one and ignores null.
 */
package com.drabetec.so.struct;

public class OFDataParam {
    public byte[] DataBuf = null;

    public void set(byte[] value) {
        if (value == null) {
            return;
        }
        this.DataBuf = new byte[value.length];
        System.arraycopy(value, 0, this.DataBuf, 0, value.length);
    }
}
