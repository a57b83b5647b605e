package com.branerio.sdk.facesign;

public interface ResultCallback<T> {
    void onSuccess(T result);

    void onError(int errorCode, String message);
}
