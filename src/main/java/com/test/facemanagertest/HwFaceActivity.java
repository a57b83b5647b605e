/*
 * Runs one face authentication session in a transparent activity and reports its outcome as a
 * FaceResultEvent on the EventBus. The first onResume starts authentication through
 * FaceAuthenticator with this activity's callback and shows a cancel dialog. Errors and failures
 * are retried after a delay on a main-thread handler, for up to two retries. Every ending path
 * goes through finishWithResult, which posts the event, cancels the current signal and finishes.
 * The dialog, the callback and the retry task share the cancelled flag and the handler, so nothing
 * reports after the user cancels.
 */
package com.test.facemanagertest;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.huawei.facerecognition.FaceManager;
import com.huawei.facerecognition.HwFaceManagerFactory;

import org.greenrobot.eventbus.EventBus;

public class HwFaceActivity extends Activity{
    private static final String TAG = "HwFace";

    private FaceAuthenticator faceAuthenticator;

    /**
     * isLogin and authType come from the launching intent and are copied unchanged into every
     * posted FaceResultEvent.
     */
    private boolean isLogin;

    private int authType;

    private Button button;

    private CancelDialog cancelDialog;

    /**
     * Holds the signal of the most recent attempt; each retry replaces it, so only the latest one
     * is cancelled on finish or destroy.
     */
    private CancellationSignal cancellationSignal;

