package com.branerio.pdf.util;

import android.content.Context;

import com.branerio.pdf.callback.DialogCallback;
import com.branerio.sdk.facesign.u.SimpleCallbackAdapter;
import com.branerio.sdk.facesign.utils.DialogHelper;

/**
 * The PDF screens' dialogs: the SDK's DialogHelper.showTitledDialog (an empty left button gives one button).
 */
public class DialogManager {

    private static final DialogManager instance = new DialogManager();

    public static DialogManager getInstance() {
        return instance;
    }

    public void showDialog(Context context, String title, String msg, String leftBtn, String rightBtn, final DialogCallback callback) {
        DialogHelper.getInstance().showTitledDialog(context, title, msg, StringUtil.isEmpty(leftBtn) ? null : leftBtn, rightBtn, new SimpleCallbackAdapter() {
            @Override
            public void onConfirm() {
                if (callback != null) callback.onConfirm();
            }

            @Override
            public void onCancel() {
                if (callback != null) callback.onCancel();
            }
        });
    }
}
