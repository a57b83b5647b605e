/*
 * Handles the face SDK's final verification result by branching on verifyResultCode. It uses the
 * handler, context, order number, vdUuid and WebankSign held by its VivoLoginListener.
 */
package com.branerio.sdk.facesign.vivo;

import android.os.Bundle;

import com.webank.wbcloudfaceverify2.tools.WbCloudFaceVerifySdk;

class VivoSecureListener implements WbCloudFaceVerifySdk.FaceVerifyResultForSecureListener {

    final VivoLoginListener loginListener;

    VivoSecureListener(final VivoLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    @Override
    public void onFinish(int verifyResultCode, boolean isNeedShowSuccess, String sdkVerifyResultCode, String reason, String sign, Bundle data) {
        // A null reason becomes an empty string, so the error callbacks never receive null text
        // from here.
        if (reason == null) {
            reason = "";
        }
        if (verifyResultCode == 0) {
            this.loginListener.signHandler.checkSign(this.loginListener.context, sign, this.loginListener.orderNo, this.loginListener.vdUuid, this.loginListener.webankSign.getUuid());
        } else if (verifyResultCode == 10000) {
            this.loginListener.signHandler.notifyError(verifyResultCode,reason);

        } else {
            // Any code other than 0 and 10000 also asks the server to cancel by WebankSign uuid
            // before reporting the error; 10000 reports the error without cancelling.
            this.loginListener.signHandler.cancelSign(this.loginListener.context, this.loginListener.webankSign.getUuid());
            this.loginListener.signHandler.notifyError(verifyResultCode,reason);
        }
    }
}
