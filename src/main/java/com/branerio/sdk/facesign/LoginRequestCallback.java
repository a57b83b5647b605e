package com.branerio.sdk.facesign;

import android.content.Context;
import android.text.TextUtils;

import com.branerio.sdk.facesign.model.CaTaskData;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.pin.PinProtocolType;
import com.branerio.sdk.facesign.u.SimpleCallbackAdapter;
import com.branerio.sdk.facesign.utils.DialogHelper;
import com.branerio.sdk.facesign.utils.LoadingDialogHelper;
import com.google.gson.GsonBuilder;

import okhttp3.Call;

/**
 * 领取扫码登录任务的应答：按需确认后，无摘要的任务直接登录，有摘要的按PIN方式签名
 */
class LoginRequestCallback extends RequestCallBack {

    private final SdkManager sdk;
    private final Context context;
    private final GdcaCALoginListener callBack;
    private final boolean popConfirm;
    private final boolean autoFinish;

    LoginRequestCallback(SdkManager sdk, Context context, GdcaCALoginListener callBack, boolean popConfirm, boolean autoFinish) {
        this.sdk = sdk;
        this.context = context;
        this.callBack = callBack;
        this.popConfirm = popConfirm;
        this.autoFinish = autoFinish;
    }

    @Override
    public void onBefore() {
        LoadingDialogHelper.getInstance().showLoading(context);
    }

    @Override
    public void onSuccess(ResponseContent body) {
        if (!body.isSuccess()) {
            LoadingDialogHelper.getInstance().dismissLoading();
            if (callBack != null) {
                callBack.onResultError(body.getCode(), body.getMessage());
            }
            return;
        }
        final CaTaskData taskData = new GsonBuilder().disableHtmlEscaping().create().fromJson(body.getContent(), CaTaskData.class);
        if (taskData == null || taskData.getSignInfo() == null) {
            LoadingDialogHelper.getInstance().dismissLoading();
            if (callBack != null) {
                callBack.onResultError(CaErrorCode.JSON_ERROR.getErrorCode(), CaErrorCode.JSON_ERROR.getMsg());
            }
            return;
        }
        if (popConfirm) {
            LoadingDialogHelper.getInstance().dismissLoading();
            DialogHelper.getInstance().showConfirmDialog(context, taskData.getConfirmMsg(), "取消", "确定", new SimpleCallbackAdapter() {
                @Override
                public void onConfirm() {
                    runTask(taskData);
                }

                @Override
                public void onCancel() {
                    if (callBack != null) {
                        callBack.onResultError(CaErrorCode.USER_CANCEL_CODE.getErrorCode(), CaErrorCode.USER_CANCEL_CODE.getMsg());
                    }
                }
            });
        } else {
            runTask(taskData);
        }
    }

    private void runTask(CaTaskData taskData) {
        int protocolStatus = sdk.getmProtocolStatus();
        if (TextUtils.isEmpty(taskData.getSignInfo().getSignHash())) {
            sdk.loginCaTask(context, protocolStatus, taskData, callBack);
        } else if (protocolStatus == PinProtocolType.AUTO_PIN.getType()) {
            sdk.signCaTaskWithDeviceId(context, protocolStatus, taskData, callBack);
        } else {
            sdk.signCaTask(context, protocolStatus, taskData, autoFinish, callBack);
        }
    }

    @Override
    public void onFail(int errorCode, String errorMsg) {
        LoadingDialogHelper.getInstance().dismissLoading();
        if (callBack != null) {
            callBack.onResultError(errorCode, errorMsg);
        }
    }

    @Override
    public void onError(int errorCode, Call call, Exception error) {
        LoadingDialogHelper.getInstance().dismissLoading();
        if (callBack != null) {
            callBack.onResultError(errorCode, error == null ? null : error.getMessage());
        }
    }

    @Override
    public void onTimeout(boolean needRetry, String msg) {
        LoadingDialogHelper.getInstance().dismissLoading();
        if (callBack != null) {
            callBack.onResultError(CaErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), CaErrorCode.NETWORK_TIMEOUT_ERROR.getMsg());
        }
    }
}
