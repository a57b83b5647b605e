package com.branerio.sdk.facesign.utils;

import android.content.Context;

/**
 * 登录失效时清除本地登录与会话数据
 */
public final class LoginUtils {

    private LoginUtils() {
    }

    public static void clear() {
        Context context = AppContext.getInstance();
        CertTimeUtils.clearLoginData(context);
        CertTimeUtils.clearSessionData(context);
    }
}
