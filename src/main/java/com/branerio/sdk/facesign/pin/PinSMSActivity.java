/*
 * Runs the SMS check that follows PIN entry. On creation it requests a code and starts a 60-second
 * countdown that keeps the resend label disabled, and the send reply's content becomes smsUuid.
 * The typed code is then verified together with voucherId and smsUuid, and a passing reply is
 * reported to PinManager.onSmsResult with result 1 before the screen closes. The toolbar back
 * arrow and the system back key both report 10003 with null uuid and result instead. The countdown
 * helper is cancelled in onDestroy.
 */
package com.branerio.sdk.facesign.pin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.branerio.sdk.facesign.ResourceIds;
import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.api.SignRequests;
import com.branerio.sdk.facesign.base.BaseActivity;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.utils.CountDownHelper;
import com.branerio.sdk.facesign.utils.StringUtils;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PinSMSActivity extends BaseActivity {
    /**
     * Serves as both the resend button and the countdown label: it shows the seconds left while
     * disabled and is re-enabled only when the countdown finishes.
     */
    private TextView codeView;
    private EditText codeInput;
    private Button nextButton;

    private String voucherId;

    /**
     * smsType sent with every code request.
     */
    private static final String SMS_TYPE = "1";

    /**
     * uuid of the last code sent, checked together with the typed code.
     */
    private String smsUuid = "";

    /**
     * The reply's uuid (the sent code's uuid when absent) is the smsCodeValidUuid handed on with
     * the reply; a rejected code leaves the screen open for another try.
     */
    private void submitCode(String smsCode) {
        // Read again from the launch intent on each submit, so the field always matches the extra
        // that start() put in.
        voucherId = getIntent().getStringExtra("voucherId");
        try {
            SignRequests.verifySmsCode(context, voucherId, smsCode, smsUuid, new RequestCallBack() {
                @Override
                public void onBefore() {
                    showLoading(context);
                }

                @Override
                public void onAfter() {
                    dismissLoading();
                }

                @Override
                public void onError(int code, Call call, Exception e) {
                    showAlertDialog(context, e.getMessage(), getString(ResourceIds.StringIds.button_ok));
                }

                @Override
                public void onFail(int code, String message) {
                    showAlertDialog(context, message, getString(ResourceIds.StringIds.button_ok));
                }

                @Override
                public void onSuccess(ResponseContent result) throws JSONException {
                    if (result.isSuccess()) {
                        String validUuid = smsUuid;
                        // An empty reply body keeps smsUuid as it is. A non-empty body must parse
                        // as a JSON object or new JSONObject throws JSONException out of
                        // onSuccess. optString falls back to smsUuid when the "uuid" key is
                        // absent.
                        if (!StringUtils.isEmpty(result.getContent())) {
                            validUuid = new JSONObject(result.getContent()).optString("uuid", smsUuid);
                        }
                        // finish() runs after PinManager has the result, so the listener is
                        // notified before the screen goes away.
                        PinManager.getInstance().onSmsResult(1, validUuid, result);
                        finish();
                    } else {
                        showAlertDialog(context, result.getMessage(), getString(ResourceIds.StringIds.button_ok));
                    }
                }
            });
        } catch (JSONException e) {
            // verifySmsCode declares JSONException, and it is shown in the same OK alert as the
            // request errors.
            showAlertDialog(context, e.getMessage(), getString(ResourceIds.StringIds.button_ok));
        }
    }

    private void sendCode(String voucherId) {
        try {
            SignRequests.sendSms(context, voucherId, SMS_TYPE, new RequestCallBack() {
                @Override
                public void onError(int code, Call call, Exception e) {
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFail(int code, String message) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(ResponseContent result) throws JSONException {
                    if (result.isSuccess()) {
                        // The whole reply body is kept as the uuid. A failed send leaves the
                        // previous value, which is "" if no send has succeeded yet, so a later
                        // verify goes out with that older uuid.
                        smsUuid = result.getContent();
                    } else {
                        Toast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (JSONException e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void initToolbar() {
        try {
            // Color.parseColor throws on a malformed color string, and the empty catch then leaves
            // the layout's own toolbar and title colors in place.
            findViewById(ResourceIds.IdRes.toolbar).setBackgroundColor(Color.parseColor(SdkManager.navBarColor));
            ((TextView) findViewById(ResourceIds.IdRes.tv_title)).setTextColor(Color.parseColor(SdkManager.navBarTitleColor));
        } catch (Exception e) {

        }

        findViewById(ResourceIds.IdRes.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same report as onBackPressed, so leaving by either route gives PinManager 10003
                // with null uuid and result.
                PinManager.getInstance().onSmsResult(10003, null, null);
                finish();
            }
        });
    }


    public static void start(Context context, String voucherId) {
        Intent starter = new Intent(context, PinSMSActivity.class);
        starter.putExtra("voucherId", voucherId);
        context.startActivity(starter);
    }


    private CountDownHelper countDownHelper;

    private void startCountdown(String voucherId) {
        // 60000 ms in total with a tick every 1000 ms. A tick at 59000 ms left shows 59, because
        // millisUntilFinished / 1000 is integer division and drops any fraction.
        countDownHelper = new CountDownHelper(60000L, 1000L);
        countDownHelper.setListener(new CountDownHelper.CountDownListener() {
            @Override
            public void onTick2(long millisUntilFinished) {
                if (codeView != null) {
                    codeView.setText(String.format(getResources().getString(
                            ResourceIds.StringIds.bt_code_count), millisUntilFinished / 1000));
                }

            }

            @Override
            public void onFinish() {
                if (codeView != null) {
                    codeView.setText(getResources().getString(ResourceIds.StringIds.bt_code));
                    codeView.setEnabled(true);
                }
            }
        });

        if (countDownHelper != null) {
            // Disabling the label stops a second tap from starting another countdown and another
            // SMS until onFinish enables it again.
            codeView.setEnabled(false);
            countDownHelper.start();
        }
        // Each call sends a new code: once from onCreate and again on every tap after the
        // countdown has ended. A new helper replaces the field each time.
        sendCode(voucherId);

        Toast.makeText(this, getString(ResourceIds.StringIds.tip_check_message), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void initViews() {
        super.initViews();

        initToolbar();

        nextButton = (Button) findViewById(ResourceIds.IdRes.bt_next);
        codeView = (TextView) findViewById(ResourceIds.IdRes.tv_code);
        codeInput = (EditText) findViewById(ResourceIds.IdRes.et_code);

        codeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCountdown(getIntent().getStringExtra("voucherId"));
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty code is stopped here with a hint alert and never reaches submitCode.
                String smsCode = codeInput.getText().toString();
                if (StringUtils.isEmpty(smsCode)) {
                    PinSMSActivity.this.showAlertDialog(context, getString(ResourceIds.StringIds.hint_input_rev_code), getString(ResourceIds.StringIds.button_ok));
                    return;
                }
                submitCode(smsCode);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Reported before super.onBackPressed() finishes the activity, the same as the toolbar
        // back arrow.
        PinManager.getInstance().onSmsResult(10003, null, null);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutRes.pin_activity_sms);

        // initViews must run first because startCountdown uses codeView directly when it disables
        // it.
        initViews();
        startCountdown(getIntent().getStringExtra("voucherId"));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelled so later ticks or onFinish do not update views of a destroyed activity.
        if (countDownHelper != null) {
            countDownHelper.cancel();
        }
    }
}
