package com.branerio.pdf.util;

import android.content.Context;

import com.branerio.sdk.facesign.utils.LoadingDialogHelper;

/**
 * The PDF screens' loading dialog: the SDK's LoadingDialogHelper.
 */
public class LoadingDialog {

    private static final LoadingDialog instance = new LoadingDialog();

    public static LoadingDialog getInstance() {
        return instance;
    }

    public void show(Context context, CharSequence title, CharSequence message, boolean cancelable) {
        LoadingDialogHelper.getInstance().showProgress(context, title, message, true);
    }

    public void dismiss() {
        LoadingDialogHelper.getInstance().dismissLoading();
    }
}
