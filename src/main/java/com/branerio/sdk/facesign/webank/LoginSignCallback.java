/*
 * Receives the reply to the login-sign POST from FaceVerifyManager.requestLoginSign and keeps that
 * call's arguments, which LoginRetryCallback reads to repeat it. A success reply is parsed into a
 * WebankSign with Gson and starts the face SDK. A non-success reply, an HTTP failure or an error
 * ends the flow through the manager's notify methods. A timeout hides loading and asks whether to
 * retry.
 */
package com.branerio.sdk.facesign.webank;

import android.content.Context;

import com.branerio.sdk.facesign.CaErrorCode;
import com.branerio.sdk.facesign.ResourceIds;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.model.WebankSign;
import com.branerio.sdk.facesign.utils.DialogHelper;
import com.google.gson.Gson;
import com.webank.wbcloudfaceverify2.ui.FaceVerifyStatus;

import okhttp3.Call;

class LoginSignCallback extends RequestCallBack {
    final FaceVerifyManager manager;
    final Context context;
    final FaceVerifyStatus.Mode mode;
    final String name;
    final String id;
    final String checkType;

    LoginSignCallback(FaceVerifyManager manager, Context context, FaceVerifyStatus.Mode mode, String name, String id, String checkType) {
        this.manager = manager;
        this.context = context;
        this.mode = mode;
        this.name = name;
        this.id = id;
        this.checkType = checkType;
    }

    @Override
    public void onError(int statusCode, Call call, Exception error) {
        manager.notifyError(statusCode, error.getMessage());
    }

    @Override
    public void onFail(int statusCode, String errMsg) {
        manager.notifyFail(statusCode, errMsg);
    }

    @Override
    public void onSuccess(ResponseContent content) {
        if (content.isSuccess()) {
            WebankSign sign = null;
            try {
                // parsing and the SDK start share one try, so malformed JSON, or a null body that
                // Gson turns into a null sign, ends in onError4 with OTHER_ERROR.
                sign = new Gson().fromJson(content.getContent(), WebankSign.class);
                manager.startFaceVerify(context, mode, sign, name, id, checkType);
            } catch (Exception e) {
                e.printStackTrace();
                manager.notifyError(CaErrorCode.OTHER_ERROR.getErrorCode(), e.getMessage());
            }
        } else {
            // the server's own code and message are passed on to onFail2.
            manager.notifyFail(content.getCode(), content.getMessage());
        }
    }

    @Override
    public void onTimeout(final boolean needRetry, String msg) {
        try {
            // loading is dismissed before the dialog. A retry through LoginRetryCallback calls
            // requestLoginSign directly, so loading is not shown again.
            manager.dismissLoading();
            DialogHelper.showDefaultDialog(null,
                    context.getResources().getString(ResourceIds.StringIds.timeout_msg),
                    context.getResources().getString(ResourceIds.StringIds.cancel),
                    context.getResources().getString(ResourceIds.StringIds.retry),
                    new LoginRetryCallback(LoginSignCallback.this, needRetry));
        } catch (Exception e) {
            e.printStackTrace();
            // an exception from the resource lookups or the dialog ends the flow in onError4.
            manager.notifyError(CaErrorCode.OTHER_ERROR.getErrorCode(), e.getMessage());
        }
    }
}
