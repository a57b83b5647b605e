/*
 * Handles approval of a PC login request on the phone. launchPcLogin fetches the request, then
 * either hands it to MainH5Activity or opens this activity with the request identifiers as extras.
 * Pressing confirm first updates the certificate type. The user then proves identity with
 * biometrics, when these are enabled and a biometrics PIN is stored, or by typing a PIN. Either
 * PIN goes to KeyManager; its signature is stored in the signature field and sent with the other
 * request fields through submitResult as status 1, while cancel, back and PIN-dialog cancel send
 * status 0. Request fields are reloaded on every delivered intent, and the face screen's results
 * come back through EventBus.
 */
package com.branerio.app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.com.branerio.hospital.R;

import com.branerio.app.base.App;
import com.branerio.app.bean.PushNotificationEvent;
import com.branerio.app.biometric.BiometricCallback;
import com.branerio.app.biometric.BiometricController;
import com.branerio.app.biometric.BiometricUtils;
import com.branerio.app.h5.MainH5Activity;
import com.branerio.app.utils.HonorUtils;
import com.branerio.sdk.facesign.GdcaResultListener;
import com.branerio.sdk.facesign.ResultCallback;
import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.activate.FinishReCertActivity;
import com.branerio.sdk.facesign.base.BaseActivity;
import com.branerio.sdk.facesign.u.SimpleCallbackAdapter;
import com.branerio.sdk.facesign.storage.H5DataStore;
import com.branerio.sdk.facesign.model.AccountBean;
import com.branerio.sdk.facesign.model.CloudBizInfo;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.pin.PinInputDialog;
import com.branerio.sdk.facesign.utils.DialogHelper;
import com.branerio.sdk.facesign.utils.KeyManager;
import com.branerio.sdk.facesign.utils.LoadingDialogHelper;
import com.branerio.sdk.facesign.utils.PreferencesHelper;
import com.test.facemanagertest.FaceResultEvent;
import com.test.facemanagertest.HwFaceActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthPCLoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Status values that submitResult passes to confirmLogin: 0 for a declined or abandoned
     * request, 1 after a signature was produced.
     */
    private static final int STATUS_CANCEL = 0;
    private static final int STATUS_CONFIRM = 1;
    private Button btnCancel;
    private Button btnSure;
    private String relBizNo;
    private String identifyUuid;
    private String taskUuid;
    private String appUuid;
    private String cloudBizId;
    private String authKey;
    /**
     * Filled only by KeyManager's sign callback and cleared when a confirm submission fails or a
     * new intent arrives, so a cancel normally sends an empty value.
     */
    private String signature = "";
    /**
     * Replaced on every signWithPin call, so the field holds the KeyManager whose callback is
     * pending.
     */
    private KeyManager faceSignHelper;
    /**
     * The most recent PIN dialog, or null if none has been shown; signWithPin reads it to remember
     * the PIN after a successful confirm.
     */
    private PinInputDialog pinDialog;
    /**
     * Set when the expiring-certificate dialog is cancelled, so a dismiss callback that follows
     * does not open a second PIN dialog.
     */
    private boolean renewDismissed = false;

    /**
     * Biometrics are offered only when all four conditions hold: a login token exists, the device
     * reports biometrics usable, the PC face-login setting equals 1, and the token's user info
     * carries a non-empty biometrics PIN, which later stands in for a typed PIN.
     */
    private boolean isBiometricAvailable() {
        int pcFaceIdLogin = H5DataStore.getPcFaceIdLogin();
        AccountBean.Token token = H5DataStore.getAccount().getToken();
        boolean biometricOpen = BiometricUtils.isBiometricAvailable(this);
        if (token != null && biometricOpen) {
            if (pcFaceIdLogin == 1) {
                if (!TextUtils.isEmpty(token.getUserInfo().getBiometricsPin())) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 请求 PC 登录授权信息并打开授权界面
     */
    public static void launchPcLogin(final Context context, final String relBizNo, final String jpushUuid) {
        // Without a work number nothing is requested; a toast explains why.
        if (TextUtils.isEmpty(relBizNo)) {
            Toast.makeText(context, "工号获取为空，无法打开授权界面", Toast.LENGTH_SHORT).show();
            return;
        }
        SdkManager.getInstance().getAuthInfo(context, relBizNo, jpushUuid, new ResultCallback<ResponseContent>() {
            @Override
            public void onError(int errCode, String errMsg) {
                // Errors are shown only when the message is non-empty and is not the literal text
                // "null".
                if (!TextUtils.isEmpty(errMsg) && !"null".equals(errMsg))
                    Toast.makeText(context, "" + errMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseContent responseContent) {
                // Any non-zero response code is dropped without feedback.
                if (responseContent.getCode() == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseContent.getContent());
                        // The request must carry identifyUuid; taskUuid and appUuid become empty
                        // strings through optString when absent.
                        if (!jsonObject.has("identifyUuid")) {
                            Toast.makeText(context, "参数错误", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // When this version check passes, the request goes to MainH5Activity
                        // instead of this activity; it is dropped silently if either the H5 login
                        // URL or the stored URL is empty.
                        if (H5DataStore.checkVersion("2.0.0")) {
                            String h5LoginUrl = H5DataStore.getH5LoginUrl();
                            String url = PreferencesHelper.getUrl(App.getInstance());
                            if (TextUtils.isEmpty(h5LoginUrl) || TextUtils.isEmpty(url)) return;
                            // A live MainH5Activity receives the whole JSON as a
                            // PushNotificationEvent; otherwise one is started with the identifiers
                            // and the cloud business id.
                            if (MainH5Activity.isAlive()) {
                                PushNotificationEvent pushNotificationEvent = new PushNotificationEvent();
                                pushNotificationEvent.content = jsonObject.toString();
                                EventBus.getDefault().post(pushNotificationEvent);
                            } else {
                                MainH5Activity.startWithIdentify(context, jsonObject.optString("identifyUuid"), jsonObject.optString("appUuid"), CloudBizInfo.getInstance(context).getId() + "");
                            }
                        } else {
                            String identifyUuid = jsonObject.optString("identifyUuid");
                            String taskUuid = jsonObject.optString("taskUuid");
                            String appUuid = jsonObject.optString("appUuid");
                            Log.d("devuser", "---identifyUuid= " + identifyUuid + " taskUuid= " + taskUuid + " appUuid= " + appUuid);
                            Intent intent = new Intent(context, AuthPCLoginActivity.class);
                            intent.putExtra("relBizNo", relBizNo);
                            intent.putExtra("identifyUuid", identifyUuid);
                            intent.putExtra("taskUuid", taskUuid);
                            intent.putExtra("appUuid", appUuid);
                            // NEW_TASK lets the start work from a non-activity context, and
                            // REORDER_TO_FRONT reuses a running instance, which then receives the
                            // extras through onNewIntent.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            context.startActivity(intent);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    private void startBiometricLogin() {
        // An enrolled face opens HwFaceActivity with type 1; its result returns as a
        // FaceResultEvent handled in onFaceResult.
        if (BiometricUtils.hasEnrolledHuaweiFace(this)) {
            Intent intent = new Intent(this, HwFaceActivity.class);
            intent.putExtra("type", 1);
            startActivity(intent);
        } else {
            // Below API 23 neither a prompt nor the PIN dialog is opened.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                BiometricController biometricController = BiometricController.builder()
                        .setContext(getApplication())
                        .setTitle("面容/指纹认证登录")
                        .setSubtitle("")
                        .setNegativeButtonText("取消")
                        .setCallback(new BiometricCallback() {

                            @Override
                            public void onAuthSucceeded() {
                                // Success signs with the stored biometrics PIN rather than asking
                                // the user for one.
                                AccountBean.Token token = H5DataStore.getAccount().getToken();
                                String biometricsPin = token.getUserInfo().getBiometricsPin();
                                signWithPin(context, biometricsPin);
                            }

                            @Override
                            public void onAuthError(int errorCode, String msg) {
                                // The toast appears only with a non-empty message, but the PIN
                                // dialog opens on every error.
                                if(!TextUtils.isEmpty(msg))
                                    Toast.makeText(context, "验证失败,已切换其他登录方式", Toast.LENGTH_SHORT).show();
                                showPinDialog();
                            }

                            @Override
                            public void onAuthHelp(String msg) {
                                // Do Nothing
                            }

                            @Override
                            public void onAuthFailed() {
                                // A failed attempt falls back to the PIN dialog only when the
                                // upper-cased Build.BRAND contains the checked text or
                                // HonorUtils.getHonorSdkInt() returns 35 or more; otherwise this
                                // callback does nothing.
                                if (Build.BRAND.toUpperCase().contains("HUAWEI") || HonorUtils.getHonorSdkInt() >= 35) {
                                    Toast.makeText(context, "验证失败,已切换其他登录方式", Toast.LENGTH_SHORT).show();
                                    showPinDialog();
                                }
                            }

                            @Override
                            public void onCancel() {
                                // Cancelling the prompt offers the PIN dialog instead of closing
                                // the request.
                                showPinDialog();
                            }
                        })
                        .build();
                biometricController.authenticate(this);
            }
        }
    }

    private void readIntentExtras(Intent intent) {
        // Every intent reaching here must carry extras; launchPcLogin sets all four keys, and a
        // missing key falls back to an empty string.
        relBizNo = intent.getExtras().getString("relBizNo", "");
        // Clearing the signature keeps a previous request's value from being submitted with the
        // new identifiers.
        signature = "";
        identifyUuid = intent.getExtras().getString("identifyUuid", "");
        taskUuid = intent.getExtras().getString("taskUuid", "");
        appUuid = intent.getExtras().getString("appUuid", "");
        cloudBizId = "" + CloudBizInfo.getInstance(context).getId();
        // Joins the first element of the stored app id and secret pair, the work number,
        // identifyUuid and the current milliseconds with colons, e.g. "A1:E100:u7:<millis>", so
        // each delivered intent gets a fresh key.
        authKey = PreferencesHelper.getAppIdAndSecret(context)[0] + ":" + relBizNo + ":" + identifyUuid + ":" + System.currentTimeMillis();
    }

    /**
     *
     * @param result 华为人脸识别结果：-1、-2 验证失败，-3 改用 PIN 码，其他为验证通过
     */
    private void handleFaceResult(int result) {
        // Any value other than the three listed, e.g. 0 or 5, counts as success and signs directly
        // with the stored biometrics PIN, without showing the loading dialog.
        if (result == -1) { Toast.makeText(context, "验证失败,已切换其他登录方式", Toast.LENGTH_SHORT).show();showPinDialog();
        } else if (result == -2) { Toast.makeText(context, "验证失败,已切换其他登录方式", Toast.LENGTH_SHORT).show();showPinDialog();
        } else if (result == -3) { showPinDialog();
        } else {
            AccountBean.Token token = H5DataStore.getAccount().getToken();
            String biometricsPin = token.getUserInfo().getBiometricsPin();
            signWithPin(context, biometricsPin);
        }
    }

    private void startCertRenew() {
        CloudBizInfo noteInfo = CloudBizInfo.getInstance(context);
        // The check uses the work number from CloudBizInfo, not the relBizNo extra; a result of
        // exactly "true" asks for confirmation first, any other string resets at once, and errors
        // are ignored.
        SdkManager.getInstance().checkAuthorized(this, noteInfo.getRelBizNo(), new GdcaResultListener() {
            @Override
            public void onResultSuccess(String data) {
                if ("true".equals(data)) {
                    showAuthorizedDialog();
                } else {
                    resetCertificate();
                }
            }

            @Override
            public void onResultError(int code, String msg) {
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_pc_login);
        // The isRegistered guard matters because EventBus throws when the same subscriber
        // registers twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        initView();
        readIntentExtras(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance must reload all request fields and build a fresh authKey, or it would
        // confirm the old request.
        readIntentExtras(intent);
    }

    /**
     * 重置证书
     */
    private void resetCertificate() {
        // Uses the relBizNo extra; on success the re-certification completion screen is opened.
        SdkManager.getInstance().resetCert(context, relBizNo, new GdcaResultListener() {
            @Override
            public void onResultSuccess(String data) {
                Toast.makeText(context, "证书重置成功", Toast.LENGTH_SHORT).show();
                FinishReCertActivity.start(context);
            }

            @Override
            public void onResultError(int code, String msg) {
                Toast.makeText(context, "" + msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 受否已授权
     *
     */
    private void showAuthorizedDialog() {
        // Only confirm leads anywhere, to resetCertificate; cancel and dismiss leave the
        // certificate as it is.
        DialogHelper.getInstance().showAlertDialog(
                this,
                getResources().getString(R.string.text_empower_isauthorized),
                getResources().getString(R.string.text_sure),
                new SimpleCallbackAdapter() {
                    @Override
                    public void onConfirm() {
                        resetCertificate();
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onDismiss2() {

                    }
                });
    }

    /**
     * 提交授权结果
     */
    public void submitResult(final int status, final ResultCallback<ResponseContent> listener) {
        // Sends the current values of all request fields; status 1 depends on onSignResult having
        // filled signature first. Cancel paths pass null and close without waiting.
        SdkManager.getInstance().confirmLogin(context, relBizNo, signature, identifyUuid, taskUuid, appUuid, status, cloudBizId, authKey, listener);
    }

    public void showPinDialog() {
        // With a stored PIN, that PIN is first written to preferences and the three-argument
        // dialog variant is used; otherwise the two-argument one.
        if (H5DataStore.hasPin()) {
            PreferencesHelper.savePin(context, H5DataStore.getPin());
            pinDialog = new PinInputDialog(context, true, false);
        } else {
            pinDialog = new PinInputDialog(context, true);
        }
        pinDialog.setInputListener(new PinInputDialog.PinInputListener() {
            @Override
            public void onCancel2(Dialog dialog) {
                // Cancelling reports status 0; the activity closes only when that report succeeds,
                // while the dialog closes at once.
                submitResult(STATUS_CANCEL, new ResultCallback<ResponseContent>() {
                    @Override
                    public void onError(int errCode, String errMsg) {
                        Toast.makeText(context, "" + errMsg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseContent responseContent) {
                        Toast.makeText(context, "" + responseContent.getMessage(), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
                dialog.dismiss();
            }

            @Override
            public void onConfirm(Dialog dialog, StringBuilder pin) {
                // The loading indicator is dismissed in either submit callback inside signWithPin.
                LoadingDialogHelper.getInstance().showLoading(context);
                signWithPin(context, pin.toString());
                dialog.dismiss();
            }
        });
        pinDialog.show();
    }

    @Override
    public void initView() {
        btnSure = (Button) findViewById(R.id.btn_sure);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnSure.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    /**
     * 签名并提交确认结果
     *
     * @param pin PIN 码
     */
    private void signWithPin(final Context context, final String pin) {
        // A new KeyManager is made per call; the confirm is submitted only once onSignResult
        // delivers the signed value.
        faceSignHelper = new KeyManager(new KeyManager.KeyListener() {
            @Override
            public void onSignResult(String signerStr) {
                // The field must be set before submitResult, which reads it instead of taking a
                // parameter.
                signature = signerStr;
                submitResult(STATUS_CONFIRM, new ResultCallback<ResponseContent>() {
                    @Override
                    public void onError(int errCode, String errMsg) {
                        dismissLoading();
                        // Clearing on failure stops a stale signature from going out with a later
                        // cancel or retry.
                        AuthPCLoginActivity.this.signature = "";
                        Toast.makeText(context, "" + errMsg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseContent responseContent) {
                        dismissLoading();
                        Toast.makeText(context, "" + responseContent.getMessage(), Toast.LENGTH_SHORT).show();
                        finish();
                        // The PIN is remembered only after a response with code 0, and only if a
                        // PIN dialog was shown at some point; on the biometric path pinDialog may
                        // still be null.
                        if (pinDialog != null && responseContent.getCode() == 0) {
                            pinDialog.savePinIfRemembered(pin);
                        }
                    }
                });
            }

            @Override
            public void onKeyResult(String keyStr) {

            }
        });
        // Starts signing; results arrive through the listener above, and onKeyResult is ignored.
        faceSignHelper.encryptWithPublicKey(pin, context);
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animation resources turn off the exit transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // Back reports status 0 without waiting for the response.
        submitResult(STATUS_CANCEL, null);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_sure) {
            // The certificate type is set to 1 before any identity check.
            SdkManager.getInstance().updateCertType(
                    context,
                    relBizNo,
                    1,
                    new GdcaResultListener() {
                        @Override
                        public void onResultError(int resultCode, String errMsg) {
                            // Result 10003 only shows an alert whose callbacks are all empty, so
                            // the request stays open; 10009 and 1 go on to authentication just as
                            // success does; any other code shows its message.
                            if (10003 == resultCode) {
                                showCertExpiredDialog();
                            } else if (10009 == resultCode
                                    || 1 == resultCode) {
                                authenticate();
                            } else {
                                Toast.makeText(context, "" + errMsg, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onResultSuccess(String certificateCn) {
                            authenticate();
                        }
                    });
        } else if (v.getId() == R.id.btn_cancel) {
            // Cancel closes at once, without waiting for the status 0 response.
            submitResult(STATUS_CANCEL, null);
            finish();
        }
    }


    private void showCertExpiredDialog() {
        DialogHelper.getInstance().showAlertDialog(context,
                "您的数字证书已过期，为了更好的使用业务，请立即更新证书！",
                "确定",
                new SimpleCallbackAdapter() {
                    @Override
                    public void onConfirm() {

                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onDismiss2() {

                    }
                });
    }


    private void showCertExpiringDialog() {
        // Confirm starts certificate renewal. Cancel sets renewDismissed and opens the PIN dialog.
        // A dismiss opens the PIN dialog only when no cancel came first, then clears the flag, so
        // a cancel followed by a dismiss shows one dialog.
        DialogHelper.getInstance().showConfirmDialog(context,
                "您的数字证书即将过期，为了更好的使用业务，请立即更新证书！",
                "取消",
                "更新证书",
                new SimpleCallbackAdapter() {
                    @Override
                    public void onConfirm() {
                        startCertRenew();
                    }

                    @Override
                    public void onCancel() {
                        renewDismissed = true;
                        showPinDialog();
                    }

                    @Override
                    public void onDismiss2() {
                        if (!renewDismissed) {
                            showPinDialog();
                        }
                        renewDismissed = false;
                    }
                });
        // The time is saved as soon as the dialog is shown, whatever the user then chooses.
        PreferencesHelper.saveTime(context);
    }


    private void authenticate() {
        // Takes the biometric path when every isBiometricAvailable condition holds, else the PIN
        // dialog.
        if (isBiometricAvailable()) {
            startBiometricLogin();
        } else {
            showPinDialog();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFaceResult(FaceResultEvent event) {
        // Only type 1 events, the type startBiometricLogin sends, are handled; MAIN thread mode
        // lets the handler show toasts and dialogs.
        if (event.getType() == 1) handleFaceResult(event.getResult());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the guarded register in onCreate, so a destroyed activity receives no further
        // events.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }
}
