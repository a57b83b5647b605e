/*
 * Runs PIN-protected signing of one or more hashes. showPinDialog collects a PIN, and
 * verifyPinAndSign signs each hash in turn with the locally stored key through KeyManager. Then
 * signSingle or signBatch sends the signed items to FileSignApi and turns the server's answer into
 * a list of SignP7. Every outcome ends in one SignCallback.onResult call: flag 1 on success, 10003
 * when the user cancels and 10004 on any failure. The singleton keeps the current KeyManager in
 * signer, and each verifyPinAndSign call replaces it; a PIN dialog, when given, is dismissed once
 * the server request finishes either way.
 */
package com.branerio.sdk.facesign.sign.flow;

import android.app.Dialog;
import android.content.Context;

import com.branerio.sdk.facesign.AuthType;
import com.branerio.sdk.facesign.CaErrorCode;
import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.api.ErrorLogApi;
import com.branerio.sdk.facesign.api.FileSignApi;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.model.SignHashData;
import com.branerio.sdk.facesign.model.SignP7;
import com.branerio.sdk.facesign.pin.PinInputDialog;
import com.branerio.sdk.facesign.pin.PinProtocolType;
import com.branerio.sdk.facesign.utils.JsonUtils;
import com.branerio.sdk.facesign.utils.KeyManager;
import com.branerio.sdk.facesign.utils.LoadingDialogHelper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Desc:签名流程管理器
 */
