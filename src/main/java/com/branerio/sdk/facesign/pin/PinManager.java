/*
 * Provides one shared instance that starts the PIN setting, reset, SMS and agreement activities
 * and relays their results, plus two direct operations: generating a key and requesting a
 * certificate, and signing a protocol hash with a stored key. Each open or start method stores one
 * listener per flow and launches the activity. The matching on...Result method calls that listener
 * once and clears it, so a later result with no new open is dropped, and reopening a flow before
 * its result replaces the earlier listener. Outcomes arrive as a result code plus a cause code and
 * message.
 */
package com.branerio.sdk.facesign.pin;

import android.content.Context;

import com.branerio.sdk.facesign.AgreementActivity;
import com.branerio.sdk.facesign.AuthType;
import com.branerio.sdk.facesign.CaErrorCode;
import com.branerio.sdk.facesign.api.CertApi;
import com.branerio.sdk.facesign.api.ErrorLogApi;
import com.branerio.sdk.facesign.model.ProtocolSignHash;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.utils.DeviceInfoUtils;
import com.branerio.sdk.facesign.utils.KeyManager;
import com.branerio.sdk.facesign.utils.LoadingDialogHelper;
import com.branerio.sdk.facesign.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密码管理
 */
public class PinManager {

    /**
     * Passed as the first argument to SettingListener and OperationListener.
     */
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_CANCELLED = 10003;
    public static final int RESULT_FAILURE = 10004;

    /**
     * volatile lets getInstance's double-checked locking publish a fully built instance to other
     * threads.
     */
    private static volatile PinManager instance;

    private SettingListener settingListener;
    private ResetFinishListener resetListener;
    private SmsCodeListener smsListener;
    private ProtocolListener agreementListener;

    /**
     * Reassigned on every verifyPinAndSign call.
     */
    private KeyManager pinHelper;

