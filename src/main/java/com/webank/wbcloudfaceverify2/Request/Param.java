package com.webank.wbcloudfaceverify2.Request;

import com.webank.normal.net.BaseParam;

/**
 * The values shared by every request of one verification: set once by WbCloudFaceVerifySdk at
 * init and after login, read by each request parameter when it is built.
 */
public class Param extends BaseParam {
    private static String appId;
    private static String version;
    private static String clinetIp;
    private static String orderNo;
    private static String name;
    private static String idType;
    private static String idNo;
    private static String deviceInfo;
    private static String csrfToken;
    private static String bizeSeqNo;

    public static String getAppId() {
        return appId;
    }

    public static void setAppId(String appId) {
        Param.appId = appId;
    }

    public static String getVersion() {
        return version;
    }

    public static void setVersion(String version) {
        Param.version = version;
    }

    public static String getClinetIp() {
        return clinetIp;
    }

    public static void setClinetIp(String clinetIp) {
        Param.clinetIp = clinetIp;
    }

    public static String getOrderNo() {
        return orderNo;
    }

    public static void setOrderNo(String orderNo) {
        Param.orderNo = orderNo;
    }

    public static String getName() {
        return name;
    }

    public static void setName(String name) {
        Param.name = name;
    }

    public static String getIdType() {
        return idType;
    }

    public static void setIdType(String idType) {
        Param.idType = idType;
    }

    public static String getIdNo() {
        return idNo;
    }

    public static void setIdNo(String idNo) {
        Param.idNo = idNo;
    }

    public static String getDeviceInfo() {
        return deviceInfo;
    }

    public static void setDeviceInfo(String deviceInfo) {
        Param.deviceInfo = deviceInfo;
    }

    public static String getCsrfToken() {
        return csrfToken;
    }

    public static void setCsrfToken(String csrfToken) {
        Param.csrfToken = csrfToken;
    }

    public static String getBizeSeqNo() {
        return bizeSeqNo;
    }

    public static void setBizeSeqNo(String bizeSeqNo) {
        Param.bizeSeqNo = bizeSeqNo;
    }

    /**
     * The device string with extra "key=value;" items appended, e.g. ";liveImage=1;".
     */
    public static String updateDeviceInfo(String extInfo) {
        return deviceInfo + extInfo;
    }
}
