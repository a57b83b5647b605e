/*
 * Selects between the two signature formats, normal and p7.
 */
package com.branerio.sdk.facesign.w;

public enum SignFormat {
    /**
     * 常规格式签名
     */
    normal,
    /**
     * p7格式签名
     */
    p7,
}
