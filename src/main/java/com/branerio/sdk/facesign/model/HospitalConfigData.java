package com.branerio.sdk.facesign.model;

/**
 * 医院站点配置
 */
public class HospitalConfigData {
    private String uuid;
    private String name;
    private String url;
    private String channelCode;
    private String channelSecret;

    @Override
    public String toString() {
        return "HospitalConfigData{uuid=" + uuid + ", name=" + name + ", url=" + url + ", channelCode=" + channelCode + "}";
    }

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public String getChannelSecret() {
        return channelSecret;
    }
}
