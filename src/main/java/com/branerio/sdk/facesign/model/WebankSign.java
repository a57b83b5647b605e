package com.branerio.sdk.facesign.model;

/**
 * 人脸核身签名参数（服务端返回）
 */
public class WebankSign {
    private String uuid;
    private String vdUuid;
    private String orderNo;
    private String name;
    private String idNo;
    private String appId;
    private String version;
    private String nonceStr;
    private String userId;
    private String sign;

    public String getUuid() {
        return uuid;
    }

    public String getVdUuid() {
        return vdUuid;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getName() {
        return name;
    }

    public String getIdNo() {
        return idNo;
    }

    public String getAppId() {
        return appId;
    }

    public String getVersion() {
        return version;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getUserId() {
        return userId;
    }

    public String getSign() {
        return sign;
    }
}
