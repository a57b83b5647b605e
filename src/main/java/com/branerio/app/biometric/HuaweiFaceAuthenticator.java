/*
 * Runs face authentication through the device vendor's FaceManager for a DialogAuthenticator
 * dialog, allowing up to two automatic retries. authenticate stores the signal and starts the
 * vendor call after 500 ms. The shared callback either schedules a retry or reports to the
 * inherited callback and closes the dialog. Retries wait 1.5 s, bump retryCount and call
 * authenticate again with the caller's signal. The inherited dismissed flag stops pending retries and
 * help toasts.
 */
package com.branerio.app.biometric;

import android.os.Build;
import android.os.CancellationSignal;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.huawei.facerecognition.FaceManager;
import com.huawei.facerecognition.HwFaceManagerFactory;

@RequiresApi(Build.VERSION_CODES.M)
public class HuaweiFaceAuthenticator extends DialogAuthenticator {
    private FaceManager faceManager;
    /**
     * Counts scheduled retries that have run. Retries happen while it is below 2, so a session
     * gets at most three attempts. It is never reset in this class.
     */
    private int retryCount;
    /**
     * Holds the signal of the latest attempt, so the shared callback cancels the current attempt
     * rather than the one captured at construction.
     */
    private CancellationSignal cancellationSignal;

    public HuaweiFaceAuthenticator(FragmentActivity activity,
                                   BiometricBuilder builder) {
        super(activity, builder);
        faceManager = HwFaceManagerFactory.getFaceManager(activity.getApplicationContext());
    }

    /**
     * A field initializer, so it exists before the constructor body runs and is shared by every
     * attempt.
     */
    FaceManager.AuthenticationCallback authenticationCallback = new FaceManager.AuthenticationCallback() {

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            // 7: too many failed attempts, sensor locked out
            if (errMsgId == 7) {
                Toast.makeText(activity, "错误次数太多,请60秒后在重试", Toast.LENGTH_SHORT).show();
                dismissed = true;
            }
            // Worked example: the first error with retryCount 0 schedules a retry, and the count
            // becomes 1. The second error makes it 2. The third error fails the check and reports.
            // The lockout branch above sets dismissed, so lockout skips any remaining retries.
            if (!dismissed && retryCount < 2) {
                retryAuthentication();
            } else {
                if (!succeeded) {
                    if (callback != null && !dialog.isAnotherMethodSelected()) {
                        callback.onAuthError(-1, "验证失败");
                    }
                    // errString may be null here, so a fixed message is used in its place.
                    String err = errString != null ? errString.toString() : "验证失败";
                    dialog.dismissWithError(err);
                    cancellationSignal.cancel();
                }

            }
        }

        @Override
        public void onAuthenticationFailed() {
            // Failures share the retry budget with errors. Only when the budget is spent is
            // onAuthFailed reported and the dialog closed.
            if (!dismissed && retryCount < 2) {
                retryAuthentication();
            } else {
                retrying = true;
                if (callback != null) {
                    callback.onAuthFailed();
                }
                cancellationSignal.cancel();
                dialog.showFaceFailedTip();
                dialog.dismiss();
            }
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            // Help codes are ignored after dismissal so stale toasts do not appear. The callback
            // and the dialog get the fixed text "help", not the vendor's message.
            if (dismissed) {
                return;
            }
            showHelpMessage(helpMsgId);
            if (callback != null) {
                callback.onAuthHelp("help");
            }
            dialog.showHelp("help");
        }

        @Override
        public void onAuthenticationSucceeded(FaceManager.AuthenticationResult result) {
            if (callback != null) {
                callback.onAuthSucceeded();
            }
            cancellationSignal.cancel();
            dialog.dismissSilently();
        }
    };

    //重试
    private void retryAuthentication() {
        if (handler == null) {
            return;
        }
        Toast.makeText(activity, "摄像头请正对人脸,并保持适当的距离", Toast.LENGTH_SHORT).show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dismissed || cancellationSignal.isCanceled()) {
                    return;
                }
                retryCount++;
                authenticate(cancellationSignal);
            }
        }, 1500L);
    }

    /**
     * Shows a toast for help codes 1 to 12. Any other code shows nothing.
     */
    private void showHelpMessage(final int messageType) {
        if (messageType == 12) {
            Toast.makeText(activity, "传感器未检测到面部", Toast.LENGTH_SHORT).show();
        } else if (messageType == 11) {
            Toast.makeText(activity, "用户的注视偏离传感器太远，导致用户脸部的重要部分被隐藏", Toast.LENGTH_SHORT).show();
        } else if (messageType == 10) {
            Toast.makeText(activity, "在图像采集过程中，用户脸部移动过多", Toast.LENGTH_SHORT).show();
        } else if (messageType == 9) {
            Toast.makeText(activity, "设备太靠左，仅获取到人脸左部", Toast.LENGTH_SHORT).show();
        } else if (messageType == 8) {
            Toast.makeText(activity, "设备太靠右，仅获取到人脸右部", Toast.LENGTH_SHORT).show();
        } else if (messageType == 7) {
            Toast.makeText(activity, "设备太低，仅获取到人脸下部", Toast.LENGTH_SHORT).show();
        } else if (messageType == 6) {
            Toast.makeText(activity, "设备太高，仅获取到人脸上部", Toast.LENGTH_SHORT).show();
        } else if (messageType == 5) {
            Toast.makeText(activity, "设备和面部距离太远", Toast.LENGTH_SHORT).show();
        } else if (messageType == 4) {
            Toast.makeText(activity, "设备和面部距离太近", Toast.LENGTH_SHORT).show();
        } else if (messageType == 3) {
            Toast.makeText(activity, "光线太暗，获取的图像太暗", Toast.LENGTH_SHORT).show();
        } else if (messageType == 2) {
            Toast.makeText(activity, "光线太强，获取的图像太亮", Toast.LENGTH_SHORT).show();
        } else if (messageType == 1) {
            Toast.makeText(activity, "当前获得面部图像不足", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 认证人脸
     */
    @Override
    public void authenticate(@NonNull final CancellationSignal cancellationSignal) {
        // The inherited setup runs first, then the signal is recorded for the callback.
        super.authenticate(cancellationSignal);
        this.cancellationSignal = cancellationSignal;
        // The vendor call is delayed 500 ms on the inherited handler. Unlike retryAuthentication,
        // this does not check handler for null.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                faceManager.authenticate(null, cancellationSignal, 0, authenticationCallback, null);
            }
        }, 500);
    }


}
