/*
 * Asks for the current PIN and, once the server accepts it, opens PinResetActivity with the
 * verified value. doNext checks that the input is not empty, shows loading and hands the PIN to
 * the KeyManager built in onCreate. That KeyManager's onSignResult passes the encrypted value to
 * checkPin, which sends it together with relBizNo, the extra that start puts in the Intent.
 * Leaving by the back arrow or the back key reports 10003 to PinManager. The activity stays
 * subscribed to EventBus from onCreate to onDestroy, so a PinFinishEvent closes it.
 */
package com.branerio.sdk.facesign.pin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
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
import com.branerio.sdk.facesign.utils.StringUtils;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

/**
 * pin检查界面
 */
public class PinCheckValidActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Holds the PIN the user types; the rl_display click handler switches its input type between
     * masked and visible.
     */
    private TextInputEditText passwordInput;
    /**
     * setupPasswordRules assigns an EventReporter here, and the same object is also added as the
     * text watcher of passwordInput.
     */
    private PasswordValidator validator;
    private KeyManager signHelper;
    /**
     * Business number read from the "relBizNo" extra; it is sent with the verify request and
     * forwarded to PinResetActivity.
     */
    private String relBizNo;

    /**
     * 检查界面
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutRes.pin_activity_check_valid);
        // The check matters because EventBus throws if the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        relBizNo = getIntent().getStringExtra("relBizNo");
        initView();
        // This is created after initView, so it replaces the listener-less KeyManager that
        // initView assigns. doNext therefore encrypts through this instance, and its onSignResult
        // is the only route into checkPin.
        signHelper = new KeyManager(new KeyManager.KeyListener() {

            @Override
            public void onKeyResult(String publickey) {


            }

            @Override
            public void onSignResult(String sign) {
                //检查pin码
                checkPin(sign);


            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Closes any loading dialog left open by doNext or checkPin so that it does not outlive
        // the activity.
        dismissLoading();
    }

    /**
     * PinResetActivity posts this event after a successful change; it is delivered on the main
     * thread, so finish runs there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(PinFinishEvent event) {
        finish();
    }

    /**
     * relBizNo travels in the "relBizNo" extra, which onCreate reads back before calling initView.
     */
    public static void start(Context context, String relBizNo) {
        Intent intent = new Intent();
        intent.setClass(context, PinCheckValidActivity.class);
        intent.putExtra("relBizNo", relBizNo);
        context.startActivity(intent);
    }


    @Override
    public void initView() {
        setupToolbar();
        signHelper = new KeyManager();
        passwordInput = (TextInputEditText) findViewById(ResourceIds.IdRes.et_login_password);
        passwordInput.setFocusable(true);
        passwordInput.setFocusableInTouchMode(true);
        // On the keyboard's Done action the soft keyboard is hidden and the event is consumed by
        // returning true; other actions return false and get default handling.
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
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


        // Selected means the PIN is currently masked; it starts selected to match the field's
        // password input type.
        findViewById(ResourceIds.IdRes.img_display).setSelected(true);
        findViewById(ResourceIds.IdRes.rl_display).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // While selected (masked), a click switches to visible text, otherwise back to
                // masked; the flag is flipped afterwards so it tracks the new state.
                if (findViewById(ResourceIds.IdRes.img_display).isSelected()) {


                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);


                } else {


                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);


                }
                // Changing the input type moves the cursor, so it is put back at the end of the
                // current text.
                passwordInput.setSelection(passwordInput.getEditableText().toString().length());
                findViewById(ResourceIds.IdRes.img_display).setSelected(!findViewById(ResourceIds.IdRes.img_display).isSelected());

            }
        });
        setupPasswordRules(); //设置密码校验规则变化监听
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, and every event still goes to super so the touched view
        // handles it normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            View v = getCurrentFocus();

            // isOutsideEditText returns false when nothing or a non-EditText has focus, so v is
            // non-null whenever getWindowToken is called here.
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
        // The test treats the touch's getX/getY as window coordinates, the same space that
        // getLocationInWindow reports the view's top-left corner in.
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

        // The comparisons are strict, so a touch on an edge counts as outside. For example, a view
        // at (40, 200) sized 300x100 gives l=40, r=340, t=200, b=300; (100, 250) is inside, but
        // (40, 250) is outside.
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
     * ClickUtils.isFastClick drops rapid repeat taps, and an empty PIN shows a tip dialog and
     * returns before any loading is shown.
     */
    public void doNext(View view) {

        if (ClickUtils.isFastClick()) return;

        String password = passwordInput.getText().toString();
        if (StringUtils.isEmpty(password)) {

            showTipDialog(this, getString(ResourceIds.StringIds.valid_password), getString(ResourceIds.StringIds.button_ok), null);
            return;
        }
        String pin = password;
        // Loading is shown before encryption starts; checkPin's onAfter dismisses it once the
        // verify request completes.
        showLoading(this);
        signHelper.encryptWithPublicKey(pin, mContext);  //密码加密


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // For request code 0, any denial just returns; when all are granted nothing more happens,
        // because the code-2 branch does not match. An empty grantResults shows nothing in either
        // branch.
        if (requestCode == 0) {

            for (int i : grantResults) {
                if (i != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
        }

        // For request code 2, the first denied entry opens a dialog whose confirm button opens the
        // app's settings screen; cancel does nothing.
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

    private void setupPasswordRules() {
        // EventReporter acts both as the validator and as the TextWatcher added to passwordInput,
        // hence the cast; the rule-change callback does nothing.
        validator = new EventReporter(passwordInput,
                new PasswordValidator.OnRuleChangedListener() {
                    @Override
                    public void onRuleChanged() {

                    }
                });
        passwordInput.addTextChangedListener((EventReporter) validator);
    }

    /**
     * 设置标题栏样式
     */
    private void setupToolbar() {
        // The colors come from SdkManager; any exception, such as an unparsable or null color
        // string, is swallowed and the layout's default colors remain.
        try {
            findViewById(ResourceIds.IdRes.toolbar).setBackgroundColor(Color.parseColor(SdkManager.navBarColor));  //标题栏设置

            TextView title = ((TextView) findViewById(ResourceIds.IdRes.tv_title));
            title.setTextColor(Color.parseColor(SdkManager.navBarTitleColor));
        } catch (Exception e) {

        }

        findViewById(ResourceIds.IdRes.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // 10003 is what PinManager receives when the user leaves without verifying;
                // onBackPressed makes the same call, so both exits report it.
                PinManager.getInstance().onResetFinish(10003);
                finish();


            }
        });
    }

    @Override
    public void onBackPressed() {
        PinManager.getInstance().onResetFinish(10003);
        super.onBackPressed();
    }

    /**
     * @param signR 加密后的pin码
     */
    private void checkPin(final String signR) {

        try {
            // The encrypted PIN is checked against relBizNo. On success it becomes the "oldpin"
            // extra of PinResetActivity, and pinCode is passed as null, so backing out of that
            // screen also reports 10003. This activity finishes right after starting the next one.
            SignRequests.verifyPin(mContext, relBizNo, signR, new RequestCallBack() {
                @Override
                public void onSuccess(ResponseContent responseContent) throws JSONException {
                    if (responseContent.isSuccess()) {
                        PinResetActivity.start(mContext, null, relBizNo, signR);

                        finish();
                    } else {

                        // A server-side rejection keeps this screen open and shows the server's
                        // message, so the user can try again.
                        showMessageDialog(mContext, responseContent.getMessage(), getString(ResourceIds.StringIds.button_ok));

                    }
                }

                @Override
                public void onFail(int errCode, String errMsg) {
                    //请求失败
                    showMessageDialog(mContext, errMsg, getString(ResourceIds.StringIds.button_ok));
                }

                @Override
                public void onError(int e, Call call, Exception e1) {
                    //请求异常
                    showMessageDialog(mContext, e1.getMessage(), getString(ResourceIds.StringIds.button_ok));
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

        }


    }


}
