package com.branerio.sdk.facesign.model;

/**
 * 渠道信息
 */
public class ChannelModel {
    private String channelName;
    private String gatewayUrl;
    private String appId;
    private String channelSecret;
    private int h5ModeEnabled;
    private String h5Url;
    private String type;

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getGatewayUrl() {
        return gatewayUrl;
    }

    public void setGatewayUrl(String gatewayUrl) {
        this.gatewayUrl = gatewayUrl;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getChannelSecret() {
        return channelSecret;
    }

    public void setChannelSecret(String channelSecret) {
        this.channelSecret = channelSecret;
    }

    public int getH5ModeEnabled() {
        return h5ModeEnabled;
    }

    public void setH5ModeEnabled(int h5ModeEnabled) {
        this.h5ModeEnabled = h5ModeEnabled;
    }

    public String getH5Url() {
        return h5Url;
    }

    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
