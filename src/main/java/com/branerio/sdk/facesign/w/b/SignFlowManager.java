/*
 * Drives the PIN-based signing flows: it shows a PIN dialog, signs with a locally stored key
 * through KeyManager, sends the result to the server and reports the outcome to a ResultListener.
 * The account flow runs requestPin or requestPinWithFace, then startKeySign, then authorizeSign.
 * The file flow runs requestSignPin, then signFileHashes, then approveFileSign or signFiles.
 * Results use type 1 for success, 10003 for a user cancel and 10004 for a failure. The singleton
 * keeps one signer field that every flow replaces, and the network callbacks close the loading
 * view or the PIN dialog themselves.
 */
package com.branerio.sdk.facesign.w.b;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import com.branerio.sdk.facesign.AuthType;
import com.branerio.sdk.facesign.CaErrorCode;
import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.api.ErrorLogApi;
import com.branerio.sdk.facesign.api.FileSignApi;
import com.branerio.sdk.facesign.api.SignRequests;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.model.SignHashData;
import com.branerio.sdk.facesign.model.SignSerial;
import com.branerio.sdk.facesign.pin.PinInputDialog;
import com.branerio.sdk.facesign.pin.PinProtocolType;
import com.branerio.sdk.facesign.utils.KeyManager;
import com.branerio.sdk.facesign.utils.LoadingDialogHelper;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;

/**
 * 账号签名、文件签名流程
 */

public class SignFlowManager {
    /**
     * volatile makes the instance written inside the lock visible to threads that read it in the
     * unlocked first check.
     */
    private static volatile SignFlowManager instance;

    public static SignFlowManager getInstance() {
        // Double-checked creation: the outer test skips locking once the instance exists, and the
        // inner test stops two threads that both passed the outer test from each creating an
        // instance.
        if (instance == null) {
            synchronized (SignFlowManager.class) {
                if (instance == null) {
                    instance = new SignFlowManager();
                }
            }
        }
        return instance;
    }

    public interface ResultListener {
        /**
         * type is the outcome class: 1 for success, 10003 for cancelled, 10004 for failed. code is
         * 0, a server code or a CaErrorCode value, and message may be empty.
         */
        void onResult(int type, int code, String message);
    }

    /**
     * Listeners that implement this also receive the entered PIN and the raw signature value
     * before the server call. Plain ResultListeners are told only the final result.
     */
    public interface SignCallback extends ResultListener {
        void onPinEntered(String pin);

        void onSignBase(String signBase);
    }

    /**
     * KeyManager of the most recently started flow; each startKeySign or signFileHashes call
     * replaces it.
     */
    private KeyManager signer;

    /**
     * key证书本地签名
     *
     * @param uid          授权码
     * @param pinCode      PIN码
     * @param pinInputDlg  PIN码输入界面
     * @param inputListner 签名结果异步回调
     */
    private void startKeySign(final Context context, final String uid, final String pinCode,
                              final Dialog pinInputDlg, final ResultListener inputListner) {
        // The value KeyManager produces from the PIN arrives in onSignResult; onKeyResult is
        // ignored.
        signer = new KeyManager(new KeyManager.KeyListener() {
            @Override
            public void onKeyResult(String key) {
                //获取了公钥
            }

            @Override
            public void onSignResult(String sign) {
                //获取了签名值
                if (inputListner instanceof SignCallback) {
                    ((SignCallback) inputListner).onSignBase(sign);
                }
                // The value goes to the server as pinEnc, and the PIN dialog stays open until that
                // request finishes.
                authorizeSign(context, uid, sign, pinInputDlg, inputListner);
            }
        });
        // Starts the asynchronous key operation on the PIN; the flow continues only in
        // onSignResult above.
        signer.encryptWithPublicKey(pinCode, context);
    }

