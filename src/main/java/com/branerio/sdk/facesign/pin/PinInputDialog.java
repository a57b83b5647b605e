/*
 * Shows a dialog that collects a PIN, can offer a face-scan path, and hands the outcome to a
 * PinInputListener. onCreate binds the views and restores the stored PIN from PreferencesHelper.
 * In H5 login mode it shows the remember-PIN row; otherwise it asks FaceApi whether face scanning
 * is supported. Confirming saves or clears the remembered PIN, encrypts the PIN through
 * KeyManager, verifies it with SignRequests and calls onConfirm. A FaceEventModel posted on
 * EventBus instead confirms with the face PIN kept from an earlier successful verification, so the
 * dialog registers with EventBus in onCreate and show and unregisters in dismiss.
 */
package com.branerio.sdk.facesign.pin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branerio.sdk.facesign.ResourceIds;
import com.branerio.sdk.facesign.activate.FaceSwipingActivity;
import com.branerio.sdk.facesign.api.FaceApi;
import com.branerio.sdk.facesign.api.SignRequests;
import com.branerio.sdk.facesign.base.EventReporter;
import com.branerio.sdk.facesign.base.PasswordValidator;
import com.branerio.sdk.facesign.model.CloudBizInfo;
import com.branerio.sdk.facesign.model.FaceEventModel;
import com.branerio.sdk.facesign.model.FaceInfoModel;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.storage.H5DataStore;
import com.branerio.sdk.facesign.utils.KeyManager;
import com.branerio.sdk.facesign.utils.PreferencesHelper;
import com.google.gson.Gson;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * pin码输入弹窗
 */
public class PinInputDialog extends Dialog implements View.OnClickListener {
    private TextInputEditText pinInput;
    /**
     * Declared as PasswordValidator but always assigned an EventReporter, which setupTextWatcher
     * casts back to register it as a text listener.
     */
    private PasswordValidator textWatcher;
    private ImageView visibilityIcon;
    private Context context;

    private Button faceSwipingButton;
    private Window window;
    private TextView tipView;
    private CheckBox rememberCheckBox;
    private LinearLayout rememberLayout;

    /**
     * Starts false, so the PIN is masked until the visibility icon is tapped; each tap flips it.
     */
    private boolean passwordVisible = false;

    private PinInputListener inputListener;

    private boolean autoFinish = false;
    private boolean pinRequestPending = false;
    /**
     * Filled from the pin-settings response in loadRememberPin, which also posts the same value to
     * handler.
     */
    private boolean rememberPin = false;
    /**
     * Defaults to true, so the face button refuses to start with no stored face PIN until
     * getFaceInfo reports that no standard photo exists.
     */
    private boolean storedStandardImg = true;   //是否有标准照

    /**
     * When false, the face button and remember row are hidden, loadRememberPin is skipped and show
     * never takes the automatic face path.
     */
    private boolean showFaceScan;

    /**
     * The two-argument form always enables the face-scan path.
     */
    public PinInputDialog(@NonNull Context context, boolean autoFinish) {
        super(context);
        this.context = context;
        this.autoFinish = autoFinish;
        this.showFaceScan = true;
    }

    public PinInputDialog(@NonNull Context context, boolean autoFinish, boolean isShowFaceScan) {
        super(context);
        this.context = context;
        this.autoFinish = autoFinish;
        this.showFaceScan = isShowFaceScan;
    }

