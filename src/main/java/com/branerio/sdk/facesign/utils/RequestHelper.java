package com.branerio.sdk.facesign.utils;

/**
 * 请求结束后复位加载框：关闭并重新允许显示
 */
public class RequestHelper {

    private static final RequestHelper INSTANCE = new RequestHelper();

    public static RequestHelper getInstance() {
        return INSTANCE;
    }

    public void reset() {
        LoadingDialogHelper.getInstance().dismissLoading();
        LoadingDialogHelper.getInstance().setEnabled(true);
    }
}
