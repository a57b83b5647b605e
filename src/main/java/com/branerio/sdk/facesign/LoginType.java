package com.branerio.sdk.facesign;

/**
 * 绑定方式：手机号或工号
 */
public enum LoginType {
    Phone,
    BizNum
}
