/*
 * Receives the outcome of the face SDK's login step started by FaceVerifyManager.startFaceVerify,
 * and keeps the flow's manager, context, order number, sign and checkType for the steps that
 * follow. A failed login is logged and passed to handleLoginFailure, which posts status 0 to the
 * check-sign endpoint and fails the caller. A successful login opens the SDK's scan activity with
 * a SecureResultListener that reads these fields back.
 */
package com.branerio.sdk.facesign.webank;

import android.content.Context;

import com.branerio.sdk.facesign.AuthType;
import com.branerio.sdk.facesign.CaErrorCode;
import com.branerio.sdk.facesign.api.ErrorLogApi;
import com.branerio.sdk.facesign.certification.ResultEvent;
import com.branerio.sdk.facesign.model.WebankSign;
import com.webank.wbcloudfaceverify2.tools.WbCloudFaceVerifySdk;

import org.greenrobot.eventbus.EventBus;

class FaceLoginListener implements WbCloudFaceVerifySdk.FaceVerifyLoginListener {
    final FaceVerifyManager manager;
    final Context context;
    final String orderNo;
    final WebankSign webankSign;
    final String checkType;

    FaceLoginListener(FaceVerifyManager manager, Context context, String orderNo, WebankSign webankSign, String checkType) {
        this.manager = manager;
        this.context = context;
        this.orderNo = orderNo;
        this.webankSign = webankSign;
        this.checkType = checkType;
    }

    @Override
    public void onLoginFailed(final String error_code, String error) {
        ErrorLogApi.pushErrorLog(context, AuthType.AUTH.toString(), CaErrorCode.VIVO_LOGIN_FAIL.getMsg());
        // Integer.valueOf needs a decimal integer string such as "-20000"; resultCode 0 marks the
        // posted check as failed.
        if (error_code.equals("-20000")) {
            manager.handleLoginFailure(Integer.valueOf(error_code), error, 0, context, orderNo, webankSign.getVdUuid(), webankSign.getUuid(), checkType);
        } else {
            manager.handleLoginFailure(Integer.valueOf(error_code), error, 0, context, orderNo, webankSign.getVdUuid(), webankSign.getUuid(), checkType);
        }
    }

    @Override
    public void onLoginSuccess() {//success to call
        // the scan result arrives later in SecureResultListener.onFinish; the ResultEvent is
        // posted right after the activity is requested, not after the scan ends.
        WbCloudFaceVerifySdk.getInstance().startActivityForSecurity(new SecureResultListener(this));
        EventBus.getDefault().post(new ResultEvent());
    }
}