public class SignFlowManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile SignFlowManager instance;
    /**
     * Replaced on each verifyPinAndSign call; the sign listener keeps its own signer to sign the
     * next hash of the same run.
     */
    private KeyManager signer;

    public static SignFlowManager getInstance() {
        if (instance == null) {
            synchronized (SignFlowManager.class) {
                if (instance == null) {
                    instance = new SignFlowManager();
                }
            }
        }
        return instance;
    }

    /**
     * 签署单条数据
     */
    private void signSingle(final Context context, String batchId, final SignHashData input, final Dialog dialog, final SignCallback signCallback) {
        // Sends one signed item to FileSignApi.getPkcs7Data; every callback path reports exactly
        // once, then dismisses the dialog if there is one.
        try {
            FileSignApi.getPkcs7Data(context, batchId, input, new RequestCallBack() {
                @Override
                public void onError(int requestCode, Call call, Exception e) {
                    // Transport errors pass the request code through as the error code, with the
                    // exception message as text.
                    signCallback.onResult(10004, requestCode, e.getMessage(), null);
                    if (dialog != null) dialog.dismiss();
                }

                @Override
                public void onFail(int requestCode, String msg) {
                    signCallback.onResult(10004, requestCode, msg, null);
                    if (dialog != null) dialog.dismiss();
                }

                @Override
                public void onSuccess(ResponseContent r) {
                    if (r.isSuccess()) {
                        try {
                            // The content is parsed as a JSON list of SignP7; a parse failure is
                            // reported as OTHER_ERROR instead of success.
                            List<SignP7> list = JsonUtils.getInstance().fromJsonList(r.getContent(), SignP7.class);
                            signCallback.onResult(1, r.getCode(), r.getMessage(), list);
                        } catch (Exception e) {
                            e.printStackTrace();
                            signCallback.onResult(10004, CaErrorCode.OTHER_ERROR.getErrorCode(), e.getMessage(), null);
                        }
                    } else {
                        signCallback.onResult(10004, r.getCode(), r.getMessage(), null);
                    }
                    if (dialog != null) dialog.dismiss();
                }

                @Override
                public void onTimeout(boolean timeout, String message) {
                    super.onTimeout(timeout, message);
                    // A timeout always maps to NETWORK_TIMEOUT_ERROR, whatever the timeout flag
                    // says.
                    signCallback.onResult(10004, CaErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), CaErrorCode.NETWORK_TIMEOUT_ERROR.getMsg(), null);
                    if (dialog != null) dialog.dismiss();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            // An exception thrown while starting the request is reported like a request failure,
            // so the caller still gets exactly one result.
            signCallback.onResult(10004, CaErrorCode.OTHER_ERROR.getErrorCode(), ex.getMessage(), null);
            if (dialog != null) dialog.dismiss();
        }
    }

    /**
     * 批量签署数据
     */
    private void signBatch(final Context context, String batchId, final ArrayList<SignHashData> inputs, final Dialog dialog, final SignCallback signCallback) {
        // Same result handling as signSingle, but all signed items go to packagePkcs7Datas in one
        // request.
        try {
            FileSignApi.packagePkcs7Datas(context, batchId, inputs, new RequestCallBack() {
                @Override
                public void onError(int requestCode, Call call, Exception e) {
                    signCallback.onResult(10004, requestCode, e.getMessage(), null);
                    if (dialog != null) dialog.dismiss();
                }

                @Override
                public void onFail(int requestCode, String msg) {
                    signCallback.onResult(10004, requestCode, msg, null);
                    if (dialog != null) dialog.dismiss();
                }

                @Override
                public void onSuccess(ResponseContent r) {
                    if (r.isSuccess()) {
                        try {
                            List<SignP7> list = JsonUtils.getInstance().fromJsonList(r.getContent(), SignP7.class);
                            signCallback.onResult(1, r.getCode(), r.getMessage(), list);
                        } catch (Exception e) {
                            e.printStackTrace();
                            signCallback.onResult(10004, CaErrorCode.OTHER_ERROR.getErrorCode(), e.getMessage(), null);
                        }
                    } else {
                        signCallback.onResult(10004, r.getCode(), r.getMessage(), null);
                    }
                    if (dialog != null) dialog.dismiss();
                }

                @Override
                public void onTimeout(boolean timeout, String message) {
                    super.onTimeout(timeout, message);
                    signCallback.onResult(10004, CaErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), CaErrorCode.NETWORK_TIMEOUT_ERROR.getMsg(), null);
                    if (dialog != null) dialog.dismiss();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            signCallback.onResult(10004, CaErrorCode.OTHER_ERROR.getErrorCode(), ex.getMessage(), null);
            if (dialog != null) dialog.dismiss();
        }
    }

    /**
     * 显示PIN输入对话框
     */
    public void showPinDialog(final Context context, final String batchId, final boolean isBatch, final ArrayList<String> hashList, boolean autoFinish, final SignCallback signCallback) {
        // autoFinish is passed straight to PinInputDialog.
        PinInputDialog dialog = new PinInputDialog(context, autoFinish);
        dialog.setInputListener(new PinInputDialog.PinInputListener() {
            @Override
            public void onConfirm(Dialog dialog, StringBuilder input) {
                // Loading is shown before signing starts; in the code shown, only the PIN-mismatch
                // and missing-key branches dismiss it.
                LoadingDialogHelper.getInstance().showLoading(context);
                // The PIN dialog is handed on so a wrong PIN can be shown as a tip in it, letting
                // the user try again without reopening it.
                verifyPinAndSign(context, batchId, isBatch, hashList, input.toString(), dialog, signCallback);
            }

            @Override
            public void onCancel2(Dialog dialog) {
                // Cancel reports flag 10003 with USER_CANCEL_CODE and closes the dialog without
                // signing.
                signCallback.onResult(10003, CaErrorCode.USER_CANCEL_CODE.getErrorCode(), CaErrorCode.USER_CANCEL_CODE.getMsg(), null);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * PIN验证和签名
     */
    public void verifyPinAndSign(final Context context, final String batchId, final boolean isBatch, final List<String> hashValues, final String pin, final Dialog dialog, final SignCallback signCallback) {
        // Holds the signed items in hash order; its size is also the index of the next hash to
        // sign. hashValues must hold at least one hash, since the first is read before any check.
        final ArrayList<SignHashData> inputs = new ArrayList<>();
        final KeyManager[] flowSigner = new KeyManager[1];
        this.signer = flowSigner[0] = new KeyManager(new KeyManager.KeyListener() {

            @Override
            public void onSignResult(String base64) {
                // A null signature means the stored key could not be used with this PIN.
                if (base64 == null) {
                    LoadingDialogHelper.getInstance().dismissLoading();
                    // With a dialog, it must be a PinInputDialog. The error is shown in it and no
                    // result is reported yet, so the user can retry.
                    if (dialog != null) {
                        ((PinInputDialog) dialog).showTip(CaErrorCode.PIN_MATCH_ERROR.getMsg());
                    } else {
                        // Without a dialog, the AUTO_PIN protocol reports CERT_NOT_EXIST and other
                        // protocols report PIN_MATCH_ERROR; the error log records PIN_MATCH_ERROR
                        // either way.
                        if (SdkManager.getInstance().getmProtocolStatus() == PinProtocolType.AUTO_PIN.getType()) {
                            signCallback.onResult(10004, CaErrorCode.CERT_NOT_EXIST.getErrorCode(), CaErrorCode.CERT_NOT_EXIST.getMsg(), null);
                        } else {
                            signCallback.onResult(10004, CaErrorCode.PIN_MATCH_ERROR.getErrorCode(), CaErrorCode.PIN_MATCH_ERROR.getMsg(), null);
                        }
                        ErrorLogApi.pushErrorLog(context, AuthType.PIN.toString(), CaErrorCode.PIN_MATCH_ERROR.getMsg());
                    }
                } else {
                    // Each item gets its position as id, the signature and the hash it signed. For
                    // three hashes, the first callback makes item "0" for hash 0 and the size
                    // becomes 1, so hash 1 is signed next. The third callback makes item "2", the
                    // size reaches 3 and the list is sent.
                    SignHashData item = new SignHashData(inputs.size() + "", base64, hashValues.get(inputs.size()));
                    inputs.add(item);
                    if (hashValues.size() == inputs.size()) {
                        if (!isBatch) {
                            // The single path sends only the first item, so callers pass one hash
                            // when isBatch is false.
                            signSingle(context, batchId, inputs.get(0), dialog, signCallback);
                        } else {
                            signBatch(context, batchId, inputs, dialog, signCallback);
                        }
                    } else {
                        // Signs the next hash with the same PIN; its result comes back to this
                        // same listener.
                        flowSigner[0].signWithStoredKey(context, batchId, pin, hashValues.get(inputs.size()), null);
                    }
                }
            }

            @Override
            public void onKeyResult(String key) {

            }
        });
        // Without a key file for this batchId, no signing starts, PIN_LOST_ERROR is reported and the
        // loading view and dialog are closed.
        if (KeyManager.hasKeyFile(context, batchId)) {
            inputs.clear();
            // Starts the chain with hash 0; later hashes are signed from onSignResult.
            signer.signWithStoredKey(context, batchId, pin, hashValues.get(inputs.size()), null);
        } else {
            signCallback.onResult(10004, CaErrorCode.PIN_LOST_ERROR.getErrorCode(), CaErrorCode.PIN_LOST_ERROR.getMsg(), null);
            LoadingDialogHelper.getInstance().dismissLoading();
            if (dialog != null) dialog.dismiss();
        }
    }

    /**
     * flag is 1 with the parsed list on success; on failure or cancel, datas is null and code and
     * msg carry the error.
     */
    public interface SignCallback {
        void onResult(int flag, int code, String msg, List<SignP7> datas);
    }
}
