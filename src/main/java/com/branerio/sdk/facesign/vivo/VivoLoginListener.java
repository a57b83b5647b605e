/*
 * Receives the face SDK's login result for one verification and carries the order number, vdUuid
 * and WebankSign from startFaceVerify on to the next stage. On success it opens the SDK's secure
 * verification screen with a VivoSecureListener that reads these package-private fields directly.
 * On failure it logs the error and ends the flow through notifyError.
 */
package com.branerio.sdk.facesign.vivo;

import android.content.Context;

import com.branerio.sdk.facesign.AuthType;
import com.branerio.sdk.facesign.CaErrorCode;
import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.api.ErrorLogApi;
import com.branerio.sdk.facesign.model.WebankSign;
import com.webank.wbcloudfaceverify2.tools.WbCloudFaceVerifySdk;

class VivoLoginListener implements WbCloudFaceVerifySdk.FaceVerifyLoginListener {

    final Context context;
    final String orderNo;
    final String vdUuid;
    final WebankSign webankSign;
    final VivoSignHandler signHandler;

    VivoLoginListener(final VivoSignHandler signHandler, final Context context, final String
            orderNo, final String vdUuid, final WebankSign webankSign) {
        this.signHandler = signHandler;
        this.context = context;
        this.orderNo = orderNo;
        this.vdUuid = vdUuid;
        this.webankSign = webankSign;
    }


    @Override
    public void onLoginFailed(String errC, String errM) {
        // SdkManager.g is set to true just before init, and it is reset here on both login
        // outcomes.
        SdkManager.g = false;
        ErrorLogApi.pushErrorLog(this.context, AuthType.AUTH.toString(), CaErrorCode.VIVO_LOGIN_FAIL.getMsg());
        this.signHandler.notifyError(CaErrorCode.VIVO_LOGIN_FAIL.getErrorCode(), CaErrorCode.VIVO_LOGIN_FAIL.getMsg());
    }

    @Override
    public void onLoginSuccess() {
        SdkManager.g = false;
        WbCloudFaceVerifySdk.getInstance().startActivityForSecurity(new VivoSecureListener(this));
    }
}
