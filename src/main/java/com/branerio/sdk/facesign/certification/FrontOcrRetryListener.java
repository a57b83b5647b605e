/*
 * Listens to the front-side timeout dialog: confirming resends the stored base64 photo through
 * uploadFrontImage only when the timeout allowed a retry; cancelling does nothing.
 */
package com.branerio.sdk.facesign.certification;

import com.branerio.sdk.facesign.u.SimpleCallbackAdapter;

class FrontOcrRetryListener extends SimpleCallbackAdapter {

    final FrontOcrCallback callback;
    final boolean needRetry;

    FrontOcrRetryListener(FrontOcrCallback callback, boolean needRetry) {
        this.callback = callback;
        this.needRetry = needRetry;
    }

    @Override
    public void onConfirm() {
        if (needRetry) {
            callback.outer.uploadFrontImage(callback.photoBase64);
        }
    }

    @Override
    public void onCancel() {
    }

}
