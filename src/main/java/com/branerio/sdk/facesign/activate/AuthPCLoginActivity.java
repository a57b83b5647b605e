/*
 * Handles a login request raised from a PC by scanning a code. The static start method asks
 * SdkManager for the pending PC login task of a work number, and on success opens this screen
 * carrying identifyUuid, taskUuid and appUuid. The screen keeps those ids together with a
 * requestId built when the intent is parsed. On confirm it checks the certificate, asks for the
 * PIN, has KeyManager produce a signature and submits it with status 1. Cancel, back and the PIN
 * dialog's cancel submit status 0 instead. Every submission goes through submitSign, which always
 * sends the current signature field, so that field stays empty until a signature callback has run.
 */
package com.branerio.sdk.facesign.activate;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.branerio.sdk.facesign.GdcaResultListener;
import com.branerio.sdk.facesign.R;
import com.branerio.sdk.facesign.ResultCallback;
import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.base.BaseActivity;
import com.branerio.sdk.facesign.model.CloudBizInfo;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.pin.PinInputDialog;
import com.branerio.sdk.facesign.storage.H5DataStore;
import com.branerio.sdk.facesign.u.SimpleCallbackAdapter;
import com.branerio.sdk.facesign.utils.DialogHelper;
import com.branerio.sdk.facesign.utils.KeyManager;
import com.branerio.sdk.facesign.utils.LoadingDialogHelper;
import com.branerio.sdk.facesign.utils.PreferencesHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @title: PC端扫码登录
 */
public class AuthPCLoginActivity extends BaseActivity implements View.OnClickListener {
    private Button sureButton, cancelButton;
    private String bizNo;
    private String identifyUuid;
    private String taskUuid;
    private String appUuid;
    /**
     * Stays empty for status 0 submissions; only onSignResult overwrites it, just before the
     * status 1 submit.
     */
    private String signature = "";
    private String bizId;
    /**
     * Built once per intent in parseIntent, so every submit from the same task shares it; a new
     * intent produces a new value.
     */
    private String requestId;
    private KeyManager signatureHelper;

    /**
     * Set by the expiring dialog's cancel handler so that its dismiss handler does not open a
     * second PIN dialog; reset on every dismiss.
     */
    private boolean certUpdating = false;

