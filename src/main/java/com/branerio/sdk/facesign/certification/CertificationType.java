/*
 * Lists the single, combined and alternative real-name authentication methods.
 */
package com.branerio.sdk.facesign.certification;

/**
 * 认证方法枚举，定义了各种单一或组合的实名认证方式
 */

public enum CertificationType {
    //仅OCR方式
    Ocr,
    //faceplus方式
    Faceplus,
    //webank方式
    Webank,
    OcrAndFaceplus,
    OcrAndWebank,
    OcrOrFaceplus,
    OcrOrWebank;
}