    /**
     * 请求后台签名认证操作
     *
     * @param uid    授权码
     * @param pinEnc 数字签名串base64编码后的字符串
     */
    private void authorizeSign(final Context context, String uid, String pinEnc,
                               final Dialog pinInputDlg, final ResultListener listener) {
        RequestCallBack requestCallBack = new RequestCallBack() {
            @Override
            public void onAfter() {
                // onAfter closes the loading view and the PIN dialog, so the success and failure
                // branches only report. pinInputDlg must not be null here because it is dismissed
                // without a check.
                super.onAfter();
                LoadingDialogHelper.getInstance().dismissLoading();
                pinInputDlg.dismiss();
            }

            @Override
            public void onError(int code, Call call, Exception e) {
                listener.onResult(10004, code, e.getMessage());
            }

            @Override
            public void onFail(int code, String msg) {
                listener.onResult(10004, code, msg);
            }

            @Override
            public void onSuccess(ResponseContent content) throws JSONException {
                Log.d("sdkdebug", "---onSuccess" + " isSuccess= " + content.isSuccess() + " getMessage= " + content.getMessage()
                        + " getContent= " + content.getContent());
                // Success is always reported as (1, 0, "") whatever the server code is. An
                // unsuccessful response is reported as 10004 with the server's code and message.
                if (content.isSuccess()) {
                    listener.onResult(1, 0, "");
                } else {
                    listener.onResult(10004, content.getCode(), content.getMessage());
                }
            }

            @Override
            public void onTimeout(boolean needRetry, String msg) {
                super.onTimeout(needRetry, msg);
                // A timeout maps to the SDK's NETWORK_TIMEOUT_ERROR code and message rather than
                // the text passed in.
                listener.onResult(10004, CaErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), CaErrorCode.NETWORK_TIMEOUT_ERROR.getMsg());
            }
        };

        // An exception thrown while starting the request is only printed, so in that case the
        // listener gets no result and the dialogs are left as they are.
        try {
            SignRequests.signAuth(context, uid, pinEnc, requestCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 批量文件签名认证
     */
    private void approveFileSign(Context mContext, SignSerial data, String signSerial,
                                 ArrayList<SignHashData> hashs,
                                 final Dialog pinInputDlg,
                                 final ResultListener listener) {

        // disableHtmlEscaping keeps characters such as < > & = literal in the JSON instead of
        // writing them as Unicode escapes. Each SignHashData pairs a transfer item id with its
        // signature.
        String fileHashJsonStr = new GsonBuilder().disableHtmlEscaping().create().toJson(hashs);

        try {
            // The request also carries the result, signing certificate id, document version and
            // certificate type from the SignSerial. Every outcome below reports first and then
            // dismisses a non-null dialog.
            FileSignApi.approveSign(mContext, signSerial, data.getResult(), data.getSignCertUuid(), data.getDocVersion(), data.getCertType(), fileHashJsonStr, new RequestCallBack() {

                @Override
                public void onFail(int code, String msg) {
                    listener.onResult(10004, code, msg);
                    if (pinInputDlg != null) {
                        pinInputDlg.dismiss();
                    }
                }

                @Override
                public void onSuccess(ResponseContent content) {
                    if (content.isSuccess()) {
                        // Unlike authorizeSign, success passes along the server's own code and
                        // message.
                        listener.onResult(1, content.getCode(), content.getMessage());
                    } else {
                        listener.onResult(10004, content.getCode(), content.getMessage());
                    }
                    if (pinInputDlg != null) {
                        pinInputDlg.dismiss();
                    }

                }

                @Override
                public void onError(int code, Call call, Exception e) {
                    listener.onResult(10004, code, e.getMessage());
                    if (pinInputDlg != null) {
                        pinInputDlg.dismiss();
                    }
                }

                @Override
                public void onTimeout(boolean needRetry, String msg) {
                    super.onTimeout(needRetry, msg);
                    listener.onResult(10004, CaErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), CaErrorCode.NETWORK_TIMEOUT_ERROR.getMsg());
                    if (pinInputDlg != null) {
                        pinInputDlg.dismiss();
                    }
                }
            });
        } catch (JSONException e) {
            // A JSONException raised while building the request is reported as OTHER_ERROR, and
            // the dialog is closed just as in the callbacks.
            e.printStackTrace();
            listener.onResult(10004, CaErrorCode.OTHER_ERROR.getErrorCode(), e.getMessage());
            if (pinInputDlg != null) {
                pinInputDlg.dismiss();
            }
        }


    }


    /**
     * 请求后台文件签名操作
     */
    private void signFiles(Context mContext, String signSerial, List<SignHashData> hashs,
                           final Dialog pinInputDlg,
                           final ResultListener listener) {

        // Same serialization as approveFileSign; here the JSON list is the only payload besides
        // the serial id.
        String signFileSerialJsonStr = new GsonBuilder().disableHtmlEscaping().create().toJson(hashs);

        try {
            FileSignApi.signFiles(mContext, signSerial, signFileSerialJsonStr, new RequestCallBack() {

                @Override
                public void onFail(int code, String msg) {
                    listener.onResult(10004, code, msg);
                    if (pinInputDlg != null) {
                        pinInputDlg.dismiss();
                    }
                }

                @Override
                public void onSuccess(ResponseContent content) {
                    if (content.isSuccess()) {
                        listener.onResult(1, content.getCode(), content.getMessage());
                    } else {
                        listener.onResult(10004, content.getCode(), content.getMessage());
                    }
                    if (pinInputDlg != null) {
                        pinInputDlg.dismiss();
                    }

                }

                @Override
                public void onError(int code, Call call, Exception e) {
                    listener.onResult(10004, code, e.getMessage());
                    if (pinInputDlg != null) {
                        pinInputDlg.dismiss();
                    }
                }

                @Override
                public void onTimeout(boolean needRetry, String msg) {
                    super.onTimeout(needRetry, msg);
                    listener.onResult(10004, CaErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), CaErrorCode.NETWORK_TIMEOUT_ERROR.getMsg());
                    if (pinInputDlg != null) {
                        pinInputDlg.dismiss();
                    }
                }
            });

        } catch (Exception e) {

            // Any exception raised while starting this request, not only a JSONException, becomes
            // an OTHER_ERROR result.
            e.printStackTrace();
            listener.onResult(10004, CaErrorCode.OTHER_ERROR.getErrorCode(), e.getMessage());
            if (pinInputDlg != null) {
                pinInputDlg.dismiss();
            }
        }

    }

