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

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public String getChannelSecret() {
        return channelSecret;
    }

    public void setChannelSecret(String channelSecret) {
        this.channelSecret = channelSecret;
    }
}
