/*
 * Listens to the back-side timeout dialog: confirming resends the stored base64 photo through
 * uploadBackImage, but only when the timeout allowed a retry; cancelling does nothing.
 */
package com.branerio.sdk.facesign.certification;

import com.branerio.sdk.facesign.u.SimpleCallbackAdapter;

class BackOcrRetryListener extends SimpleCallbackAdapter {

    final BackOcrCallback callback;
    final boolean needRetry;

    BackOcrRetryListener(BackOcrCallback callback, boolean needRetry) {
        this.callback = callback;
        this.needRetry = needRetry;
    }

    @Override
    public void onConfirm() {
        if (needRetry) {
            callback.outer.uploadBackImage(callback.photoBase64);
        }
    }

    @Override
    public void onCancel() {
    }

}