    /**
     * Must run after pinInput is bound in onCreate; the rule-change callback does nothing, so the
     * watcher only reacts to text changes.
     */
    private void setupTextWatcher() {
        textWatcher = new EventReporter(pinInput, new PasswordValidator.OnRuleChangedListener() {
            @Override
            public void onRuleChanged() {
            }
        });
        // The cast holds because textWatcher was assigned an EventReporter just above.
        pinInput.addTextChangedListener((EventReporter) textWatcher);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each touch-down, hides the soft keyboard when the focused view is an EditText and the
        // touch lands outside it. The event is still passed to super, so the tap itself is
        // delivered normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (isTouchOutsideEditText(view, ev)) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Compares the event coordinates with the view's bounds from getLocationInWindow, using strict
     * inequalities. For example, with left 100 and width 200, a touch at x 300 is not below right
     * 300, so it counts as outside and returns true. A null or non-EditText focus returns false,
     * so the keyboard is left alone.
     */
    private boolean isTouchOutsideEditText(View view, MotionEvent event) {
        if (view != null && (view instanceof EditText)) {
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            int left = location[0], top = location[1];
            int bottom = top + view.getHeight(), right = left + view.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }

        return false;
    }

    private void updateFaceSwipingVisibility(boolean result) {
        // With the face path off, both views are hidden and nothing is cached, so the stored
        // support flag keeps its previous value.
        if (!showFaceScan) {
            faceSwipingButton.setVisibility(View.GONE);
            rememberLayout.setVisibility(View.GONE);
            return;
        }
        if (result) {
            faceSwipingButton.setVisibility(View.VISIBLE);
        } else {
            faceSwipingButton.setVisibility(View.GONE);
        }
        // Caches the support result; onCreate applies this cached value before the next
        // getFaceInfo response arrives.
        PreferencesHelper.saveCommonBoolean(context, "key_is_support_face_swiping", result);
    }

    /**
     * Runs asynchronously. A success response updates storedStandardImg, and any response,
     * successful or not, sets the button's visibility through isSuccess. Timeouts, errors and
     * failures leave the views unchanged, and a JSONException thrown while sending is ignored.
     */
    public void checkFaceSwipingSupport() {
        try {
            FaceApi.getFaceInfo(context, new RequestCallBack() {
                @Override
                public void onSuccess(ResponseContent result) throws JSONException {
                    if (result.isSuccess()) {
                        FaceInfoModel info = new Gson().fromJson(result.getContent(), FaceInfoModel.class);
                        if (!info.isStoredStandardImg()) {
                            storedStandardImg = false;
                        } else {
                            storedStandardImg = true;
                        }
                    }
                    // A non-success response passes false here, which hides the face button and
                    // records that face scanning is unsupported.
                    updateFaceSwipingVisibility(result.isSuccess());
                }

                @Override
                public void onTimeout(boolean needRetry, String result) {
                    super.onTimeout(needRetry, result);
                }

                @Override
                public void onError(int countDown, Call call, Exception e) {

                }

                @Override
                public void onFail(int code, String message) {

                }
            });
        } catch (JSONException e) {
        }
    }

    public PinInputListener getInputListener() {
        return inputListener;
    }

    /**
     * On a success response, reads rememberPin, where optBoolean yields false if the key is
     * absent. It then hands the value to handler as message 10, and the view changes happen in
     * handleMessage. Non-success responses and failures post nothing, so the remember row keeps
     * whatever onCreate set.
     */
    public void loadRememberPin() {
        try {
            SignRequests.queryPinSettings(context, new RequestCallBack() {
                @Override
                public void onSuccess(ResponseContent result) throws JSONException {
                    if (result.isSuccess()) {
                        JSONObject jsonObject = new JSONObject(result.getContent());
                        pinRequestPending = false;
                        rememberPin = jsonObject.optBoolean("rememberPin");
                        Message message = Message.obtain();
                        message.what = 10;
                        message.obj = rememberPin;
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void onTimeout(boolean needRetry, String result) {
                    super.onTimeout(needRetry, result);
                }

                @Override
                public void onError(int countDown, Call call, Exception e) {

                }

                @Override
                public void onFail(int code, String message) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the dialog. It acts only on message 10 and ignores any other what value.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 10) {
                boolean rememberPin = (Boolean) msg.obj;
                // Shows the remember row only when the server reports that remembering is enabled.
                // It then reloads the stored PIN and syncs the checkbox to the saved selection.
                rememberLayout.setVisibility(rememberPin ? View.VISIBLE : View.GONE);
                String pin = PreferencesHelper.getPin(context);
                pinInput.setText(pin);
                // Relies on getPin returning a non-null string, as onCreate does too.
                pinInput.setSelection(pin.length());
                if (PreferencesHelper.isSelected(context)) {
                    rememberCheckBox.setChecked(true);
                } else {
                    rememberCheckBox.setChecked(false);
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.IdRes.btn_faceSwiping) {
            String storedPin = PreferencesHelper.getFacePin(context);
            // Blocks the face path with a toast only when no face PIN is stored and a standard
            // photo is assumed. For example, with an empty face PIN and storedStandardImg false,
            // the activity still starts.
            if (TextUtils.isEmpty(storedPin) && storedStandardImg) {
                Toast.makeText(context, context.getText(ResourceIds.StringIds.tip_first_no_pin), Toast.LENGTH_SHORT).show();
            } else {
                FaceSwipingActivity.start(getOwnerActivity(), 1);
                // This flag is one of the conditions show checks before starting face scanning
                // automatically on the next display.
                PreferencesHelper.saveCommonBoolean(context, "key_is_face_swiping_succeed", true);
            }
        } else if (v.getId() == ResourceIds.IdRes.tv_cancel) {
            // With a listener set, the listener decides whether to close the dialog; without one,
            // the dialog just dismisses.
            if (inputListener != null) {
                inputListener.onCancel2(PinInputDialog.this);
            } else {
                dismiss();
            }
        } else if (v.getId() == ResourceIds.IdRes.tv_sure) {
            // An empty field only shows a toast. Without a listener, confirm dismisses without
            // saving or verifying. With a listener, it saves the remember state, starts
            // verification, calls onConfirm, and then clears the face-success flag so the next
            // show asks for the PIN again. This branch does not dismiss the dialog itself.
            String ps = pinInput.getText().toString();
            if (!TextUtils.isEmpty(pinInput.getText().toString())) {
                StringBuilder sb = new StringBuilder(ps);

                if (inputListener != null) {
                    savePinIfRemembered(ps);
                    submitPin(sb.toString());
                    inputListener.onConfirm(PinInputDialog.this, sb);
                    //清除刷脸记录，下次进入应输入密码
                    PreferencesHelper.saveCommonBoolean(context, "key_is_face_swiping_succeed", false);
                } else {
                    dismiss();
                }

            } else {
                Toast.makeText(context, "PIN码不能为空", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == ResourceIds.IdRes.iv_pwdVisibility) {
            // 切换显示/隐藏密码
            passwordVisible = !passwordVisible;
            if (passwordVisible) {
                pinInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                visibilityIcon.setImageResource(ResourceIds.DrawableRes.xianshi);
            } else {
                pinInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                visibilityIcon.setImageResource(ResourceIds.DrawableRes.yincang);
            }
            // 移动光标到末尾
            try {
                // The trimmed length never exceeds the text length, so the cursor index stays in
                // range; any exception is logged and ignored.
                pinInput.setSelection(pinInput.getText().toString().trim().length());
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

    }

    /**
     * Returns early on empty input. KeyManager encrypts the PIN with the public key, and
     * onSignResult sends the encrypted value with the business number from CloudBizInfo to
     * verifyPin. A successful verification stores the entered PIN as the face PIN, which later
     * confirms without typing. Every exception on this path is swallowed, so failures are silent.
     */
    private void submitPin(String inputPwd) {
        if (TextUtils.isEmpty(inputPwd)) {
            return;
        }
        try {
            new KeyManager(new KeyManager.KeyListener() {
                @Override
                public void onKeyResult(String result) {

                }

                @Override
                public void onSignResult(String result) {
                    try {
                        CloudBizInfo cloudBizInfo = CloudBizInfo.getInstance(context);
                        String bizNo = cloudBizInfo.getRelBizNo();
                        SignRequests.verifyPin(context, bizNo, result, new RequestCallBack() {
                            @Override
                            public void onSuccess(ResponseContent result2) throws JSONException {
                                if (result2.isSuccess()) {
                                    //存储用户使用的正确PIN码，在下次刷脸时可直接使用
                                    PreferencesHelper.saveFacePin(context, inputPwd);
                                }
                                // Matches the server's exact error message text. The face PIN is
                                // cleared only if it equals the rejected input, so a different
                                // stored PIN survives.
                                if ("PIN码错误".equals(result2.getMessage())) {
                                    //如果用户重置了PIN码，可能为空
                                    String facePin = PreferencesHelper.getFacePin(context);
                                    //如原来是在刷脸时自动使用此PIN码，则清除此PIN码
                                    if (inputPwd.equals(facePin)) {
                                        PreferencesHelper.saveFacePin(context, "");
                                    }
                                }
                            }

                            @Override
                            public void onError(int countDown, Call call, Exception e) {

                            }

                            @Override
                            public void onFail(int code, String message) {

                            }
                        });

                    } catch (Exception e) {
                    }
                }
            }).encryptWithPublicKey(inputPwd, context);
        } catch (Exception e) {

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setContentView must come before the findViewById calls below.
        setContentView(ResourceIds.LayoutRes.pin_activity_input);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The guard matters because show also registers, and EventBus rejects registering the same
        // subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        tipView = findViewById(ResourceIds.IdRes.tv_file_name);
        // Hidden until showTip supplies a message.
        tipView.setVisibility(View.GONE);
        rememberLayout = findViewById(ResourceIds.IdRes.ll_remember_pin);
        rememberCheckBox = findViewById(ResourceIds.IdRes.checkbox);
        pinInput = findViewById(ResourceIds.IdRes.et_login_password);
        pinInput.setFocusable(true);
        pinInput.setFocusableInTouchMode(true);
        pinInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On Done, hides the keyboard and consumes the action; any other action returns
                // false so the default handling runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    return true;
                }
                return false;
            }
        });
        setupTextWatcher();
        visibilityIcon = findViewById(ResourceIds.IdRes.iv_pwdVisibility);
        visibilityIcon.setOnClickListener(this);
        faceSwipingButton = findViewById(ResourceIds.IdRes.btn_faceSwiping);
        faceSwipingButton.setOnClickListener(this);

        findViewById(ResourceIds.IdRes.tv_sure).setOnClickListener(PinInputDialog.this);
        findViewById(ResourceIds.IdRes.tv_cancel).setOnClickListener(PinInputDialog.this);
        // Back-press or other cancellation follows the same path as the cancel button.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (inputListener != null) {
                    inputListener.onCancel2(PinInputDialog.this);
                } else {
                    dismiss();
                }
            }
        });
        // Persists the checkbox state, which the handler reads back when it restores the remember
        // row.
        rememberCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PreferencesHelper.saveSelected(context, true);
                } else {
                    PreferencesHelper.saveSelected(context, false);
                }
            }
        });

