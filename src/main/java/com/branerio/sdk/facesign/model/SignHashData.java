package com.branerio.sdk.facesign.model;

/**
 * 签名值：id、签名值（Base64）与签名原文摘要
 */
public class SignHashData {
    private String id;
    private String signature;
    private String summary;

    public SignHashData(String id, String signature, String summary) {
        this.id = id;
        this.signature = signature;
        this.summary = summary;
    }

    public SignHashData(int id, String signature) {
        this.id = String.valueOf(id);
        this.signature = signature;
    }

    public String getSignature() {
        return signature;
    }

    public String getSummary() {
        return summary;
    }
}
