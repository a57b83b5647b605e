package com.branerio.sdk.facesign;

import android.util.Log;

import com.branerio.sdk.facesign.model.RequestCallBack;

import okhttp3.Call;

/**
 * 只需处理成功结果的回调
 */
public abstract class SuccessCallback extends RequestCallBack {

    @Override
    public void onFail(int errorCode, String errorMsg) {
        Log.w("SuccessCallback", "onFail " + errorCode + " " + errorMsg);
    }

    @Override
    public void onError(int errorCode, Call call, Exception error) {
        onFail(errorCode, error == null ? null : error.getMessage());
    }
}
