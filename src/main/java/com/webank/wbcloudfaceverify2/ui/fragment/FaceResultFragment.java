/*
 * Result screen of a face verification run. onCreate reads the outcome from the fragment
 * arguments, and initContent, called by the base class from onCreateView, builds a themed success
 * or failure view from them. The complete button, the exit button and the back key each mark the
 * SDK run finished, call whichever of the two result listeners is set, and close the activity when
 * one is attached. Retry instead swaps in the recording fragment without reporting. A shared
 * finishHandled flag lets only the first of these actions take effect.
 */
package com.webank.wbcloudfaceverify2.ui.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.webank.normal.tools.WLogger;
import com.webank.wbcloudfaceverify2.R;
import com.webank.wbcloudfaceverify2.tools.WbCloudFaceVerifySdk;
import com.webank.wbcloudfaceverify2.ui.FaceVerifyActivity;

/**
 * 人脸校验结果页面
 *
 */
public class FaceResultFragment extends BaseFragment {
    private static final String TAG = "FaceResultFragment";
    private TextView tipType;
    private TextView reasonText, reasonText2, reasonText3;
    private ImageView successIcon;
    private ImageView failIcon;
    private TextView completeButton;
    private TextView retryButton;
    private TextView exitButton;
    private LinearLayout reasonLayout;

    /**
     * Chooses between showSuccess and showFailure, and the order of steps on the back key.
     */
    private boolean uploadVerifySuccess;
    private int errorCode;
    private String faceCode;
    private String faceMsg;
    /**
     * Passed only to the secure result listener.
     */
    private String sign;
    /**
     * Compared only with "0": "0" hides retry and turns exit into the main button, any other value
     * shows retry.
     */
    private String isRetry;

    private WbCloudFaceVerifySdk sdk;
    /**
     * Set by the first complete, retry, exit or back action, so a double tap or a later back press
     * cannot report or navigate a second time.
     */
    private boolean finishHandled = false;

    // 初始化界面
    private void initViews() {
        successIcon = findViewById(R.id.verify_result_sucess);
        failIcon = findViewById(R.id.verify_result_fail);
        tipType = findViewById(R.id.tip_type);
        reasonLayout = findViewById(R.id.reasonLl);
        reasonText = findViewById(R.id.reason);
        reasonText2 = findViewById(R.id.reason2);
        reasonText3 = findViewById(R.id.reason3);

        // Registered through findClickableView, so taps on these three reach this class's onClick.
        completeButton = findClickableView(R.id.complete_button);
        retryButton = findClickableView(R.id.retry_button);
        exitButton = findClickableView(R.id.exit_button);

        LinearLayout resultLayout = findViewById(R.id.result_Ll);

        // Any color mode other than "white" falls to the dark palette in the else branch.
        if (sdk.getColorMode().equals("white")) {
            resultLayout.setBackgroundResource(R.color.wbcf_white);
            successIcon.setImageResource(R.mipmap.wbcf_upload_success_white);
            failIcon.setImageResource(R.mipmap.wbcf_upload_failed_white);
            completeButton.setBackgroundResource(R.drawable.wbcf_button_bg_white);
            retryButton.setBackgroundResource(R.drawable.wbcf_button_bg_white);
            exitButton.setBackgroundResource(R.drawable.wbcf_button_bg_cancle_white);
            exitButton.setTextColor(getResources().getColor(R.color.wbcf_sdk_base_blue_white));
            tipType.setTextColor(getResources().getColor(R.color.wbcf_black_text));
            reasonText.setTextColor(getResources().getColor(R.color.wbcf_grey_text));
            reasonText2.setTextColor(getResources().getColor(R.color.wbcf_grey_text));
            reasonText3.setTextColor(getResources().getColor(R.color.wbcf_grey_text));
        } else {
            resultLayout.setBackgroundResource(R.color.wbcf_upload_bg);
            successIcon.setImageResource(R.mipmap.wbcf_upload_success);
            failIcon.setImageResource(R.mipmap.wbcf_upload_failed);
            completeButton.setBackgroundResource(R.drawable.wbcf_button_bg);
            retryButton.setBackgroundResource(R.drawable.wbcf_button_bg);
            exitButton.setBackgroundResource(R.drawable.wbcf_button_bg_cancle);
            exitButton.setTextColor(getResources().getColor(R.color.wbcf_white));
            tipType.setTextColor(getResources().getColor(R.color.wbcf_result_text));
            reasonText.setTextColor(getResources().getColor(R.color.wbcf_result_text));
            reasonText2.setTextColor(getResources().getColor(R.color.wbcf_result_text));
            reasonText3.setTextColor(getResources().getColor(R.color.wbcf_result_text));
        }
        if (uploadVerifySuccess) {
            showSuccess();
        } else {
            showFailure();
        }
    }

