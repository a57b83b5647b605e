package com.branerio.sdk.facesign.model;

/**
 * 协议
 */
public class Protocol {
    private long id;
    private String contentUrl;

    public long getId() {
        return id;
    }

    public String getContentUrl() {
        return contentUrl;
    }
}
