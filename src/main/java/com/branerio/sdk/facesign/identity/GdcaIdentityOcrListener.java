package com.branerio.sdk.facesign.identity;

import com.branerio.sdk.facesign.model.IdentityInfo;

/**
 * 功能描述： 身份证识别回调接口
 */
public interface GdcaIdentityOcrListener {

    /**
     * 身份证识别成功
     *
     * @param identityInfo 身份证相关内容
     */
    void onIdentityOcrSuccess(IdentityInfo identityInfo);

    /**
     * 身份证识别失败
     *
     * @param errorCode    错误码
     * @param errorMessage 错误信息
     */
    void onIdentityOcrError(int errorCode, String errorMessage);
}