    // 显示校验成功，提供完成按钮
    private void showSuccess() {
        tipType.setText(R.string.wbcf_verify_success);
        successIcon.setVisibility(View.VISIBLE);
        reasonLayout.setVisibility(View.GONE);
        completeButton.setVisibility(View.VISIBLE);
    }

    // 显示校验失败，提供退出按钮，允许重试时提供重试按钮
    private void showFailure() {
        tipType.setText(R.string.wbcf_verify_failed);
        failIcon.setVisibility(View.VISIBLE);
        // Retry not allowed: the exit button takes the primary background and white text,
        // overriding the cancel styling set in initViews.
        if (isRetry.equals("0")) {
            retryButton.setVisibility(View.GONE);
            exitButton.setText(R.string.wbcf_quit_verify);
            exitButton.setTextColor(getResources().getColor(R.color.wbcf_white));
            exitButton.setBackgroundResource(sdk.getColorMode().equals("white") ? R.drawable.wbcf_button_bg_white : R.drawable.wbcf_button_bg);
        } else {
            retryButton.setVisibility(View.VISIBLE);
        }

        exitButton.setVisibility(View.VISIBLE);

        // 根据错误码设置文字及动作提示
        if (faceCode != null && faceCode.equals("-200")) {
            WLogger.d(TAG, "请求返回非200");
            reasonText.setText(getResources().getString(R.string.wbcf_request_fail));
            reasonText2.setVisibility(View.GONE);
            reasonText3.setVisibility(View.GONE);
        } else if (faceMsg != null) {
            // The message is split at its first two semicolons into three lines; for example
            // "x;y;z" gives reason1 "x", reason2 "y" and reason3 "z".
            if (faceMsg.contains(";")) {
                int i = faceMsg.indexOf(";");
                String reason1 = faceMsg.substring(0, i);
                String temp = faceMsg.substring(i + 1);
                WLogger.d(TAG, "i=" + i + " ;reason1=" + reason1 + " ;temp=" + temp);
                i = temp.indexOf(";");
                // With exactly one semicolon, reason2 is the rest and reason3 is empty.
                // With "a;b;c;d", reason3 becomes "cd" because later semicolons are
                // removed, not used as splits.
                String reason2 = i < 0 ? temp : temp.substring(0, i);
                temp = i < 0 ? "" : temp.substring(i + 1);
                WLogger.d(TAG, "i=" + i + " ;reason2=" + reason2 + " ;temp=" + temp);
                String reason3 = temp.replaceAll(";", "");
                WLogger.d(TAG, "i=" + i + " ;reason3=" + reason3);

                reasonText.setText(reason1);
                reasonText2.setText(reason2);
                reasonText3.setText(reason3);
            } else {
                // No semicolon: the whole message fills the first line and the other two lines are
                // hidden.
                reasonText.setText(faceMsg);
                reasonText2.setVisibility(View.GONE);
                reasonText3.setVisibility(View.GONE);
            }
        } else {
            // With neither a "-200" code nor a message, three fixed strings fill all three lines.
            WLogger.d(TAG, "faseMsg is null！");
            reasonText.setText(getResources().getString(R.string.wbcf_error_msg1));
            reasonText2.setText(getResources().getString(R.string.wbcf_error_msg2));
            reasonText3.setText(getResources().getString(R.string.wbcf_error_msg3));
        }
    }

