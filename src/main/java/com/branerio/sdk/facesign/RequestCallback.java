package com.branerio.sdk.facesign;

import com.branerio.sdk.facesign.model.RequestCallBack;

import okhttp3.Call;

/**
 * RequestCallBack，异常按失败处理
 */
public abstract class RequestCallback extends RequestCallBack {

    @Override
    public void onError(int errorCode, Call call, Exception error) {
        onFail(errorCode, error == null ? null : error.getMessage());
    }
}
