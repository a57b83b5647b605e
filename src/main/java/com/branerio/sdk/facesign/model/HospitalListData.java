package com.branerio.sdk.facesign.model;

/**
 * 医院列表项
 */
public class HospitalListData {
    private String uuid;
    private String name;

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }
}