    /**
     * 请求输入PIN码，公钥密码模式进行签名
     */
    public void requestPin(final Context context, final String uid, boolean autoFinish, final ResultListener inputListener) {
        // Runs the account flow with the face-scan option turned on.
        requestPinWithFace(context, uid, autoFinish, true, inputListener);
    }

    public void requestPinWithFace(final Context context, final String uid, boolean autoFinish, boolean isShowFaceScan, final ResultListener inputListner) {
        PinInputDialog pinDailog = new PinInputDialog(context, autoFinish, isShowFaceScan);
        pinDailog.setInputListener(new PinInputDialog.PinInputListener() {
            @Override
            public void onConfirm(Dialog dialog, StringBuilder code) {
                // The loading view is shown before signing starts; authorizeSign's onAfter closes
                // it.
                LoadingDialogHelper.getInstance().showLoading(context);
                if (inputListner instanceof SignCallback) {
                    ((SignCallback) inputListner).onPinEntered(code.toString());
                }
                // The confirmed dialog is handed on so the network step can close it when it
                // finishes.
                startKeySign(context, uid, code.toString(), dialog, inputListner);
            }

            @Override
            public void onCancel2(Dialog dialog) {
                // Cancelling reports type 10003 with USER_CANCEL_CODE and closes the dialog; no
                // key operation starts.
                inputListner.onResult(10003, CaErrorCode.USER_CANCEL_CODE.getErrorCode(), CaErrorCode.USER_CANCEL_CODE.getMsg());
                dialog.dismiss();
            }
        });
        pinDailog.show();
    }



    /**
     * 请求输入PIN码，公钥密码模式进行签名
     */
    public void requestSignPin(final Context context, final boolean isApproveSign,
                               final SignSerial signSerial,
                               final String signSerialId,
                               boolean autoFinish,
                               final ResultListener inputListner) {
        // Uses the constructor without the face-scan flag, unlike requestPinWithFace.
        PinInputDialog pinDailog = new PinInputDialog(context, autoFinish);
        pinDailog.setInputListener(new PinInputDialog.PinInputListener() {
            @Override
            public void onConfirm(Dialog dialog, StringBuilder code) {
                LoadingDialogHelper.getInstance().showLoading(context);
                // isApproveSign decides, once all hashes are signed, whether they go to
                // approveFileSign or to signFiles.
                signFileHashes(context, isApproveSign, signSerialId, signSerial, code.toString(), dialog, inputListner);
            }

            @Override
            public void onCancel2(Dialog dialog) {
                inputListner.onResult(10003, CaErrorCode.USER_CANCEL_CODE.getErrorCode(), CaErrorCode.USER_CANCEL_CODE.getMsg());
                dialog.dismiss();
            }
        });
        pinDailog.show();
    }

