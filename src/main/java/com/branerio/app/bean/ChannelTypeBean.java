/*
 * Data holder for one channel type: its code and display name, plus `isDefault`, an int flag that
 * is stored as given.
 */
package com.branerio.app.bean;

public class ChannelTypeBean {
    private String channelTypeCode;
    private String channelTypeName;
    private int isDefault;

    public String getChannelTypeCode() {
        return channelTypeCode;
    }

    public String getChannelTypeName() {
        return channelTypeName;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setChannelTypeCode(String channelTypeCode) {
        this.channelTypeCode = channelTypeCode;
    }

    public void setChannelTypeName(String channelTypeName) {
        this.channelTypeName = channelTypeName;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }
}
