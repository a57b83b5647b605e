/*
 * Handles the vivo check-sign timeout dialog. When needRetry is true, confirming calls checkSign
 * again with every argument saved in VivoCheckSignCallback, so the same sign, status and message
 * are posted again; cancel does nothing.
 */
package com.branerio.sdk.facesign.webank;

import com.branerio.sdk.facesign.u.SimpleCallbackAdapter;

class VivoCheckRetryCallback extends SimpleCallbackAdapter {
    private final VivoCheckSignCallback parent;
    private final boolean needRetry;

    VivoCheckRetryCallback(VivoCheckSignCallback parent, boolean needRetry) {
        this.parent = parent;
        this.needRetry = needRetry;
    }

    @Override
    public void onConfirm() {
        if (needRetry) {
            parent.manager.checkSign(parent.context, parent.sign, parent.orderNo,
                    parent.vdUuid, parent.uuid, parent.checkType, parent.resultType, parent.errorMessage);
        }
    }

    @Override
    public void onCancel() {
    }
}
