/*
 * Handles the timeout dialog built by CheckResultCallback. Confirming resends checkPerson with the
 * owner's stored arguments when the HTTP layer allowed a retry. Cancelling does nothing.
 */
package com.branerio.sdk.facesign.easywebank;

class RetryListener extends com.branerio.sdk.facesign.u.SimpleCallbackAdapter {
    final CheckResultCallback owner;
    final boolean needRetry;

    RetryListener(CheckResultCallback owner, boolean needRetry) {
        this.owner = owner;
        this.needRetry = needRetry;
    }

    @Override
    public void onConfirm() {
        if (needRetry) {
            owner.manager.checkPerson(owner.mContext, owner.sign, owner.orderNo, owner.procType, owner.resutlType, owner.errorMessage, owner.base64Str, owner.videoPath);
        }
    }

    @Override
    public void onCancel() {

    }
}
