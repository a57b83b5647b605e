package com.branerio.sdk.facesign.model;

/**
 * 扫码登录领取的任务信息
 */
public class CaloginClaimInfo {
    private String id;
    private String bizNums;
    private String identifyLoginUuid;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBizNums() {
        return bizNums;
    }

    public void setBizNums(String bizNums) {
        this.bizNums = bizNums;
    }

    public String getIdentifyLoginUuid() {
        return identifyLoginUuid;
    }

    public void setIdentifyLoginUuid(String identifyLoginUuid) {
        this.identifyLoginUuid = identifyLoginUuid;
    }
}
