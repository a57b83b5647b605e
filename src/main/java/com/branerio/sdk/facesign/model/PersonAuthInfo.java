package com.branerio.sdk.facesign.model;

import java.io.Serializable;

/**
 * 实名认证人员信息
 */
public class PersonAuthInfo implements Serializable {
    private String personName;
    private String idNo;

    public String getPersonName() {
        return personName;
    }

    public String getIdNo() {
        return idNo;
    }
}
