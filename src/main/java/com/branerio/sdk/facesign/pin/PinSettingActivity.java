/*
 * Lets the user set a PIN and type it again, then requests a certificate (issueCert) or a reissued
 * one (reissueCert, when the isReset extra is true) through the signed PIN. onCreate registers on
 * EventBus and queries PIN settings, whose controlPin flag picks the strict or default rule set
 * and, through messageHandler, the tip text. It then builds the views and a KeyManager. doNext
 * checks both fields and requires them to match, keeps the PIN in newPin and hands it to
 * keySigner. The signed result comes back through onSignResult to applyPin or resetPin. On success
 * the PIN is saved to preferences, PinManager gets result 1, and the posted PinFinishEvent makes
 * onMessage finish the screen.
 */
package com.branerio.sdk.facesign.pin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.ActivityCompat;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.branerio.sdk.facesign.CaErrorCode;
import com.branerio.sdk.facesign.ResourceIds;
import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.api.SignRequests;
import com.branerio.sdk.facesign.base.BaseActivity;
import com.branerio.sdk.facesign.base.EventReporter;
import com.branerio.sdk.facesign.base.PasswordValidator;
import com.branerio.sdk.facesign.u.SimpleCallbackAdapter;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.utils.ActivityUtils;
import com.branerio.sdk.facesign.utils.ClickUtils;
import com.branerio.sdk.facesign.utils.KeyManager;
import com.branerio.sdk.facesign.utils.PreferencesHelper;
import com.branerio.sdk.facesign.utils.StringUtils;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class PinSettingActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private TextInputEditText pinInput;
    private TextInputEditText confirmInput;

    /**
     * Created in onCreate after initViews. Its onSignResult callback is the only route from doNext
     * to the certificate requests.
     */
    private KeyManager keySigner;

    private PasswordValidator pinValidator;
    private PasswordValidator confirmValidator;

    private TextView rulesTip;
    private String relBizNo;
    /**
     * Set by doNext only after both fields pass validation and match. It is saved by
     * PreferencesHelper.saveFacePin only when the certificate request succeeds.
     */
    private String newPin;
    private String pinCode;

    /**
     * Starts true, so the strict rules apply until the settings reply says otherwise. If that
     * query fails or returns no success, the strict rules stay in force.
     */
    private boolean controlPin = true;
    private boolean rememberPin = false;

    /**
     * Reports to PinManager and then posts PinFinishEvent instead of calling finish(). This
     * activity closes through its own subscriber onMessage on the main thread. The success paths
     * pass 1, 0 and "".
     */
    private void finishWithResult(int resultCode, int errorCode, String errorMessage) {
        PinManager.getInstance().onSettingResult(resultCode, errorCode, errorMessage);
        EventBus.getDefault().post(new PinFinishEvent());
    }

    private void initValidators() {
        // EventReporter serves as the PasswordValidator and, through the cast below, as the
        // field's text watcher, so the validator sees each edit that doNext later checks. The
        // rule-changed callbacks here do nothing.
        pinValidator = new EventReporter(pinInput, new PasswordValidator.OnRuleChangedListener() {
            @Override
            public void onRuleChanged() {

            }
        });
        pinInput.addTextChangedListener((EventReporter) pinValidator);

        confirmValidator = new EventReporter(confirmInput, new PasswordValidator.OnRuleChangedListener() {
            @Override
            public void onRuleChanged() {

            }
        });
        confirmInput.addTextChangedListener((EventReporter) confirmValidator);
    }

    private void initToolbar() {
        try {
            // Same color handling as in the SMS screen: a bad color string is swallowed and the
            // layout colors remain.
            findViewById(ResourceIds.IdRes.toolbar).setBackgroundColor(Color.parseColor(SdkManager.navBarColor));
            ((TextView) findViewById(ResourceIds.IdRes.tv_title)).setTextColor(Color.parseColor(SdkManager.navBarTitleColor));
        } catch (Exception e) {

        }

        findViewById(ResourceIds.IdRes.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancellation (USER_CANCEL_CODE with 10003) is reported only when the screen was
                // started without a pinCode extra. Otherwise it just closes and sends nothing.
                if (getIntent().getStringExtra("pinCode") == null) {
                    PinManager.getInstance().onSettingResult(10003,
                            CaErrorCode.USER_CANCEL_CODE.getErrorCode(), CaErrorCode.USER_CANCEL_CODE.getMsg());
                }
                finish();
            }
        });
    }

    /**
     * 判断点击位置是否在输入框之外
     */
    private boolean isTouchOutside(View v, MotionEvent ev) {
        // A null focus or a focused view that is not an EditText fails instanceof, so the method
        // returns false and the keyboard is left alone.
        if ((v instanceof EditText)) {
            int[] location = {0, 0};
            // Window coordinates of the view. The event handed to the activity's
            // dispatchTouchEvent uses the same frame. For example, left 100 and width 200 keep the
            // touch inside only for 100 < x < 300, so a touch exactly on the edge counts as
            // outside.
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }


    /**
     * pinCode may be null, and that null is what the back handlers test. isReset picks reissueCert
     * over issueCert once the PIN is signed.
     */
    public static void start(Context context, String pinCode, String relBizNo, boolean isReset) {
        Intent starter = new Intent(context, PinSettingActivity.class);
        starter.putExtra("pinCode", pinCode);
        starter.putExtra("relBizNo", relBizNo);
        starter.putExtra("isReset", isReset);
        context.startActivity(starter);
    }

    /**
     * 申请证书
     */
    private void applyPin(String signBase) {
        try {
            // relBizNo comes from the launch intent, read in onCreate before any request.
            SignRequests.issueCert(context, relBizNo, signBase, "1", new RequestCallBack() {
                @Override
                public void onBefore() {
                    super.onBefore();
                    showLoading(context);
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    dismissLoading();
                }

                @Override
                public void onError(int id, Call call, Exception e) {
                    PinSettingActivity.this.showAlertDialog(context, e.getMessage(), getString(ResourceIds.StringIds.button_ok));
                }

                @Override
                public void onFail(int id, String message) {
                    PinSettingActivity.this.showAlertDialog(context, message, getString(ResourceIds.StringIds.button_ok));
                }

                @Override
                public void onSuccess(ResponseContent result) throws JSONException {
                    if (result.isSuccess()) {
                        // The PIN reaches local preferences only after the server accepts the
                        // certificate request, so a failed request leaves any stored PIN
                        // unchanged.
                        PreferencesHelper.saveFacePin(context, newPin);
                        Toast.makeText(context, "\u8bc1\u4e66\u7533\u8bf7\u6210\u529f", Toast.LENGTH_SHORT).show();
                        finishWithResult(1, 0, "");
                    } else {
                        PinSettingActivity.this.showAlertDialog(context, result.getMessage(), getString(ResourceIds.StringIds.button_ok));
                    }
                }
            });
        } catch (Exception e) {
            // Catches every exception thrown while the request is being sent and shows it in the
            // same OK alert as the request errors.
            PinSettingActivity.this.showAlertDialog(context, e.getMessage(), getString(ResourceIds.StringIds.button_ok));
        }
    }

    private void resetPin(String signBase) {
        try {
            // Mirrors applyPin but calls reissueCert, and on success it shows no toast before
            // saving newPin and reporting.
            SignRequests.reissueCert(context, relBizNo, signBase, "1", new RequestCallBack() {
                @Override
                public void onBefore() {
                    super.onBefore();
                    showLoading(context);
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    dismissLoading();
                }

                @Override
                public void onError(int id, Call call, Exception e) {
                    PinSettingActivity.this.showAlertDialog(context, e.getMessage(), getString(ResourceIds.StringIds.button_ok));
                }

                @Override
                public void onFail(int id, String message) {
                    PinSettingActivity.this.showAlertDialog(context, message, getString(ResourceIds.StringIds.button_ok));
                }

                @Override
                public void onSuccess(ResponseContent result) throws JSONException {
                    if (result.isSuccess()) {
                        PreferencesHelper.saveFacePin(context, newPin);
                        finishWithResult(1, 0, "");
                    } else {
                        PinSettingActivity.this.showAlertDialog(context, result.getMessage(), getString(ResourceIds.StringIds.button_ok));
                    }
                }
            });
        } catch (Exception e) {
            PinSettingActivity.this.showAlertDialog(context, e.getMessage(), getString(ResourceIds.StringIds.button_ok));
        }
    }

    // what == 10: 根据 controlPin 切换 PIN 规则提示
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 10) {
                // Takes the flag from msg.obj rather than from the field, and this local name
                // shadows the field.
                boolean controlPin = (Boolean) msg.obj;
                if (controlPin) {
                    rulesTip.setText(getString(ResourceIds.StringIds.tips_setting_pin_rules));
                } else {
                    rulesTip.setText(getString(ResourceIds.StringIds.tips_setting_default_pin_rules));
                }
            }
        }
    };

    public void loadSettings() {
        try {
            SignRequests.queryPinSettings(context, new RequestCallBack() {
                @Override
                public void onSuccess(ResponseContent result) throws JSONException {
                    if (result.isSuccess()) {
                        JSONObject jsonObject = new JSONObject(result.getContent());
                        // optBoolean gives false for a missing key, so a reply without controlPin
                        // switches to the default rules.
                        controlPin = jsonObject.optBoolean("controlPin");
                        rememberPin = jsonObject.optBoolean("rememberPin");


                        Message msg = Message.obtain();
                        msg.what = 10;
                        msg.obj = controlPin;
                        // Queued rather than run inline. Because onCreate runs on the main thread
                        // too, the message cannot be handled before onCreate returns, so rulesTip
                        // has already been set by initViews.
                        messageHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onError(int id, Call call, Exception e) {

                }

                @Override
                public void onFail(int id, String message) {

                }

                @Override
                public void onTimeout(boolean needRetry, String message) {
                    super.onTimeout(needRetry, message);
                }
            });
        } catch (JSONException e) {
            // queryPinSettings declares JSONException. It is only logged, and the strict rules
            // stay in force.
            e.printStackTrace();
        }
    }

    @Override
    public void initViews() {
        initToolbar();

        // Kept in a field, but the back handlers read the intent extra directly.
        pinCode = getIntent().getStringExtra("pinCode");
        pinInput = (TextInputEditText) findViewById(ResourceIds.IdRes.et_login_password1);
        confirmInput = (TextInputEditText) findViewById(ResourceIds.IdRes.et_login_password2);

        rulesTip = (TextView) findViewById(ResourceIds.IdRes.tv_tip_third);

        pinInput.setFocusable(true);
        pinInput.setFocusableInTouchMode(true);

        confirmInput.setFocusable(true);
        confirmInput.setFocusableInTouchMode(true);


        pinInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        confirmInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        // Selected means the field is masked. A tap while selected switches to visible text and
        // clears the flag, and a second tap switches back to password input and sets it again.
        findViewById(ResourceIds.IdRes.img_display1).setSelected(true);
        findViewById(ResourceIds.IdRes.rl_display1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (findViewById(ResourceIds.IdRes.img_display1).isSelected()) {
                    pinInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    pinInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }

                // Puts the cursor back at the end of the text after the input type is changed.
                pinInput.setSelection(pinInput.getEditableText().toString().length());
                findViewById(ResourceIds.IdRes.img_display1).setSelected(!findViewById(ResourceIds.IdRes.img_display1).isSelected());
            }
        });

        findViewById(ResourceIds.IdRes.img_display2).setSelected(true);
        findViewById(ResourceIds.IdRes.rl_display2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (findViewById(ResourceIds.IdRes.img_display2).isSelected()) {
                    confirmInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    confirmInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }

                confirmInput.setSelection(confirmInput.getEditableText().toString().length());
                findViewById(ResourceIds.IdRes.img_display2).setSelected(!findViewById(ResourceIds.IdRes.img_display2).isSelected());
            }
        });

        // Must run after pinInput and confirmInput are assigned above, because the validators wrap
        // those fields.
        initValidators();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 点击输入框以外的区域时隐藏软键盘
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Only ACTION_DOWN is examined. The event is always passed on to super afterwards, so
            // hiding the keyboard never swallows the touch.
            View v = getCurrentFocus();
            if (isTouchOutside(v, event)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    public void doNext(View view) {
        // A rapid second tap returns with no effect, so the same PIN is not encrypted and
        // submitted twice.
        if (ClickUtils.isFastClick()) {
            return;
        }
        String pin1 = pinInput.getText().toString();
        String pin2 = confirmInput.getText().toString();

        // controlPin chooses validate or validateDefault, each rule set with its own tips. The
        // first field is checked before the second, so at most one dialog appears per tap.
        if (controlPin) {
            if (StringUtils.isEmpty(pin1) || !pinValidator.validate()) {
                showTipDialog(this, getString(ResourceIds.StringIds.tips_setting_pin_rules), getString(ResourceIds.StringIds.button_ok), null);
                return;
            }

            if (StringUtils.isEmpty(pin2) || !confirmValidator.validate()) {
                showTipDialog(this, getString(ResourceIds.StringIds.tips_setting_comfirm_pin_rules), getString(ResourceIds.StringIds.button_ok), null);
                return;
            }
        } else {
            if (StringUtils.isEmpty(pin1) || !pinValidator.validateDefault()) {
                showTipDialog(this, getString(ResourceIds.StringIds.tips_setting_default_pin_rules), getString(ResourceIds.StringIds.button_ok), null);
                return;
            }

            if (StringUtils.isEmpty(pin2) || !confirmValidator.validateDefault()) {
                showTipDialog(this, getString(ResourceIds.StringIds.tips_setting_default_comfirm_pin_rules), getString(ResourceIds.StringIds.button_ok), null);
                return;
            }
        }

        // Equality is checked only after both fields pass the rules, so a mismatch alert never
        // hides a rule failure.
        if (!pin2.equals(pin1)) {
            showAlertDialog(context, getString(ResourceIds.StringIds.tip_pin_check), getString(ResourceIds.StringIds.button_ok));
            return;
        }

        newPin = pin2;
        // The loading dialog stays up through encryption. It is closed by the request's onAfter
        // or, at the latest, by onDestroy.
        showLoading(this);
        // Returns nothing here. The signed value arrives later through the onSignResult callback
        // set up in onCreate.
        keySigner.encryptWithPublicKey(pin2, context);
    }

    @Override
    public void onBackPressed() {
        // Same rule as the toolbar back arrow: the cancel result goes out only when no pinCode
        // extra was given.
        if (getIntent().getStringExtra("pinCode") == null) {
            PinManager.getInstance().onSettingResult(10003,
                    CaErrorCode.USER_CANCEL_CODE.getErrorCode(), CaErrorCode.USER_CANCEL_CODE.getMsg());
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutRes.pin_activity_setting);

        // Guarded so that a second registration of the same subscriber cannot happen.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        relBizNo = getIntent().getStringExtra("relBizNo");
        // Sent before initViews, which is fine because the result reaches rulesTip only through
        // messageHandler, after onCreate has finished.
        loadSettings();

        initViews();
        keySigner = new KeyManager(new KeyManager.KeyListener() {
            @Override
            public void onKeyResult(String publicKey) {

            }

            @Override
            public void onSignResult(String signBase) {
                // A missing isReset extra counts as false and leads to applyPin.
                if (!getIntent().getBooleanExtra("isReset", false)) {
                    applyPin(signBase);
                } else {
                    resetPin(signBase);
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistered here so that a later PinFinishEvent does not reach a destroyed activity.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        // Closes any loading dialog left open by doNext or a request that has not completed.
        dismissLoading();
    }

    /**
     * PinFinishEvent is posted by finishWithResult. MAIN mode runs finish() on the main thread
     * whatever thread posted it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(PinFinishEvent event) {
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 2 is handled here, and all other codes are ignored.
        if (2 != requestCode) {
            return;
        }
        boolean isAllGranted = true;
        // Stops at the first denied entry. An empty grantResults array leaves isAllGranted true
        // and so takes the granted branch.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                isAllGranted = false;
                break;
            }
        }
        if (!isAllGranted) {
            // On a denial, confirming opens the app's settings screen through ActivityUtils, and
            // cancelling just closes the dialog.
            showConfirmDialog(context,
                    getString(ResourceIds.StringIds.dialog_title),
                    getString(ResourceIds.StringIds.tip_file_permisson),
                    getString(ResourceIds.StringIds.button_cancel),
                    getString(ResourceIds.StringIds.button_ok),
                    new SimpleCallbackAdapter() {
                        @Override
                        public void onConfirm() {
                            ActivityUtils.openAppSettings(context);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        } else {
            // When everything is granted, the only action is to show the loading dialog.
            showLoading(PinSettingActivity.this);
        }
    }
}
