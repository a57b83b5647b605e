/*
 * Derives a rectangle from an image size: left and right are 0.58 and 0.76 of the width, while top
 * and bottom sit at half the height minus 0.12 and plus 0.09 of the width, e.g. 1000x2000 gives
 * 580, 760, 880, 1090.
 */
package com.drabetec.bean;

public class CheckOfRect {
    float iPheight;
    float iPwidth;
    float idBottom;
    float idRight;
    float idTop;
    float idleft;

    public CheckOfRect(float iPwidth, float iPheight) {
        this.iPwidth = iPwidth;
        this.iPheight = iPheight;
    }

    public float getIdBottom() {
        return (this.iPheight * 0.5f) + (this.iPwidth * 0.09f);
    }

    public float getIdRight() {
        return this.iPwidth * 0.76f;
    }

    public float getIdTop() {
        return (this.iPheight * 0.5f) - (this.iPwidth * 0.12f);
    }

    public float getIdleft() {
        return this.iPwidth * 0.58f;
    }
}
