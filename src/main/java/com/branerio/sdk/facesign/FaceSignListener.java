package com.branerio.sdk.facesign;

public interface FaceSignListener {
    void onStateChanged(boolean isAuth);

    void onResultError(int errorCode, String errorMsg);

    void onEvent(int state, Object... datas);
}