    /**
     * 监听返回按钮
     */
    private void registerBackKeyListener() {
        // The root view must be focusable and hold focus to receive key events through the
        // OnKeyListener set below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP handles each back press once instead of on both down
                // and up.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK && !finishHandled) {
                    finishHandled = true;
                    // On success the listeners are called even when no activity is attached; on
                    // failure nothing is reported in that case.
                    if (uploadVerifySuccess) {
                        sdk.setIsFinishedVerify(true);
                        if (sdk.getFaceVerifyResultListener() != null)
                            sdk.getFaceVerifyResultListener().onFinish(errorCode, sdk.isShowGuide(), faceCode, faceMsg);
                        if (sdk.getFaceVerifyResultForSecureListener() != null)
                            sdk.getFaceVerifyResultForSecureListener().onFinish(errorCode, sdk.isShowGuide(), faceCode, faceMsg, sign, null);

                        if (getActivity() == null) {
                            return true;
                        }
                    } else {
                        if (getActivity() == null) {
                            return true;
                        }
                        sdk.setIsFinishedVerify(true);
                        if (sdk.getFaceVerifyResultListener() != null)
                            sdk.getFaceVerifyResultListener().onFinish(errorCode, sdk.isShowGuide(), faceCode, faceMsg);
                        if (sdk.getFaceVerifyResultForSecureListener() != null)
                            sdk.getFaceVerifyResultForSecureListener().onFinish(errorCode, sdk.isShowGuide(), faceCode, faceMsg, sign, null);
                    }
                    getActivity().finish();
                    // Consuming the event stops the default back handling from also running.
                    return true;
                }
                // Other keys, key-down events and back presses after finishHandled fall through to
                // default handling.
                return false;
            }
        });
    }

    @Override
    public void initContent() {
        setTitleOnly("人脸验证");
        inflateContent(R.layout.wbcf_verify_result_layout);
        // Runs inside onCreateView, after onCreate, so sdk and the argument fields are already set
        // when initViews reads them.
        initViews();
    }

    @Override
    public void onClick(View v) {
        // Only the retry branch puts anything into args.
        Bundle args = new Bundle();
        int id = v.getId();
        if (id == R.id.complete_button) {
            /**上传成功，展示完成按钮的事件处理*/
            if (finishHandled) {
                return;
            }
            // Set before reporting, so a second tap that arrives while the listeners run is
            // ignored.
            finishHandled = true;
            sdk.setIsFinishedVerify(true);
            if (sdk.getFaceVerifyResultListener() != null)
                sdk.getFaceVerifyResultListener().onFinish(errorCode, sdk.isShowGuide(), faceCode, faceMsg);
            if (sdk.getFaceVerifyResultForSecureListener() != null)
                sdk.getFaceVerifyResultForSecureListener().onFinish(errorCode, sdk.isShowGuide(), faceCode, faceMsg, sign, null);

            if (getActivity() == null) {
                return;
            }
        } else if (id == R.id.retry_button) {
            if (finishHandled) {
                return;
            }
            finishHandled = true;
            // Retry reports nothing to the listeners and does not finish the activity; the
            // recording fragment receives isTryAgain true instead.
            args.putBoolean("isTryAgain", true);
            ((FaceVerifyActivity) getActivity()).replaceFragment
                    (FaceVerifyActivity.FragmentType.FaceRecordFragment, args);
            return;
        } else if (id == R.id.exit_button) {
            if (finishHandled) {
                return;
            }
            finishHandled = true;
            // Unlike the complete button, exit checks for the activity before reporting, so a
            // detached fragment reports nothing.
            if (getActivity() == null) {
                return;
            }
            sdk.setIsFinishedVerify(true);
            if (sdk.getFaceVerifyResultListener() != null)
                sdk.getFaceVerifyResultListener().onFinish(errorCode, sdk.isShowGuide(), faceCode, faceMsg);
            if (sdk.getFaceVerifyResultForSecureListener() != null)
                sdk.getFaceVerifyResultForSecureListener().onFinish(errorCode, sdk.isShowGuide(), faceCode, faceMsg, sign, null);
        } else {
            return;
        }
        // Reached only by the complete and exit branches, and only with an activity attached.
        getActivity().finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sdk = WbCloudFaceVerifySdk.getInstance();
        // Without arguments the fields keep their defaults: false, 0 and null.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            uploadVerifySuccess = bundle.getBoolean("FACE_UPLOAD_VERIFY_SUCCESS");
            errorCode = bundle.getInt("errorCode");
            faceCode = bundle.getString("faceCode");
            faceMsg = bundle.getString("faceMsg");
            sign = bundle.getString("sign");
            isRetry = bundle.getString("isRetry");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on each resume because getView is only available after onCreateView; each
        // call replaces the listener set before.
        registerBackKeyListener();
    }
}
