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

    public String getBizNums() {
        return bizNums;
    }

    public String getIdentifyLoginUuid() {
        return identifyLoginUuid;
    }
}
