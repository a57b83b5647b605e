package com.branerio.sdk.qs.callback;

public interface DialogListener {

    void onConfirm();

    void onCancel();
}
