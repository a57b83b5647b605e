/*
 * Starts face authentication through the Huawei face manager for a given context. authenticate
 * looks up the manager and checks whether face recognition is supported and a face is enrolled.
 * Only then does it ask the manager to authenticate, reporting to the callback passed in.
 * startAuthentication does the same with a built-in callback that only logs and toasts each
 * outcome. The context kept from construction is used both to look up the manager and to show the
 * toasts.
 */
package com.test.facemanagertest;

import android.content.Context;
import android.os.CancellationSignal;
import android.util.Log;
import android.widget.Toast;

import com.huawei.facerecognition.FaceManager;
import com.huawei.facerecognition.HwFaceManagerFactory;

public class FaceAuthenticator {
    private static final String TAG = "FaceRecognize";
    private Context context;

    public FaceAuthenticator(Context context) {
        this.context = context;
    }

    public void startAuthentication(CancellationSignal cancellationSignal) {
        authenticate(cancellationSignal, authCallback);
    }

    public void authenticate(CancellationSignal cancellationSignal, FaceManager.AuthenticationCallback callback) {
        // A null manager means the platform offers no face manager: the user gets a toast and no
        // callback method is invoked.
        FaceManager faceManager = HwFaceManagerFactory.getFaceManager(context);
        Log.i(TAG, "Get FaceManager");
        if (faceManager == null) {
            Log.e(TAG, "Less than EMUI 10 version does not support face authentication");
            ToastUtil.showToast(context, "Current version does not support face authentication", Toast.LENGTH_SHORT);
            return;
        }
        Log.i(TAG, "Get FaceManager successfully");
        boolean isSupport;
        boolean isEnrolled;
        try {
            FaceManager.FaceRecognitionCapability capability = faceManager.getFaceRecognitionCapability();
            // A null capability ends the call with a log entry only, with no toast and no
            // callback.
            if (capability == null) {
                Log.e(TAG, "capability is null");
                return;
            }
            isSupport = capability.isSupport;
            isEnrolled = capability.isEnrolled;
        }catch (NoSuchMethodError noSuchMethodError){
            // 低版本兼容方法
            isSupport = faceManager.isHardwareDetected();
            isEnrolled = faceManager.hasEnrolledTemplates();
        }
        // Authentication starts only when both flags are true; otherwise the method returns
        // without calling any callback method.
        if (isSupport && isEnrolled) {
            // The cancellation signal passed in lets the caller stop this session later.
            faceManager.authenticate(null, cancellationSignal, 0 /* flags */, callback, null);
        }
        Log.i(TAG, "Authentication is called successfully");
    }

    /**
     * 人脸识别回调
     */
    private FaceManager.AuthenticationCallback authCallback = new FaceManager.AuthenticationCallback() {
        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            Log.i(TAG, "Lowest level return onAuthenticationError" + errString);
            ToastUtil.showToast(context, "onAuthenticationError", Toast.LENGTH_SHORT);
        }

        @Override
        public void onAuthenticationHelp(int help, CharSequence message) {
            Log.i(TAG, "Lowest level return onAuthenticationHelp: " + help + "," + message);
            ToastUtil.showToast(context, "onAuthenticationHelp", Toast.LENGTH_SHORT);
        }

        @Override
        public void onAuthenticationFailed() {
            Log.i(TAG, "Lowest level return onAuthenticationFailed");
            ToastUtil.showToast(context, "onAuthenticationFailed", Toast.LENGTH_SHORT);
        }

        @Override
        public void onAuthenticationSucceeded(FaceManager.AuthenticationResult faceAuthResult) {
            Log.i(TAG, "onAuthenticationSucceeded");
            ToastUtil.showToast(context, "onAuthenticationSucceeded11", Toast.LENGTH_SHORT);
        }
    };
}