    /**
     * Uses the settingListener parameter, not the stored field. On success it reads uuid and
     * renames the temporary key to that certificate id, reporting success only if the rename
     * returns true. A missing uuid reports OTHER_ERROR, and a timeout also pushes an error log. A
     * JSONException thrown while sending is only printed, so the listener is never called.
     */
    private void requestCert(final Context context, final String publicKey, final SettingListener settingListener) {
        try {
            CertApi.issueCertPartner(context, publicKey, new RequestCallBack() {
                @Override
                public void onBefore() {
                    LoadingDialogHelper.getInstance().showLoading(context);
                }

                @Override
                public void onError(int countDown, Call call, Exception e) {
                    settingListener.onError3(RESULT_FAILURE, countDown, e.getMessage());
                }

                @Override
                public void onFail(int code, String message) {
                    settingListener.onError3(RESULT_FAILURE, code, message);
                }

                @Override
                public void onSuccess(ResponseContent result) {
                    if (result.isSuccess()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            Object cid = jsonObject.opt("uuid");
                            if (cid != null) {
                                String certId = cid.toString();
                                boolean isCertWriteSucc = KeyManager.renameTempKey(context, certId);
                                if (isCertWriteSucc) {
                                    //证书写入成功
                                    settingListener.onError3(RESULT_SUCCESS, result.getCode(), result.getMessage());
                                } else {
                                    //证书写入失败
                                    settingListener.onError3(RESULT_FAILURE, CaErrorCode.CERT_WRITE_ERROT.getErrorCode(), CaErrorCode.CERT_WRITE_ERROT.getMsg());
                                }
                            } else {
                                settingListener.onError3(RESULT_FAILURE, CaErrorCode.OTHER_ERROR.getErrorCode(), CaErrorCode.OTHER_ERROR.getMsg());
                            }
                        } catch (Exception e) {
                            settingListener.onError3(RESULT_FAILURE, CaErrorCode.OTHER_ERROR.getErrorCode(), e.getMessage());
                        }
                    } else {
                        settingListener.onError3(RESULT_FAILURE, result.getCode(), result.getMessage());
                    }
                }

                @Override
                public void onTimeout(boolean needRetry, String result) {
                    ErrorLogApi.pushErrorLog(context, AuthType.CERT.toString(), CaErrorCode.CREATE_CERT_TIMEOUT_ERROR.getMsg());
                    settingListener.onError3(RESULT_FAILURE, CaErrorCode.CREATE_CERT_TIMEOUT_ERROR.getErrorCode(), CaErrorCode.CREATE_CERT_TIMEOUT_ERROR.getMsg());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * The second null check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static PinManager getInstance() {
        if (instance == null) {
            synchronized (PinManager.class) {
                if (instance == null) {
                    instance = new PinManager();
                }
            }
        }
        return instance;
    }


    /**
     * Sends the signed value with the protocol uuid. Every outcome, including timeouts and
     * exceptions thrown while sending, reaches onError2 with RESULT_SUCCESS or RESULT_FAILURE.
     */
    private void signProtocol(Context mContext, int scenario, ProtocolSignHash protocolSignHash, String encryptKey, final OperationListener operationListener) {
        try {
            CertApi.protocolSign(mContext, scenario, encryptKey, protocolSignHash.getUuid(), new RequestCallBack() {
                @Override
                public void onError(int countDown, Call call, Exception e) {
                    operationListener.onError2(RESULT_FAILURE, countDown, e.getMessage());
                }

                @Override
                public void onFail(int code, String message) {
                    operationListener.onError2(RESULT_FAILURE, code, message);
                }

                @Override
                public void onSuccess(ResponseContent result) {
                    if (result.isSuccess()) {
                        operationListener.onError2(RESULT_SUCCESS, result.getCode(), result.getMessage());
                    } else {
                        operationListener.onError2(RESULT_FAILURE, result.getCode(), result.getMessage());
                    }
                }

                @Override
                public void onTimeout(boolean needRetry, String result) {
                    operationListener.onError2(RESULT_FAILURE, CaErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), CaErrorCode.NETWORK_TIMEOUT_ERROR.getMsg());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            operationListener.onError2(RESULT_FAILURE, CaErrorCode.OTHER_ERROR.getErrorCode(), e.getMessage());
        }
    }

    public void onSmsResult(int code, String msg, ResponseContent result) {
        // Delivers at most once, then drops the listener.
        if (smsListener != null) {
            smsListener.onResult(code, msg, result);
        }
        smsListener = null;
    }

    /**
     * 开启短信验证
     */
    public void startSmsVerify(Context mContext, String authedid, SmsCodeListener smsListener) {
        // Stores the listener before launching, so onSmsResult can reach it.
        this.smsListener = smsListener;
        PinSMSActivity.start(mContext, authedid);
    }


    public void onSettingResult(int result, int cause, String info) {
        // Delivers at most once, then drops the listener, so the same SettingListener is not
        // reused by a later flow.
        if (settingListener != null) {
            settingListener.onError3(result, cause, info);
        }
        settingListener = null;
    }

    public void onAgreementResult(int result, String info, long protocolId) {
        if (agreementListener != null) {
            agreementListener.onResult(result, info, protocolId);
        }
        agreementListener = null;
    }


    public SettingListener getSettingListener() {
        return settingListener;
    }

    /**
     * 打开PIN码设置页面
     *
     * @param context         上下文
     */
    public void openPinSettingSkippable(Context context, String relBizNo, SettingListener settingListener) {
        this.settingListener = settingListener;
        // Differs from openPinSetting only in passing true as the last flag to PinSettingActivity.
        PinSettingActivity.start(context, null, relBizNo, true);
    }

    /**
     * 打开PIN码设置页面
     *
     * @param context         上下文
     */
    public void openPinSetting(Context context, String relBizNo, SettingListener settingListener) {
        this.settingListener = settingListener;
        PinSettingActivity.start(context, null, relBizNo, false);
    }

    /**
     * 重置流程结束回调
     */
    public void onResetFinish(int requestCode) {
        // Delivers at most once, then drops the listener.
        if (resetListener != null) {
            resetListener.onFinish(requestCode);
        }
        resetListener = null;
    }


    /**
     * 重置密码
     */
    public void openPinCheck(Context mContext, String relBizNo, ResetFinishListener resetListener) {
        this.resetListener = resetListener;
        PinCheckValidActivity.start(mContext, relBizNo);
    }

    /**
     * 证书协议确认
     */
    public void openAgreement(Context mContext, ProtocolListener agreementListener) {
        // Shares agreementListener with openAgreementAlt, so whichever opened last receives the
        // result.
        this.agreementListener = agreementListener;
        AgreementActivity.start(mContext);
    }

    public void openAgreementAlt(Context mContext, ProtocolListener agreementListener) {
        this.agreementListener = agreementListener;
        AgreementActivity.startWithJump(mContext);
    }

    /**
     * 首先进行PIN码验证，然后再签章
     */
    public void verifyPinAndSign(final Context context, final int scenario, final ProtocolSignHash protocolSignHash, final OperationListener operationListener) {
        final List<String> pins = new ArrayList<>();


        // A null sign result is treated as a wrong PIN and logged; any other value goes to
        // signProtocol.
        pinHelper = new KeyManager(new KeyManager.KeyListener() {

            @Override
            public void onKeyResult(String result) {

            }

            @Override
            public void onSignResult(String result) {
                if (result == null) {
                    ErrorLogApi.pushErrorLog(context, AuthType.PIN.toString(), CaErrorCode.PIN_MATCH_ERROR.getMsg());
                    //PIN码验证错误
                    operationListener.onError2(RESULT_FAILURE, CaErrorCode.PIN_MATCH_ERROR.getErrorCode(), CaErrorCode.PIN_MATCH_ERROR.getMsg());
                } else {
                    signProtocol(context, scenario, protocolSignHash, result, operationListener);
                }
            }
        });

        // Signs only when a key file exists for the certificate uuid, passing the device id from
        // DeviceInfoUtils and the sign hash; otherwise it reports PIN_LOST_ERROR without signing.
        if (KeyManager.hasKeyFile(context, protocolSignHash.getCertUuid())) {
            pinHelper.signWithStoredKey(context, protocolSignHash.getCertUuid(), DeviceInfoUtils.getDeviceId2(context), protocolSignHash.getSignHash(), null);
        } else {
            operationListener.onError2(RESULT_FAILURE, CaErrorCode.PIN_LOST_ERROR.getErrorCode(), CaErrorCode.PIN_LOST_ERROR.getMsg());
        }
    }

    /**
     * 生成密钥后申请证书
     */
    public void checkPinAndCreateCert(final Context context, final SettingListener settingListener) {

        // This local KeyManager shadows the pinHelper field. An empty public key from generation
        // reports PIN_FORMAT_ERROR; otherwise requestCert runs with it.
        KeyManager pinHelper = new KeyManager(new KeyManager.KeyListener() {

            @Override
            public void onKeyResult(String result) {
                if (StringUtils.isEmpty(result)) {
                    settingListener.onError3(RESULT_FAILURE, CaErrorCode.PIN_FORMAT_ERROR.getErrorCode(), CaErrorCode.PIN_FORMAT_ERROR.getMsg());
                    return;
                }
                requestCert(context, result, settingListener);
            }

            @Override
            public void onSignResult(String result) {

            }
        });
        LoadingDialogHelper.getInstance().showLoading(context);
        String pin = DeviceInfoUtils.getDeviceId2(context);
        // The key is generated with the device id as its pin argument.
        pinHelper.generateKey(context, pin);

    }


    /**
     * Receives the request code when the reset flow ends.
     */
    public interface ResetFinishListener {

        void onFinish(int requestCode);
    }

    /**
     * Receives the setting or certificate outcome as result, cause code and message.
     */
    public interface SettingListener {

        void onError3(int result, int cause, String info);
    }

    public interface ProtocolListener {

        void onResult(int resultCode, String msg, long currentTimeMilis);
    }

    /**
     * Receives the signing outcome as result, cause code and message.
     */
    public interface OperationListener {

        void onError2(int result, int cause, String info);
    }

    public interface SmsCodeListener {

        void onResult(int resultCode, String msg, ResponseContent responseContent);
    }
}