    /**
     * key证书本地签名
     *
     * @param pinCode      PIN码
     * @param pinInputDlg  PIN码输入界面
     * @param inputListner 签名结果异步回调
     */
    public void signFileHashes(final Context context, final boolean isApproveSign,
                               final String signSerialId,
                               final SignSerial signSerial,
                               final String pinCode,
                               final Dialog pinInputDlg,
                               final ResultListener inputListner) {

        // Signatures collected so far. Its size is also the index of the transfer item now being
        // signed, so items are signed strictly one at a time in list order.
        final ArrayList<SignHashData> fileHashes = new ArrayList<>();
        // One-element array so the anonymous listener can reach its own KeyManager and start the
        // next signature. A plain local variable could not be assigned after being captured.
        final KeyManager[] flowSigner = new KeyManager[1];

        signer = flowSigner[0] = new KeyManager(new KeyManager.KeyListener() {
            @Override
            public void onKeyResult(String key) {
                //获取了公钥
            }

            @Override
            public void onSignResult(String sign) {

                // A null signature is treated as a wrong PIN.
                if (sign == null) {


                    LoadingDialogHelper.getInstance().dismissLoading();

                    // With a dialog, the error tip is shown in it and the dialog is not dismissed
                    // here; the dialog must then be a PinInputDialog for the cast. Without a
                    // dialog, the result goes to the listener and an error log is pushed.
                    if (pinInputDlg != null) {
                        ((PinInputDialog) pinInputDlg).showTip(CaErrorCode.PIN_MATCH_ERROR.getMsg());
                    } else {
                        // Under the AUTO_PIN protocol status the failure is reported as a missing
                        // certificate; otherwise it is reported as a PIN mismatch.
                        if (SdkManager.getInstance().getmProtocolStatus() == PinProtocolType.AUTO_PIN.getType()) {
                            inputListner.onResult(10004, CaErrorCode.CERT_NOT_EXIST.getErrorCode(), CaErrorCode.CERT_NOT_EXIST.getMsg());
                        } else {
                            inputListner.onResult(10004, CaErrorCode.PIN_MATCH_ERROR.getErrorCode(), CaErrorCode.PIN_MATCH_ERROR.getMsg());
                        }
                        ErrorLogApi.pushErrorLog(context, AuthType.PIN.toString(), CaErrorCode.PIN_MATCH_ERROR.getMsg());
                    }
                } else {

                    // Example with three transfer items: the first callback reads index 0 and
                    // fileHashes grows to 1, so the next call signs item 1. After the third
                    // signature the size 3 equals the list size and the batch is submitted.
                    SignHashData signHashData = new SignHashData(signSerial.getFileSignHashTransferList().get(fileHashes.size()).getId(), sign);
                    fileHashes.add(signHashData);

                    if (signSerial.getFileSignHashTransferList().size() == fileHashes.size()) {

                        if (isApproveSign) {
                            approveFileSign(context, signSerial, signSerialId, fileHashes, pinInputDlg, inputListner);
                        } else {
                            signFiles(context, signSerialId, fileHashes, pinInputDlg, inputListner);
                        }

                    } else {

                        // Each further hash is signed with the same certificate id and PIN, and
                        // its result comes back to this same listener.
                        flowSigner[0].signWithStoredKey(context, signSerial.getSignCertUuid(), pinCode, signSerial.getFileSignHashTransferList().get(fileHashes.size()).getHash(), null);
                    }
                }


            }

        });

        // 判断是否存在签名私钥
        if (KeyManager.hasKeyFile(context, signSerial.getSignCertUuid())) {
            // fileHashes is empty here, so the first hash signed is the one at index 0. An empty
            // transfer list makes that get throw IndexOutOfBoundsException.
            fileHashes.clear();
            signer.signWithStoredKey(context, signSerial.getSignCertUuid(), pinCode, signSerial.getFileSignHashTransferList().get(fileHashes.size()).getHash(), null);

        } else {
            // Without a stored private key, failure is reported right away; the loading view and
            // dialog are then closed.
            inputListner.onResult(10004, CaErrorCode.PIN_LOST_ERROR.getErrorCode(), CaErrorCode.PIN_LOST_ERROR.getMsg());
            LoadingDialogHelper.getInstance().dismissLoading();
            if (pinInputDlg != null) {
                pinInputDlg.dismiss();
            }
        }
    }

}
