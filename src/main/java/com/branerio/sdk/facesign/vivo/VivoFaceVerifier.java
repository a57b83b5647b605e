/*
 * Runs liveness identity verification in two ways and reports results to a caller's
 * GdcaResultListener. verifyIdentity posts the name, ID number and optional bizNo to the prepare
 * endpoint and reads vdUuid from the reply. It then hands that vdUuid to the VivoSignHandler
 * singleton and maps its VivoCallback results onto the listener. verifyWithVoucher first obtains a
 * voucher id from SdkManager and stores it, then runs FaceVerifyManager's legacy flow in ADVANCED
 * mode and maps its callbacks the same way. Every listener call is guarded against a null
 * listener.
 */
package com.branerio.sdk.facesign.vivo;

import android.content.Context;

import com.branerio.sdk.facesign.CaErrorCode;
import com.branerio.sdk.facesign.GdcaResultListener;
import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.utils.ApiUtils;
import com.branerio.sdk.facesign.utils.HttpHelper;
import com.branerio.sdk.facesign.utils.StringUtils;
import com.branerio.sdk.facesign.webank.FaceVerifyManager;
import com.webank.wbcloudfaceverify2.ui.FaceVerifyStatus;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class VivoFaceVerifier {

    /**
     * Relative path; requestPrepare appends it to ApiUtils.baseUrl to form the full request URL.
     */
    private static final String PREPARE_PATH = "vivodetection/prepare4VivoDetection";

    private static volatile VivoFaceVerifier instance;

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first read see a fully
     * built instance, and the lock ensures only one instance is created when several threads
     * arrive together.
     */
    public static VivoFaceVerifier getInstance() {
        if (instance == null) {
            synchronized (VivoFaceVerifier.class) {
                if (instance == null) {
                    instance = new VivoFaceVerifier();
                }
            }
        }

        return instance;
    }


    /**
     * Starts liveness verification for the given person. bizNo is optional and only sent when
     * non-empty. Every result reaches resultListener as onResultError or onResultSuccess, including
     * the empty-vdUuid case below.
     */
    public void verifyIdentity(final Context context, String name, String idNo, String bizNo,
                               final GdcaResultListener resultListener) {
        try {
            // The rest of the flow runs only inside these callbacks. A successful reply with a
            // vdUuid moves on to startVivoVerify, and every other path here ends in onResultError.
            requestPrepare(context, name, idNo, bizNo, new RequestCallBack() {
                @Override
                public void onSuccess(ResponseContent result) {
                    // isSuccess carries the server's own verdict. A reply that arrived but failed
                    // is forwarded in the else branch below with the server's code and message.
                    if (result.isSuccess()) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            String vdUuid = null;
                            // With has() plus optString, a missing key leaves null and an empty
                            // value gives an empty string, and both fail the isEmpty check.
                            // Example: {} and {"vdUuid":""} both end in JSON_ERROR, while
                            // {"vdUuid":"a1"} goes on to startVivoVerify.
                            if (object.has("vdUuid")) {
                                vdUuid = object.optString("vdUuid");
                            }
                            // With no vdUuid the flow stops here and resultListener is told of the
                            // unusable response.
                            if (StringUtils.isEmpty(vdUuid)) {
                                if (resultListener != null) {
                                    resultListener.onResultError(CaErrorCode.JSON_ERROR.getErrorCode(), CaErrorCode.JSON_ERROR.getMsg());
                                }
                                return;
                            }
                            // From here the outcome comes from VivoSignHandler's callback, adapted
                            // in startVivoVerify.
                            startVivoVerify(context, vdUuid, resultListener);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Like the other branches this one checks resultListener for null.
                            if (resultListener != null) {
                                resultListener.onResultError(CaErrorCode.JSON_ERROR.getErrorCode(), CaErrorCode.JSON_ERROR.getMsg());
                            }

                        }
                    } else if (resultListener != null) {
                        resultListener.onResultError(result.getCode(), result.getMessage());
                    }
                }

                @Override
                public void onTimeout(boolean needRetry, String note) {
                    // The base class handling runs first. After that, needRetry and note are not
                    // passed on, and the listener only sees NETWORK_TIMEOUT_ERROR.
                    super.onTimeout(needRetry, note);
                    if (resultListener != null) {
                        resultListener.onResultError(CaErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), CaErrorCode.NETWORK_TIMEOUT_ERROR.getMsg());
                    }
                }

                @Override
                public void onError(int code, Call call, Exception e) {
                    if (resultListener != null) {
                        // The transport code is passed through as the error code, with the
                        // exception's message as the text.
                        resultListener.onResultError(code, e.getMessage());
                    }
                }

                @Override
                public void onFail(int code, String msg) {
                    if (resultListener != null) {
                        resultListener.onResultError(code, msg);
                    }
                }
            });
        } catch (Exception e) {

        }
    }


    /**
     * 采用凭证认证，获取凭证之后，开启认证
     */
    public void verifyWithVoucher(final Context context, final String name, final String idNo,
                                  String bizNo,
                                  final GdcaResultListener caCompleteListener) {


        // startVerifyLegacy is reached only from onResultSuccess. A failed voucher request is
        // therefore forwarded through onResultError and no face verification starts.
        SdkManager.getInstance().getVoucherId(context, bizNo, new GdcaResultListener() {
            @Override
            public void onResultSuccess(String result) {
                //1.需要先设置voucher
                SdkManager.setVoucherId(result);
                //2.startVerify
                FaceVerifyManager.getInstance().startVerifyLegacy(context, name, idNo, "1", FaceVerifyStatus.Mode.ADVANCED, new FaceVerifyManager.WebankCallback() {
                    @Override
                    public void onFail2(int code, String msg) {
                        if (caCompleteListener != null) {
                            caCompleteListener.onResultError(code, msg);
                        }
                    }

                    @Override
                    public void onShowLoading() {

                    }

                    @Override
                    public void onDismissLoading() {

                    }

                    // onResult is forwarded as an error, just like onFail2 and onError4; only
                    // onSuccess3 produces onResultSuccess.
                    @Override
                    public void onResult(int code, String msg) {

                        if (caCompleteListener != null) {
                            caCompleteListener.onResultError(code, msg);
                        }
                    }

                    @Override
                    public void onSuccess3(String signUuid) {
                        if (caCompleteListener != null) {
                            caCompleteListener.onResultSuccess(signUuid);
                        }
                    }

                    @Override
                    public void onError4(int code, String error) {
                        if (caCompleteListener != null) {
                            caCompleteListener.onResultError(code, error);
                        }
                    }
                });
            }

            @Override
            public void onResultError(int errorCode, String msg) {
                if (caCompleteListener != null) {
                    caCompleteListener.onResultError(errorCode, msg);
                }
            }
        });
    }

    /**
     * Adapts VivoCallback to GdcaResultListener. onStart and onFinish are ignored, onSuccess2
     * becomes onResultSuccess, and the three failure callbacks become onResultError with their own
     * code and text. Because getInstance returns one shared handler, this callback replaces any
     * callback it held before.
     */
    private void startVivoVerify(Context context, String vdUuid,
                                 final GdcaResultListener resultListener) {
        VivoSignHandler.getInstance(context).startVerify(context, vdUuid, FaceVerifyStatus.Mode.ADVANCED, new VivoSignHandler.VivoCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess2(String signUuid) {
                if (resultListener != null) {
                    resultListener.onResultSuccess(signUuid);
                }
            }

            @Override
            public void onUserCancel(int errorCode, String error) {
                if (resultListener != null) {
                    resultListener.onResultError(errorCode, error);
                }
            }

            @Override
            public void onException(int errorCode, String msg) {
                if (resultListener != null) {
                    resultListener.onResultError(errorCode, msg);
                }
            }

            @Override
            public void onVerifyError(int errorCode, String error) {
                if (resultListener != null) {
                    resultListener.onResultError(errorCode, error);
                }
            }
        });
    }

    /**
     * 请求活体检测的准备数据，返回内容中含有vdUuid
     *
     * @throws JSONException
     */
    public void requestPrepare(final Context context, String name, String idNo, String bizNo,
                               RequestCallBack callBack) throws JSONException {
        String url = ApiUtils.baseUrl + PREPARE_PATH;
        JSONObject object = new JSONObject();
        object.put("name", name);
        object.put("idNo", idNo);
        // bizNo is left out of the body entirely when it is null or empty, rather than being sent
        // as an empty value.
        if (!StringUtils.isEmpty(bizNo)) {
            object.put("bizNo", bizNo);
        }
        // A JSONException from put propagates to the caller before any request is made; request
        // outcomes reach callBack.
        HttpHelper.getDefault().postJson(context, url, "", object, callBack);

    }


}
