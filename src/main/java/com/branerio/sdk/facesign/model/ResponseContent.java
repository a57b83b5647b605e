package com.branerio.sdk.facesign.model;

/**
 * 服务端应答：code 为 0 表示成功，content 为 data 或 content 字段的 JSON 文本
 */
public class ResponseContent {
    private int code;
    private String content;
    private String message;

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
