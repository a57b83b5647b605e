/*
 * Untyped sibling of RequestH5Listener: onSuccess receives a ResponseContent and is declared to
 * throw JSONException, so callers must catch or declare it.
 */
package com.branerio.sdk.facesign.model;

import okhttp3.Call;

import org.json.JSONException;

public interface RequestListener {
    void onSuccess(ResponseContent result) throws JSONException;

    void onFail(int errorCode, String errorMsg);

    void onError(int errorCode, Call call, Exception error);

}
