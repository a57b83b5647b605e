package com.drabetec.so.struct;

/**
 * Face rectangle filled in by InvokeSoLib.getFacePosSyc, in pixels of the grey image.
 */
public class OFRect {
    public int iLeft;
    public int iTop;
    public int iRight;
    public int iBottom;
}