    private void showCancelDialog() {
        // Authentication starts before the dialog is shown; onResume calls this only while no
        // dialog exists yet.
        startAuthentication();
        cancelDialog = new CancelDialog(HwFaceActivity.this);
        cancelDialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.cancelToast();
                // Set before pending retries are removed, so any callback still arriving from the
                // current session is ignored.
                cancelled = true;
                handler.removeCallbacksAndMessages(null);
                finishWithResult(-3);
            }
        });
        cancelDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R2.layout.activity_hw);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // 初始化
        faceAuthenticator = new FaceAuthenticator(this);
        Intent intent = getIntent();
        // Missing extras default to false and 0.
        isLogin = intent.getBooleanExtra("isLogin", false);
        authType = intent.getIntExtra("type", 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending retry so it cannot start a new session after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
        if (cancelDialog != null) {
            cancelDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The dialog is created only on the first resume, so returning to the activity later does
        // not start a second session.
        if (cancelDialog == null) {
            showCancelDialog();
        }
    }

    private void startAuthentication() {
        // A fresh signal per attempt; it is cancelled when the activity finishes or is destroyed.
        cancellationSignal = new CancellationSignal();
        faceAuthenticator.authenticate(cancellationSignal, authCallback);
    }

    private void authenticate(CancellationSignal cancellationSignal, FaceManager.AuthenticationCallback callback) {
        FaceManager faceManager = HwFaceManagerFactory.getFaceManager(HwFaceActivity.this.getApplicationContext());
        if (faceManager == null) {
            ToastUtil.showToast(HwFaceActivity.this, "Current version does not support face authentication", Toast.LENGTH_SHORT);
            return;
        }
        boolean isSupport;
        boolean isEnrolled;
        try {
            FaceManager.FaceRecognitionCapability capability = faceManager.getFaceRecognitionCapability();
            if (capability == null) {
                return;
            }
            isSupport = capability.isSupport;
            isEnrolled = capability.isEnrolled;
        }catch (NoSuchMethodError noSuchMethodError){
            // 低版本兼容方法
            isSupport = faceManager.isHardwareDetected();
            isEnrolled = faceManager.hasEnrolledTemplates();
        }
        if (!isSupport) {
            ToastUtil.showToast(HwFaceActivity.this, "This device does not support face recognition", Toast.LENGTH_SHORT);

            return;
        }
        if (!isEnrolled) {
            ToastUtil.showToast(HwFaceActivity.this, "No enrolled face", Toast.LENGTH_SHORT);
            return;
        }
        faceManager.authenticate(null, cancellationSignal, 0 /* flags */, callback, null);
    }

    /**
     * 人脸识别回调
     */
    private FaceManager.AuthenticationCallback authCallback = new FaceManager.AuthenticationCallback() {
        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            if(cancelled){
                return;
            }
            // Error code 7 ends the session at once with -1 and a toast asking the user to retry
            // after 60 seconds; no retry is made.
            if(errMsgId == 7){
                ToastUtil.showToast(getApplicationContext(), "错误次数太多,请60秒后在重试", Toast.LENGTH_SHORT);
                finishWithResult(-1);
                return;
            }
            // Other errors share the retry budget with failures: an attemptCount of 0 or 1
            // schedules a retry, and 2 ends with -1.
            if(attemptCount < 2){
                retryAuthentication();
            }else {
                finishWithResult(-1);
            }
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            if(cancelled){
                return;
            }
            // Help codes 1 to 12 each show their own hint toast, and other codes show nothing;
            // help never counts as an attempt or ends the session.
            if(helpMsgId == 12){
                ToastUtil.showToast(HwFaceActivity.this, "传感器未检测到面部", Toast.LENGTH_SHORT);
            }else if(helpMsgId == 11){
                ToastUtil.showToast(HwFaceActivity.this, "用户的注视偏离传感器太远，导致用户脸部的重要部分被隐藏", Toast.LENGTH_SHORT);
            }else if(helpMsgId == 10){
                ToastUtil.showToast(HwFaceActivity.this, "在图像采集过程中，用户脸部移动过多", Toast.LENGTH_SHORT);
            }else if(helpMsgId == 9){
                ToastUtil.showToast(HwFaceActivity.this, "设备太靠左，仅获取到人脸左部", Toast.LENGTH_SHORT);
            }else if(helpMsgId == 8){
                ToastUtil.showToast(HwFaceActivity.this, "设备太靠右，仅获取到人脸右部", Toast.LENGTH_SHORT);
            }else if(helpMsgId == 7){
                ToastUtil.showToast(HwFaceActivity.this, "设备太低，仅获取到人脸下部", Toast.LENGTH_SHORT);
            }else if(helpMsgId == 6){
                ToastUtil.showToast(HwFaceActivity.this, "设备太高，仅获取到人脸上部", Toast.LENGTH_SHORT);
            }else if(helpMsgId == 5){
                ToastUtil.showToast(HwFaceActivity.this, "设备和面部距离太远", Toast.LENGTH_SHORT);
            }else if(helpMsgId == 4){
                ToastUtil.showToast(HwFaceActivity.this, "设备和面部距离太近", Toast.LENGTH_SHORT);
            }else if(helpMsgId == 3){
                ToastUtil.showToast(HwFaceActivity.this, "光线太暗，获取的图像太暗", Toast.LENGTH_SHORT);
            }else if(helpMsgId == 2){
                ToastUtil.showToast(HwFaceActivity.this, "光线太强，获取的图像太亮", Toast.LENGTH_SHORT);
            }else if(helpMsgId == 1){
                ToastUtil.showToast(HwFaceActivity.this, "当前获得面部图像不足", Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onAuthenticationFailed() {
            if(cancelled){
                return;
            }
            // Trace: attempt 1 fails at count 0 and retries (count 1), attempt 2 fails and retries
            // (count 2), and attempt 3 fails and ends with -2, so at most three attempts run.
            if(attemptCount < 2){
                retryAuthentication();
            }else {
                finishWithResult(-2);
            }
        }

        @Override
        public void onAuthenticationSucceeded(FaceManager.AuthenticationResult faceAuthResult) {
            if(cancelled){
                return;
            }
            // Success ends the activity with result 0, whatever the attempt count.
            finishWithResult(0);
        }
    };

    private void finishWithResult(int result){
        FaceResultEvent resultEvent = new FaceResultEvent(isLogin, result, authType);
        // Goes to the subscribers of the default EventBus; the event combines the launch extras
        // with this result.
        EventBus.getDefault().post(resultEvent);
        if (cancellationSignal != null) {
            // Stops the session of the latest attempt before the activity closes.
            cancellationSignal.cancel();
        }
        finish();
    }

    /**
     * Counts the retries scheduled so far, not the attempts made, and is never reset within one
     * activity instance.
     */
    private int attemptCount = 0;
    /**
     * Set only by the cancel dialog; once it is true, every callback and pending retry returns
     * without acting.
     */
    private boolean cancelled;

    private void retryAuthentication(){
        ToastUtil.showToast(HwFaceActivity.this, "摄像头请正对人脸,并保持适当的距离", Toast.LENGTH_SHORT);
        // The next attempt starts 1500 ms later on the main thread, unless the user has cancelled
        // by then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(cancelled){
                    return;
                }
                startAuthentication();
            }
        }, 1500);
        attemptCount++;
    }

    /**
     * Bound to the main looper so retries run on the UI thread, and
     * removeCallbacksAndMessages(null) can clear all of them at once.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
}
