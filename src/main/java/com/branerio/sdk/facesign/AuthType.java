package com.branerio.sdk.facesign;

/**
 * 错误日志的业务类型
 */
public enum AuthType {
    PIN("pin"),
    AUTH("auth"),
    CERT("cert");

    private final String typeCode;

    AuthType(String typeCode) {
        this.typeCode = typeCode;
    }

    @Override
    public String toString() {
        return typeCode;
    }
}
