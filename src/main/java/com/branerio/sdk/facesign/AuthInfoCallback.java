package com.branerio.sdk.facesign;

import com.branerio.sdk.facesign.model.AuthInfo;

public interface AuthInfoCallback {
    void onResult(boolean isAuth, AuthInfo info);

    void onError(int errorCode, String message);
}
