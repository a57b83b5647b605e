/*
 * Receives the scan outcome from the SDK's secure activity and turns result code i into the next
 * step, using the login context held by its parent FaceLoginListener. Code 0 posts a passed check
 * and 10000 only hides loading. Codes 20000, 21000 and 22000 end the flow through notifyResult,
 * and the vivo type also sends a cancel. Any other code posts a failed check with status 0.
 */
package com.branerio.sdk.facesign.webank;

import android.os.Bundle;

import com.webank.wbcloudfaceverify2.tools.WbCloudFaceVerifySdk;

class SecureResultListener implements WbCloudFaceVerifySdk.FaceVerifyResultForSecureListener {
    FaceLoginListener parent;

    SecureResultListener(FaceLoginListener parent) {
        this.parent = parent;
    }

    @Override
    public void onFinish(int i, boolean nextShowGuide, String code, String reason, String sign, Bundle bundle) {
        // falls back to the code as text, e.g. reason null and i 30000 give "30000".
        String message = reason != null ? reason : i + "";
        if (i == 0) {
            // the face scan passed: report it with check status 1
            parent.manager.checkSign(parent.context, sign, parent.orderNo, parent.webankSign.getVdUuid(), parent.webankSign.getUuid(), parent.checkType, 1, "刷脸成功");
        } else if (i == 10000) {
            parent.manager.dismissLoading();
        } else {
            // these codes end the flow without a sign check
            if (i == 20000 || i == 21000 || i == 22000) {
                if (parent.checkType.equals(FaceVerifyManager.CHECK_TYPE_VIVO)) {
                    parent.manager.cancelVivoSign(parent.context, parent.webankSign.getUuid(), i, message);
                } else {
                    parent.manager.notifyResult(i, message);
                }
            } else {
                parent.manager.checkSign(parent.context, null, parent.orderNo, parent.webankSign.getVdUuid(), parent.webankSign.getUuid(), parent.checkType, 0, message);
            }
        }
    }
}
