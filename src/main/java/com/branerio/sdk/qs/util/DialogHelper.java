package com.branerio.sdk.qs.util;

import android.content.Context;

import com.branerio.sdk.facesign.u.SimpleCallbackAdapter;
import com.branerio.sdk.qs.callback.DialogListener;

/**
 * The scanner's dialogs: the SDK's DialogHelper (showDefaultDialog on the top activity, showTitledDialog).
 */
public class DialogHelper {

    private static final DialogHelper instance = new DialogHelper();

    public static DialogHelper getInstance() {
        return instance;
    }

    public static void showDialogOnActivity(String title, String message, String cancel, String ok, DialogListener listener) {
        com.branerio.sdk.facesign.utils.DialogHelper.showDefaultDialog(title, message, cancel, ok, adapt(listener));
    }

    public void showCommonDialog(Context context, String title, String message, String negative, String positive, DialogListener listener) {
        com.branerio.sdk.facesign.utils.DialogHelper.getInstance().showTitledDialog(context, title, message, negative, positive, adapt(listener));
    }

    private static SimpleCallbackAdapter adapt(final DialogListener listener) {
        return new SimpleCallbackAdapter() {
            @Override
            public void onConfirm() {
                if (listener != null) listener.onConfirm();
            }

            @Override
            public void onCancel() {
                if (listener != null) listener.onCancel();
            }
        };
    }
}
