/*
 * Receives the reply to the webank check-sign POST, the branch taken for any checkType other than
 * vivo, and decides how the flow ends. It keeps every argument of the checkSign call so
 * WebankCheckRetryCallback can repeat it after a timeout. Only a success reply whose body holds
 * checkResult "0" reaches notifySuccess with the saved orderNo. Other replies and HTTP failures go
 * to notifyFail, and transport errors go to notifyError.
 */
package com.branerio.sdk.facesign.webank;

import android.content.Context;

import com.branerio.sdk.facesign.CaErrorCode;
import com.branerio.sdk.facesign.ResourceIds;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.utils.DialogHelper;

import okhttp3.Call;

class WebankCheckSignCallback extends RequestCallBack {
    final FaceVerifyManager manager;
    final String orderNo;
    final Context context;
    final String sign;
    final String vdUuid;
    final String uuid;
    final String checkType;
    final int resultType;
    final String errorMessage;

    WebankCheckSignCallback(FaceVerifyManager manager, String orderNo, Context context, String sign, String vdUuid, String uuid, String checkType, int checkStatus, String errMsg) {
        this.manager = manager;
        this.orderNo = orderNo;
        this.context = context;
        this.sign = sign;
        this.vdUuid = vdUuid;
        this.uuid = uuid;
        this.checkType = checkType;
        // resultType holds the posted checkStatus (1 after a passed scan, 0 after a failure), and
        // errorMessage holds errMsg, under different names.
        resultType = checkStatus;
        errorMessage = errMsg;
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
            String checkResult = manager.parseCheckResult(content.getContent());
            // e.g. {"checkResult":0} passes because optString yields "0". A missing field gives
            // null and non-JSON gives "-1", and both fail with the reply's code and message.
            if ("0".equals(checkResult)) {
                manager.notifySuccess(orderNo);
            } else {
                manager.notifyFail(content.getCode(), content.getMessage());
            }
        } else {
            manager.notifyFail(content.getCode(), content.getMessage());
        }
    }

    @Override
    public void onTimeout(final boolean needRetry, String msg) {
        try {
            // a retry repeats the POST with the saved arguments; the decision to offer it comes
            // from needRetry.
            DialogHelper.showDefaultDialog(null,
                    context.getResources().getString(ResourceIds.StringIds.timeout_msg),
                    context.getResources().getString(ResourceIds.StringIds.cancel),
                    context.getResources().getString(ResourceIds.StringIds.retry),
                    new WebankCheckRetryCallback(this, needRetry));
        } catch (Exception e) {
            // an exception while looking up the strings or showing the dialog ends the flow in
            // onError4.
            manager.notifyError(CaErrorCode.OTHER_ERROR.getErrorCode(), e.getMessage());
        }
    }
}
