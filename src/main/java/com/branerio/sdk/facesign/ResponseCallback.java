package com.branerio.sdk.facesign;

import com.branerio.sdk.facesign.model.RequestCallBack;

import okhttp3.Call;

/**
 * 请求回调：失败与异常都汇总到 onError(int, String)
 */
public abstract class ResponseCallback<T> extends RequestCallBack {

    public void onError(int errorCode, String message) {
    }

    @Override
    public void onFail(int errorCode, String errorMsg) {
        onError(errorCode, errorMsg);
    }

    @Override
    public void onError(int errorCode, Call call, Exception error) {
        onError(errorCode, error == null ? null : error.getMessage());
    }
}
