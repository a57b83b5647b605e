/*
 * Holds one Base64 string; nothing here decodes or checks it, so null passes through.
 */
package com.branerio.sdk.facesign.model;

public class AppearanceInfo {
    private String fileBase64Data;

    public String getFileBase64Data() {
        return fileBase64Data;
    }

    public void setFileBase64Data(String fileBase64Data) {
        this.fileBase64Data = fileBase64Data;
    }
}