    /**
     * Values passed to submitSign as the status of the PC login authorization.
     */
    private static final int STATUS_DISMISS = 0;
    private static final int STATUS_SIGN = 1;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_pc_login);

        initView();

        // Fills the ids that submitSign later sends; onNewIntent repeats this for a new task.
        parseIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // With REORDER_TO_FRONT the existing instance is reused, so the new task's ids must
        // replace the old ones here; getIntent() is not updated by this path.
        parseIntent(intent);
    }

    /**
     * 查询PC登录任务后打开授权界面
     */
    public static void start(final Context context, final String relBizNo, final String jpushUuid) {
        // An empty work number stops here with a toast and no network call.
        if (TextUtils.isEmpty(relBizNo)) {
            Toast.makeText(context, "工号获取为空，无法打开授权界面", Toast.LENGTH_SHORT).show();
            return;
        }
        SdkManager.getInstance().getAuthInfo(context, relBizNo, jpushUuid, new ResultCallback<ResponseContent>() {
            @Override
            public void onError(int code, String error) {
                // Error text that is empty or the literal string "null" is not shown.
                if (!TextUtils.isEmpty(error) && !"null".equals(error)) {
                    Toast.makeText(context, "" + error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(ResponseContent object) {
                // Non-zero codes are ignored without any message; only code 0 can open the screen.
                if (object.getCode() == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(object.getContent());
                        // The content must carry identifyUuid; taskUuid and appUuid become empty
                        // strings through optString when absent.
                        if (!jsonObject.has("identifyUuid")) {
                            Toast.makeText(context, "参数错误", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String identify = jsonObject.optString("identifyUuid");
                        String task = jsonObject.optString("taskUuid");
                        String app = jsonObject.optString("appUuid");
                        Log.d("AuthPCLogin", "---identifyUuid= " + identify + " taskUuid= " + task + " appUuid= " + app);
                        Intent intent = new Intent(context, AuthPCLoginActivity.class);
                        intent.putExtra("relBizNo", relBizNo);
                        intent.putExtra("identifyUuid", identify);
                        intent.putExtra("taskUuid", task);
                        intent.putExtra("appUuid", app);
                        // NEW_TASK lets a non-activity context start the screen; REORDER_TO_FRONT
                        // brings an existing instance forward, which then receives these extras in
                        // onNewIntent instead of onCreate.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        context.startActivity(intent);
                    } catch (JSONException e) {
                        // A parse failure is only printed and no screen opens.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void parseIntent(Intent intent) {
        bizNo = intent.getExtras().getString("relBizNo", "");
        signature = "";
        identifyUuid = intent.getExtras().getString("identifyUuid", "");
        taskUuid = intent.getExtras().getString("taskUuid", "");
        appUuid = intent.getExtras().getString("appUuid", "");
        // bizId is the cached id turned into text. requestId joins the first element returned by
        // getAppIdAndSecret, the work number, identifyUuid and the current milliseconds with
        // colons, giving four colon-separated parts.
        bizId = CloudBizInfo.getInstance(context).getId() + "" ;
        requestId = PreferencesHelper.getAppIdAndSecret(context)[0] + ":" + bizNo + ":" + identifyUuid + ":" + System.currentTimeMillis();
    }

    @Override
    public void initView() {
        sureButton = findViewById(R.id.btn_sure);
        cancelButton = findViewById(R.id.btn_cancel);

        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Turns off the exit animation on every path that finishes this screen.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // Reports the decline before the activity closes; no listener is passed, so the reply is
        // not handled.
        submitSign(STATUS_DISMISS,null);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_sure) {
            // Code 10003 shows the expired alert and goes no further. Codes 10009 and 1 still open
            // the PIN dialog, as does success. Any other error code shows the error message.
            SdkManager.getInstance().updateCertType(context, bizNo, 1, new GdcaResultListener() {
                @Override
                public void onResultError(int code, String error) {
                    if (10003 == code) {
                        // 证书过期
                        showExpiredDialog();
                    } else if (10009 == code || 1 ==code) {
                        showPinDialog();
                    } else {
                        Toast.makeText(context, "" + error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onResultSuccess(String message) {
                    // 弹出校验PIN码
                    showPinDialog();
                }
            });
        } else if (v.getId() == R.id.btn_cancel) {
            // The decline is sent and the screen finishes at once, without waiting for the reply.
            submitSign(STATUS_DISMISS,null);
            finish();
        }
    }

    /**
     * 提交授权结果
     *
     * @param status   0：取消  1：签名
     */
    public void submitSign(final int status, final ResultCallback<ResponseContent> listener) {
        // Reads the signature field at call time, not a parameter, so the field must be set before
        // a status 1 call.
        SdkManager.getInstance().confirmLogin(
                context,
                bizNo,
                signature,
                identifyUuid,
                taskUuid,
                appUuid,
                status,
                bizId,
                requestId,
                listener
        );
    }

    /**
     * 弹出PIN验证对话框
     *
     */
    public void showPinDialog() {
        PinInputDialog dialog;
        // In H5 login mode the PIN from H5DataStore is saved to preferences first and the dialog
        // gets an extra false argument; otherwise the two-argument constructor is used.
        if (H5DataStore.isLoginTypeH5()) {
            PreferencesHelper.savePin(context, H5DataStore.getPinStr2());
            dialog = new PinInputDialog(context, true, false);
        } else {
            dialog = new PinInputDialog(context, true);
        }
        dialog.setInputListener(new PinInputDialog.PinInputListener() {
            @Override
            public void onConfirm(Dialog dialog, StringBuilder inputPin) {
                // Loading is shown before signing starts, and the PIN dialog is dismissed right
                // after signing is started.
                LoadingDialogHelper.getInstance().showLoading(context);
                signWithPin(context, inputPin.toString());
                dialog.dismiss();
            }

            @Override
            public void onCancel2(Dialog dialog) {
                // Cancelling the PIN submits status 0 and finishes only when the reply succeeds;
                // on error a toast appears and the screen stays open.
                submitSign(STATUS_DISMISS,new ResultCallback<ResponseContent>() {
                    @Override
                    public void onError(int code, String error) {
                        Toast.makeText(context, "" + error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseContent object) {
                        Toast.makeText(context, "" + object.getMessage(), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 进行 PIN 校验签名
     *
     * @param context 上下文
     * @param pin     PIN 密码
     */
    private void signWithPin(Context context, String pin) {
        // A new KeyManager is created on each attempt and kept in a field; the result comes back
        // through onSignResult.
        signatureHelper = new KeyManager(new KeyManager.KeyListener() {
            @Override
            public void onSignResult(String signature) {
                // Stored before submitting because submitSign reads the field.
                AuthPCLoginActivity.this.signature = signature;
                //重新提交签名数据
                submitSign(STATUS_SIGN, new ResultCallback<ResponseContent>() {
                    @Override
                    public void onError(int code, String error) {
                        hideLoading();
                        AuthPCLoginActivity.this.signature = "";
                        Toast.makeText(context, "" + error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseContent object) {
                        hideLoading();
                        Toast.makeText(context, "" + object.getMessage(), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }

            @Override
            public void onKeyResult(String publicKey) {

            }
        });
        // Starts signing with the entered PIN; onKeyResult above is left empty, so only the sign
        // result moves the flow on.
        signatureHelper.encryptWithPublicKey(pin, context);
    }

    /**
     * If the empower status query returns exactly the text "true", the authorized alert is shown
     * and its confirm reissues; any other text reissues at once. Query errors are ignored.
     */
    private void verifyAndRenew() {
        CloudBizInfo bizInfo = CloudBizInfo.getInstance(this.context);
        SdkManager.getInstance().checkAuthorized(this, bizInfo.getRelBizNo(), new GdcaResultListener() {
            public void onResultSuccess(String message) {
                if ("true".equals(message)) {
                    showAuthorizedDialog();
                } else {
                    reissueCert();
                }
            }

            public void onResultError(int code, String error) {
            }
        });
    }

    private void reissueCert() {
        // On success a toast is shown and FinishReCertActivity opens; an error shows its message.
        SdkManager.getInstance().resetCert(this.context, bizNo, new GdcaResultListener() {
            public void onResultSuccess(String message) {
                Toast.makeText(context, "证书重置成功", Toast.LENGTH_SHORT).show();

                FinishReCertActivity.start(context);
            }

            public void onResultError(int code, String error) {
                Toast.makeText(context, "" + error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showExpiredDialog() {
        DialogHelper.getInstance().showAlertDialog(context,
                "您的数字证书已过期，为了更好的使用业务，请立即更新证书！",
                "确定", new SimpleCallbackAdapter() {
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

    /**
     * Confirm runs verifyAndRenew. Cancel sets certUpdating and opens the PIN dialog. Dismiss
     * opens it only when cancel has not already done so. PreferencesHelper.saveTime runs right
     * after the dialog is requested.
     */
    private void showExpiringDialog() {
        DialogHelper.getInstance().showConfirmDialog(context,
                "您的数字证书即将过期，为了更好的使用业务，请立即更新证书！",
                "取消", "更新证书", new SimpleCallbackAdapter() {
                    @Override
                    public void onConfirm() {
                        verifyAndRenew();
                    }

                    @Override
                    public void onCancel() {
                        certUpdating = true;
                        showPinDialog();
                    }

                    @Override
                    public void onDismiss2() {
                        if (!certUpdating) {
                            showPinDialog();
                        }
                        certUpdating = false;
                    }
                });
        PreferencesHelper.saveTime(context);
    }

    private void showAuthorizedDialog() {
        // Confirm on this alert leads to reissueCert; the other callbacks do nothing.
        DialogHelper.getInstance().showAlertDialog(this, this.getResources().getString(R.string.text_empower_isauthorized), this.getResources().getString(R.string.text_sure), new SimpleCallbackAdapter() {
            public void onConfirm() {
                reissueCert();
            }

            public void onCancel() {
            }

            public void onDismiss2() {
            }
        });
    }
}
