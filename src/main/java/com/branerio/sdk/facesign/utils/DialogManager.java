package com.branerio.sdk.facesign.utils;

import android.content.Context;

import com.branerio.sdk.facesign.callback.DialogCallback;
import com.branerio.sdk.facesign.u.SimpleCallbackAdapter;

/**
 * 以 DialogCallback 回调的对话框，由 DialogHelper 显示
 */
public class DialogManager {

    private static volatile DialogManager instance;

    public static DialogManager getInstance() {
        if (instance == null) {
            synchronized (DialogManager.class) {
                if (instance == null) {
                    instance = new DialogManager();
                }
            }
        }
        return instance;
    }

    public void showConfirmDialog(Context context, String message, String cancelText, String okText, DialogCallback callback) {
        DialogHelper.getInstance().showConfirmDialog(context, message, cancelText, okText, adapt(callback));
    }

    public void show(Context context, String message, String cancelText, String okText, DialogCallback callback) {
        showConfirmDialog(context, message, cancelText, okText, callback);
    }

    public void showTwoButtonDialog(Context context, String message, String cancelText, String okText, DialogCallback callback) {
        showConfirmDialog(context, message, cancelText, okText, callback);
    }

    public void showSingleButtonDialog(Context context, String message, String okText, DialogCallback callback) {
        DialogHelper.getInstance().showAlertDialog(context, message, okText, adapt(callback));
    }

    /**
     * DialogCallback 转为 DialogHelper 的 SimpleCallbackAdapter；null 仍为 null
     */
    public static SimpleCallbackAdapter adapt(final DialogCallback callback) {
        return callback == null ? null : new SimpleCallbackAdapter() {
            @Override
            public void onConfirm() {
                callback.ok();
            }

            @Override
            public void onCancel() {
                callback.cancel();
            }

            @Override
            public void onDismiss2() {
                callback.dismiss();
            }
        };
    }
}
