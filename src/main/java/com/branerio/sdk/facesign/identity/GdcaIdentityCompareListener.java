package com.branerio.sdk.facesign.identity;

/**
 * 功能描述： 身份证比对回调接口
 */
public interface GdcaIdentityCompareListener {

    /**
     * 身份证比对成功
     *
     * @param verifyResult 比对结果
     */
    void onIdentityCompareSuccess(String verifyResult);

    /**
     * 身份证比对失败
     *
     * @param errorCode    错误码
     * @param errorMessage 错误信息
     */
    void onIdentityCompareError(int errorCode, String errorMessage);
}
