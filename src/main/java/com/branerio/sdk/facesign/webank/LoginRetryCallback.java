/*
 * Handles the buttons of the timeout dialog shown by LoginSignCallback. When needRetry is true,
 * confirming sends the login-sign request again with the arguments saved in the parent; cancel
 * does nothing.
 */
package com.branerio.sdk.facesign.webank;

import com.branerio.sdk.facesign.u.SimpleCallbackAdapter;

class LoginRetryCallback extends SimpleCallbackAdapter {
    private final LoginSignCallback parent;
    private final boolean needRetry;

    LoginRetryCallback(LoginSignCallback parent, boolean needRetry) {
        this.parent = parent;
        this.needRetry = needRetry;
    }

    @Override
    public void onConfirm() {
        if (needRetry) {
            parent.manager.requestLoginSign(parent.context, parent.mode, parent.name, parent.id, parent.checkType);
        }
    }

    @Override
    public void onCancel() {
    }
}
