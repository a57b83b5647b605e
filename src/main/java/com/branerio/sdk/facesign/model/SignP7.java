/*
 * Two-string holder whose setters store and getters return each value unchanged; both stay null
 * until set.
 */
package com.branerio.sdk.facesign.model;

//p7内容 签名号
public class SignP7 {
    private String p7;

    private String signNo;

    public String getP7() {
        return p7;
    }

    public String getSignNo() {
        return signNo;
    }

    public void setP7(String p7) {
        this.p7 = p7;
    }

    public void setSignNo(String signNo) {
        this.signNo = signNo;
    }
}
