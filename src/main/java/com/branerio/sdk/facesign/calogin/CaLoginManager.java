package com.branerio.sdk.facesign.calogin;

import android.app.Dialog;
import android.content.Context;

import com.branerio.sdk.facesign.AuthType;
import com.branerio.sdk.facesign.CaErrorCode;
import com.branerio.sdk.facesign.api.ErrorLogApi;
import com.branerio.sdk.facesign.api.FileSignApi;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.pin.PinInputDialog;
import com.branerio.sdk.facesign.utils.KeyManager;
import com.branerio.sdk.facesign.utils.LoadingDialogHelper;

import okhttp3.Call;

/**
 * 扫码登录任务：用本地密钥签名任务摘要后提交 signRmCheck
 */
public class CaLoginManager {

    private static final int RESULT_SUCCESS = 1;
    private static final int RESULT_FAILURE = 10004;
    private static final int RESULT_CANCEL = 10003;

    private static volatile CaLoginManager instance;

    private KeyManager signer;

    public static CaLoginManager getInstance() {
        if (instance == null) {
            synchronized (CaLoginManager.class) {
                if (instance == null) {
                    instance = new CaLoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * 输入PIN码后签名
     */
    public void showPinDialog(final Context context, final int protocolStatus, final String taskId, final String signHash, final String certUuid, boolean autoFinish, final SignResultListener listener) {
        PinInputDialog dialog = new PinInputDialog(context, autoFinish);
        dialog.setInputListener(new PinInputDialog.PinInputListener() {
            @Override
            public void onConfirm(Dialog dialog, StringBuilder pin) {
                LoadingDialogHelper.getInstance().showLoading(context);
                signWithPin(context, protocolStatus, taskId, signHash, certUuid, pin.toString(), dialog, listener);
            }

            @Override
            public void onCancel2(Dialog dialog) {
                listener.onResult(RESULT_CANCEL, CaErrorCode.USER_CANCEL_CODE.getErrorCode(), CaErrorCode.USER_CANCEL_CODE.getMsg());
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 用PIN码解开本地密钥签名 signHash，签名值提交服务端；PIN码错误时在对话框中提示
     */
    public void signWithPin(final Context context, int protocolStatus, final String taskId, String signHash, String certUuid, String pin, final Dialog dialog, final SignResultListener listener) {
        signer = new KeyManager(new KeyManager.KeyListener() {
            @Override
            public void onKeyResult(String result) {
            }

            @Override
            public void onSignResult(String signature) {
                if (signature == null) {
                    LoadingDialogHelper.getInstance().dismissLoading();
                    ErrorLogApi.pushErrorLog(context, AuthType.PIN.toString(), CaErrorCode.PIN_MATCH_ERROR.getMsg());
                    if (dialog instanceof PinInputDialog) {
                        ((PinInputDialog) dialog).showTip(CaErrorCode.PIN_MATCH_ERROR.getMsg());
                    } else {
                        listener.onResult(RESULT_FAILURE, CaErrorCode.PIN_MATCH_ERROR.getErrorCode(), CaErrorCode.PIN_MATCH_ERROR.getMsg());
                    }
                    return;
                }
                submit(context, taskId, signature, 1, dialog, listener);
            }
        });
        if (!KeyManager.hasKeyFile(context, certUuid)) {
            LoadingDialogHelper.getInstance().dismissLoading();
            if (dialog != null) {
                dialog.dismiss();
            }
            listener.onResult(RESULT_FAILURE, CaErrorCode.CERT_NOT_EXIST.getErrorCode(), CaErrorCode.CERT_NOT_EXIST.getMsg());
            return;
        }
        signer.signWithStoredKey(context, certUuid, pin, signHash, null);
    }

    /**
     * 无需签名的登录任务，直接确认
     */
    public void signWithoutPin(Context context, int protocolStatus, String taskId, SignResultListener listener) {
        submit(context, taskId, "", 1, null, listener);
    }

    private void submit(Context context, String taskId, String signature, int result, final Dialog dialog, final SignResultListener listener) {
        try {
            FileSignApi.signRmCheck(context, taskId, signature, result, new RequestCallBack() {
                @Override
                public void onSuccess(ResponseContent body) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (body.isSuccess()) {
                        listener.onResult(RESULT_SUCCESS, 0, body.getContent());
                    } else {
                        listener.onResult(RESULT_FAILURE, body.getCode(), body.getMessage());
                    }
                }

                @Override
                public void onFail(int code, String msg) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    listener.onResult(RESULT_FAILURE, code, msg);
                }

                @Override
                public void onError(int code, Call call, Exception e) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    listener.onResult(RESULT_FAILURE, code, e.getMessage());
                }

                @Override
                public void onTimeout(boolean needRetry, String msg) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    listener.onResult(RESULT_FAILURE, CaErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), CaErrorCode.NETWORK_TIMEOUT_ERROR.getMsg());
                }

                @Override
                public void onAfter() {
                    LoadingDialogHelper.getInstance().dismissLoading();
                }
            });
        } catch (Exception e) {
            LoadingDialogHelper.getInstance().dismissLoading();
            listener.onResult(RESULT_FAILURE, CaErrorCode.JSON_ERROR.getErrorCode(), e.getMessage());
        }
    }

    /**
     * resultCode 为 1 时 msg 是服务端返回的 CaTaskData JSON，否则为错误信息
     */
    public interface SignResultListener {
        void onResult(int resultCode, int errorCode, String msg);
    }
}
