package com.branerio.sdk.facesign;

public interface SignImageCallback {
    void onSuccess(String signBase64);

    void onError(int errorCode, String message);
}
