package com.branerio.app.empower;

import java.io.Serializable;

/**
 * 人员的一个工号
 */
public class CustNumDTOs implements Serializable {
    private String bizNum;

    public String getBizNum() {
        return bizNum;
    }
}
