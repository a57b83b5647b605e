/*
 * Typed-result callbacks: onSuccess gets a T, onFail gets a code and message, and onError gets the
 * OkHttp Call and exception.
 */
package com.branerio.sdk.facesign.model;

import okhttp3.Call;

public interface RequestH5Listener<T> {

    void onSuccess(T result);

    void onFail(int errorCode, String errorMsg);

    void onError(int errorCode, Call call, Exception error);

}
