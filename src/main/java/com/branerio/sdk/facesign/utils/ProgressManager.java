package com.branerio.sdk.facesign.utils;

/**
 * 进度框，即 LoadingDialogHelper
 */
public class ProgressManager {

    private static final ProgressManager INSTANCE = new ProgressManager();

    public static ProgressManager getInstance() {
        return INSTANCE;
    }

    public void dismiss() {
        LoadingDialogHelper.getInstance().dismissLoading();
    }
}
