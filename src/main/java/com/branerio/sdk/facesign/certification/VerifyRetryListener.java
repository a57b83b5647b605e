/*
 * Handles the answer to the timeout dialog. On confirm it resends the stored name and ID through
 * the owner's submitVerification, but only when the timeout allowed a retry. When it did not, and
 * on cancel, nothing happens, and the loading indicator is not shown again for the retry.
 */
package com.branerio.sdk.facesign.certification;

import com.branerio.sdk.facesign.u.SimpleCallbackAdapter;

class VerifyRetryListener extends SimpleCallbackAdapter {

    final boolean needRetry;

    final VerifyRequestCallback verifyRequestCallback;

    VerifyRetryListener(final VerifyRequestCallback verifyRequestCallback, final boolean needRetry) {
        super();
        this.verifyRequestCallback = verifyRequestCallback; this.needRetry =needRetry;
    }

    @Override
    public void onConfirm() {
        if (this.needRetry) {
            this.verifyRequestCallback.owner.submitVerification(
                    this.verifyRequestCallback.name,
                    this.verifyRequestCallback.id
            );
        }
    }

    @Override
    public void onCancel() {
    }
}
