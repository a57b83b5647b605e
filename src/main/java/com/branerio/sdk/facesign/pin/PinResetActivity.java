/*
 * Collects a new PIN twice, checks it against rules fetched from the server, encrypts it and sends
 * it with the old PIN to change it. onCreate starts loadPinSettings, whose result sets controlPin
 * and, through tipHandler, the rule text. doNext uses controlPin to pick the strict or default
 * validators and requires both entries to match. It then keeps the plain PIN in newPin and
 * encrypts it with the KeyManager, whose onSignResult calls changePin. On success the PIN is saved
 * with PreferencesHelper, PinManager receives 1 and a PinFinishEvent closes the screen; leaving
 * early reports 10003 only when the "pinCode" extra is null.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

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
import com.branerio.sdk.facesign.utils.KeyManager;
import com.branerio.sdk.facesign.utils.PreferencesHelper;
import com.branerio.sdk.facesign.utils.StringUtils;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class PinResetActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * The first field takes the new PIN and the second its confirmation; each has its own
     * EventReporter and its own visibility toggle.
     */
    private TextInputEditText newPinInput, confirmPinInput;

    private KeyManager signHelper;
    /**
     * initView copies this from the "pinCode" extra; the back handlers test the extra itself for
     * null.
     */
    private String pinCode;

    /**
     * Created by setupValidators; doNext calls isValid on them when controlPin is true and
     * isDefaultValid otherwise.
     */
    private PasswordValidator newPinValidator, confirmPinValidator;
    /**
     * newPin holds the unencrypted PIN that doNext sets and changePin saves on success; relBizNo
     * comes from the "relBizNo" extra.
     */
    private String newPin, relBizNo;
    /**
     * The default of true keeps the stricter rules if the settings request fails or never answers;
     * loadPinSettings overwrites it from the "controlPin" key.
     */
    private boolean controlPin = true;
    /**
     * Filled from the "rememberPin" key of the settings response.
     */
    private boolean rememberPin = false;
    /**
     * The tv_tip_third view, which tipHandler fills with the current rule text.
     */
    private TextView pinTipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check matters because EventBus throws if the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        setContentView(ResourceIds.LayoutRes.pin_activity_setting);
        // The request starts before initView assigns pinTipView, but its result reaches the view
        // only through tipHandler. The main thread cannot process that message until onCreate
        // returns, and by then pinTipView is set.
        loadPinSettings();
        initView();
        // Read after initView, which does not use relBizNo.
        relBizNo = getIntent().getStringExtra("relBizNo");
        // onSignResult receives the encrypted new PIN; the "oldpin" extra is the value
        // PinCheckValidActivity passes as signR after the server accepted it.
        signHelper = new KeyManager(new KeyManager.KeyListener() {


            @Override
            public void onKeyResult(String publickey) {

            }

            @Override
            public void onSignResult(String sign) {
                // 新密码加密后的结果
                changePin(getIntent().getStringExtra("oldpin"), sign);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any loading dialog from doNext or changePin is closed before the EventBus subscription
        // is dropped.
        dismissLoading();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }



    /**
     * changePin posts this event on success, and the PIN activities' subscribers each call finish,
     * so one post closes the flow.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(PinFinishEvent event) {
        finish();
    }

    /**
     * pinCode may be null, and that decides whether leaving this screen reports 10003 to
     * PinManager.
     */
    public static void start(Context context, String pinCode, String relBizNo, String oldpin) {
        Intent intent = new Intent();
        intent.setClass(context, PinResetActivity.class);
        intent.putExtra("pinCode", pinCode);
        intent.putExtra("relBizNo", relBizNo);
        intent.putExtra("oldpin", oldpin);
        context.startActivity(intent);
    }


    @Override
    public void initView() {
        setupToolbar();
        pinCode = getIntent().getStringExtra("pinCode");
        newPinInput = ((TextInputEditText) findViewById(ResourceIds.IdRes.et_login_password1));
        confirmPinInput = ((TextInputEditText) findViewById(ResourceIds.IdRes.et_login_password2));
        pinTipView = ((TextView) findViewById(ResourceIds.IdRes.tv_tip_third));
        newPinInput.setFocusable(true);
        newPinInput.setFocusableInTouchMode(true);
        confirmPinInput.setFocusable(true);
        confirmPinInput.setFocusableInTouchMode(true);


        // On Done the soft keyboard is hidden and the event is consumed; other actions return
        // false for default handling.
        newPinInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    manager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                    manager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    return true;
                }
                return false;
            }
        });

        // The confirmation field gets the same Done handling as the first field.
        confirmPinInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {


                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    manager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                    manager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    return true;
                }
                return false;
            }
        });
        // Selected means masked. Each toggle changes the input type, moves the cursor back to the
        // end, then flips the flag to track the new state.
        findViewById(ResourceIds.IdRes.img_display1).setSelected(true);
        findViewById(ResourceIds.IdRes.rl_display1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (findViewById(ResourceIds.IdRes.img_display1).isSelected()) {


                    newPinInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);


                } else {


                    newPinInput.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);


                }
                newPinInput.setSelection(newPinInput.getEditableText().toString().length());
                findViewById(ResourceIds.IdRes.img_display1).setSelected(!findViewById(ResourceIds.IdRes.img_display1).isSelected());

            }
        });
        // The confirmation field has its own toggle and flag, independent of the first field.
        findViewById(ResourceIds.IdRes.img_display2).setSelected(true);
        findViewById(ResourceIds.IdRes.rl_display2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (findViewById(ResourceIds.IdRes.img_display2).isSelected()) {


                    confirmPinInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);


                } else {


                    confirmPinInput.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);


                }
                confirmPinInput.setSelection(confirmPinInput.getEditableText().toString().length());
                findViewById(ResourceIds.IdRes.img_display2).setSelected(!findViewById(ResourceIds.IdRes.img_display2).isSelected());

            }
        });
        setupValidators();//设置密码校验规则变化监听
    }

    /**
     * Asks the server for the PIN rules; errors, failures and timeouts leave controlPin and
     * rememberPin at their defaults and the tip text unchanged.
     */
    public void loadPinSettings() {
        try {
            SignRequests.queryPinSettings(mContext, new RequestCallBack() {
                @Override
                public void onError(int errorCode, Call call, Exception mException) {

                }

                @Override
                public void onFail(int errCode, String errMsg) {

                }

                @Override
                public void onSuccess(ResponseContent responseContent) throws JSONException {

                    if (responseContent.isSuccess()) {
                        Log.d("demo_dev", "---getPinSettings= " + responseContent.getContent());

                        // optBoolean returns false for a missing key. For example, content
                        // {"rememberPin":true} gives controlPin false and rememberPin true, so
                        // doNext and the tip both fall back to the default rules.
                        JSONObject json = new JSONObject(responseContent.getContent());


                        controlPin = json.optBoolean("controlPin");

                        rememberPin = json.optBoolean("rememberPin");

                        // what 10 marks this message, and obj carries controlPin boxed as a
                        // Boolean, which handleMessage unboxes to choose the tip text.
                        Message msg = Message.obtain();
                        msg.what = 10;//标识
                        msg.obj = controlPin;
                        tipHandler.sendMessage(msg);

                    }
                }

                @Override
                public void onTimeout(boolean isNetworkTimeout, String errMsg) {
                    super.onTimeout(isNetworkTimeout, errMsg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Created during construction on the main thread, so it is bound to the main looper and
     * updates pinTipView there, whatever thread the callback ran on; messages with other what
     * values are ignored.
     */
    Handler tipHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 10) {
                if ((Boolean) msg.obj) {
                    pinTipView.setText(getString(ResourceIds.StringIds.tips_setting_pin_rules));
                } else {
                    pinTipView.setText(getString(ResourceIds.StringIds.tips_setting_default_pin_rules));
                }

            }
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            View v = getCurrentFocus();

            // Like PinCheckValidActivity, the keyboard is hidden only when an EditText has focus
            // and the touch falls outside it.
            if (isOutsideEditText(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            }

        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 当前焦点为 EditText 时，判断触摸点是否在其区域之外
     *
     * @param v     当前焦点 view
     * @param event 事件
     * @return 在 EditText 之外返回 true
     */
    private boolean isOutsideEditText(View v, MotionEvent event) {
        boolean isOutside = false;
        if (null == v || !(v instanceof EditText)) {

            return false;
        }
        int l, t, r, b;

        int[] leftTop = {0, 0};

        v.getLocationInWindow(leftTop);

        l = leftTop[0];

        t = leftTop[1];

        b = t + v.getHeight();

        r = l + v.getWidth();

        // The comparisons are strict, so a touch exactly on the view's left, right, top or bottom
        // edge counts as outside.
        if (event.getX() > l && event.getX() < r && event.getY() > t
                && event.getY() < b) {

            // 点击区域在EditText内部

            isOutside = false;

        } else {

            // 点击区域在EditText外部

            isOutside = true;

        }
        return isOutside;
    }


    /**
     * The new PIN is checked first and then the confirmation, with the rule set chosen by
     * controlPin; each failure shows the matching tip and stops. Two entries that each pass their
     * rules but differ are stopped by the equality check.
     */
    public void doNext(View view) {

        String newPin = newPinInput.getText().toString();
        String confirmPin = confirmPinInput.getText().toString();

        if (controlPin) {
            if (StringUtils.isEmpty(newPin) || !newPinValidator.isValid()) {
                showTipDialog(this, getString(ResourceIds.StringIds.tips_setting_pin_rules), getString(ResourceIds.StringIds.button_ok), null);
                return;
            }
            if (StringUtils.isEmpty(confirmPin) || !confirmPinValidator.isValid()) {
                showTipDialog(this, getString(ResourceIds.StringIds.tips_setting_comfirm_pin_rules), getString(ResourceIds.StringIds.button_ok), null);
                return;
            }
        } else {
            if (StringUtils.isEmpty(newPin) || !newPinValidator.isDefaultValid()) {
                showTipDialog(this, getString(ResourceIds.StringIds.tips_setting_default_pin_rules), getString(ResourceIds.StringIds.button_ok), null);
                return;
            }
            if (StringUtils.isEmpty(confirmPin) || !confirmPinValidator.isDefaultValid()) {
                showTipDialog(this, getString(ResourceIds.StringIds.tips_setting_default_comfirm_pin_rules), getString(ResourceIds.StringIds.button_ok), null);
                return;
            }
        }

        if (!confirmPin.equals(newPin)) {

            showMessageDialog(mContext, getString(ResourceIds.StringIds.tip_pin_check), getString(ResourceIds.StringIds.button_ok));
            return;
        }
        // The field keeps the plain PIN because changePin's newPin parameter receives the
        // encrypted one; success saves this field.
        newPin = confirmPin;
        this.newPin = newPin;
        // changePin's onAfter dismisses this loading dialog once the update request completes.
        showLoading(this);
        signHelper.encryptWithPublicKey(newPin, mContext);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // For request code 0, a denial just returns; for code 2, the first denial offers a dialog
        // whose confirm opens the app settings. An empty grantResults shows nothing.
        if (requestCode == 0) {

            for (int i : grantResults) {
                if (i != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
        }

        if (2 == requestCode) {
            for (int i : grantResults) {
                if (i != PackageManager.PERMISSION_GRANTED) {
                    showConfirmDialog(mContext, getString(ResourceIds.StringIds.dialog_title), getString(ResourceIds.StringIds.tip_file_permisson),
                            getString(ResourceIds.StringIds.button_cancel), getString(ResourceIds.StringIds.button_ok), new SimpleCallbackAdapter() {
                                @Override
                                public void onConfirm() {

                                    ActivityUtils.openAppSettings(mContext);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });

                    return;
                }
            }
        }


    }

    private void setupValidators() {
        // Each EventReporter serves both as the validator doNext queries and as the TextWatcher on
        // its own field, hence the casts; the rule-change callbacks do nothing.
        newPinValidator = new EventReporter(newPinInput,
                new PasswordValidator.OnRuleChangedListener() {
                    @Override
                    public void onRuleChanged() {

                    }
                });
        newPinInput.addTextChangedListener((EventReporter) newPinValidator);

        confirmPinValidator = new EventReporter(confirmPinInput,
                new PasswordValidator.OnRuleChangedListener() {
                    @Override
                    public void onRuleChanged() {

                    }
                });
        confirmPinInput.addTextChangedListener((EventReporter) confirmPinValidator);

    }

    /**
     * 设置标题栏样式
     */
    private void setupToolbar() {


        // The colors come from SdkManager; any exception, such as an unparsable or null color
        // string, is swallowed and the layout defaults remain.
        try {
            findViewById(ResourceIds.IdRes.toolbar).setBackgroundColor(Color.parseColor(SdkManager.navBarColor));  //标题栏设置


            TextView title = ((TextView) findViewById(ResourceIds.IdRes.tv_title));
            title.setTextColor(Color.parseColor(SdkManager.navBarTitleColor));
        } catch (Exception e) {

        }

        findViewById(ResourceIds.IdRes.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null "pinCode" extra, which is what PinCheckValidActivity passes, reports
                // 10003 before finishing; with a non-null extra the screen closes without
                // notifying PinManager.
                if (getIntent().getStringExtra("pinCode") == null) {

                    PinManager.getInstance().onResetFinish(10003);


                }
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The back key uses the same rule as the back arrow, so both exits report identically.
        if (getIntent().getStringExtra("pinCode") == null) {
            PinManager.getInstance().onResetFinish(10003);
        }
        super.onBackPressed();
    }

    /**
     * Both PIN values come from KeyManager: oldPin is the "oldpin" extra, and newPin is the sign
     * result delivered to onSignResult.
     */
    private void changePin(String oldPin, final String newPin) {

        try {
            SignRequests.updatePin(mContext, relBizNo, oldPin, newPin, new RequestCallBack() {
                @Override
                public void onSuccess(ResponseContent responseContent) {
                    if (responseContent.isSuccess()) {

                        // This saves this.newPin, the plain PIN from doNext, because the newPin
                        // parameter here is the encrypted value and shadows the field.
                        PreferencesHelper.saveFacePin(mContext, PinResetActivity.this.newPin);

                        PinManager.getInstance().onResetFinish(1);

                        // Every registered subscriber, this activity included, finishes in
                        // onMessage.
                        EventBus.getDefault().post(new PinFinishEvent());//完成整个流程
                    } else {

                        // A server-side rejection keeps the screen open with the server's message
                        // so the user can retry.
                        showMessageDialog(mContext, responseContent.getMessage(), getString(ResourceIds.StringIds.button_ok));

                    }
                }

                @Override
                public void onFail(int errCode, String errMsg) {
                    //请求失败
                    showMessageDialog(mContext, errMsg, getString(ResourceIds.StringIds.button_ok));


                }


                @Override
                public void onError(int e, Call call, Exception e2) {
                    //请求异常
                    showMessageDialog(mContext, e2.getMessage(), getString(ResourceIds.StringIds.button_ok));

                }

                @Override
                public void onBefore() {
                    super.onBefore();
                    //加载框
                    showLoading(mContext);
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    //关闭加载框
                    dismissLoading();
                }
            });
        } catch (Exception e) {

            // An exception thrown while starting the request is shown to the user in a message
            // dialog.
            showMessageDialog(mContext, e.getMessage(), getString(ResourceIds.StringIds.button_ok));
        }

    }


}
