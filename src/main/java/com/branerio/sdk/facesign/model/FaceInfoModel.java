/*
 * Holds a flag saying whether a standard photo is stored, plus that photo as Base64. The two are
 * set independently, so the flag is never checked against the string.
 */
package com.branerio.sdk.facesign.model;

public class FaceInfoModel {

    private boolean storedStandardImg;//是否存有标准照， false-无， true-有
    private String standardImgBase64;//标准base64图

    public String getStandardImgBase64() {
        return standardImgBase64;
    }

    public boolean isStoredStandardImg() {
        return storedStandardImg;
    }

    public void setStandardImgBase64(String standardImgBase64) {
        this.standardImgBase64 = standardImgBase64;
    }

    public void setStoredStandardImg(boolean storedStandardImg) {
        this.storedStandardImg = storedStandardImg;
    }
}