        // Fills the field right away; the pin-settings response may later refill it from the same
        // preference.
        String pin = PreferencesHelper.getPin(context);
        pinInput.setText(pin);
        pinInput.setSelection(pin.length());

        if (showFaceScan) {
            loadRememberPin();
        }

        // In H5 mode the face button is hidden and the checkbox is checked only when a stored PIN
        // exists. Otherwise, support is requested and the cached flag is applied at once; the
        // response then overrides it.
        if (H5DataStore.isLoginTypeH5()) {
            faceSwipingButton.setVisibility(View.GONE);
            rememberLayout.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(pin)) {
                rememberCheckBox.setChecked(false);
            } else {
                rememberCheckBox.setChecked(true);
            }
        } else {
            checkFaceSwipingSupport();
            boolean isSupport = PreferencesHelper.getCommonBoolean(context, "key_is_support_face_swiping", false);
            updateFaceSwipingVisibility(isSupport);
        }

    }

    /**
     * Runs on the main thread for any FaceEventModel, whatever its contents. With no stored face
     * PIN it only shows a toast and stays open. Otherwise it confirms with that PIN and dismisses,
     * and dismissing also unregisters the dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(FaceEventModel faceEventModel) {
        String storePin = PreferencesHelper.getFacePin(context);
        if (TextUtils.isEmpty(storePin)) {
            Toast.makeText(context, "pin码为空，请先输入！", Toast.LENGTH_SHORT).show();
        } else {
            StringBuilder sb = new StringBuilder(storePin);
            if (inputListener != null) {
                inputListener.onConfirm(PinInputDialog.this, sb);
            }
            dismiss();
        }
    }

    /**
     * The checkbox decides both stores: H5DataStore in H5 mode and PreferencesHelper always. For
     * example, in H5 mode with the box checked and PIN "1234", both stores get "1234" and the
     * method returns it. Outside H5 mode it always returns "".
     */
    public String savePinIfRemembered(String pin) {
        String h5Pin = "";
        if (H5DataStore.isLoginTypeH5()) {
            if (rememberCheckBox.isChecked()) {
                H5DataStore.savePinStr(pin);
                h5Pin = pin;
            } else {
                H5DataStore.savePinStr(h5Pin = "");
            }
        }
        if (rememberCheckBox.isChecked()) {
            PreferencesHelper.savePin(context, pin);
        } else {
            PreferencesHelper.savePin(context, "");
        }

        return h5Pin;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Unregisters after closing, so face events are not handled while the dialog is hidden;
        // show registers again.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void show() {
        super.show();
        // Re-registers because dismiss unregistered; on first display onCreate has already
        // registered, hence the guard.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        //设置窗口显示位置和宽高属性
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Touching outside does not cancel, though back-press still reaches the cancel listener.
        setCanceledOnTouchOutside(false);

        window.setAttributes(wl);

        boolean faceSwipingSucceed = PreferencesHelper.getCommonBoolean(context,
                "key_is_face_swiping_succeed", false);
        boolean faceCompareSuccess = PreferencesHelper.getCommonBoolean(context,
                "key_is_face_compare_succeed", false);
        String facePin = PreferencesHelper.getFacePin(context);
        // All four must hold: the face button set its flag, the face comparison flag is set, a
        // face PIN exists and the face path is enabled. Then face scanning starts, the stored face
        // PIN is re-verified, and the dialog window is hidden for 500 ms.
        if (faceSwipingSucceed && faceCompareSuccess && !TextUtils.isEmpty(facePin) && showFaceScan) {
            FaceSwipingActivity.start(getOwnerActivity(), 1);

            submitPin(facePin);
            View decorView = window.getDecorView();
            decorView.setVisibility(View.INVISIBLE);
            new Handler().postDelayed(new Runnable() {// 延迟后恢复窗口显示
                @Override
                public void run() {
                    if (decorView != null) {
                        window.getDecorView().setVisibility(View.VISIBLE);
                    }
                }
            }, 500);
        }
    }

    public void setInputListener(PinInputListener listener) {
        inputListener = listener;
    }

    /**
     * Requires onCreate to have run, because tipView is bound there.
     */
    public void showTip(String msg) {
        tipView.setVisibility(View.VISIBLE);
        tipView.setText(msg);
    }

    public void refreshPinInput() {
        // Does nothing before onCreate, while pinInput is still null.
        if (pinInput != null) {
            String pin = PreferencesHelper.getPin(context);
            boolean isPinBlank = TextUtils.isEmpty(pin);
            String resetPinText = isPinBlank ? "" : pin;
            pinInput.setText(resetPinText);
            pinInput.setSelection(isPinBlank ? 0 : pin.length());
            if (H5DataStore.isLoginTypeH5()) {
                // Only in H5 mode does the checkbox follow whether a PIN is stored.
                rememberCheckBox.setChecked(!isPinBlank);
            }
        }
    }

    /**
     * onCancel2 comes from the cancel button and from dialog cancellation; onConfirm comes from
     * the confirm button and from face events, with the PIN in a StringBuilder.
     */
    public interface PinInputListener {

        void onCancel2(Dialog dialog);

        void onConfirm(Dialog dialog, StringBuilder pin);
    }

}
