/*
 * Stand-in for Huawei's EMUI face framework class com.huawei.facerecognition.FaceManager (a device
 * service that only Huawei ROMs have). Only the members the app calls. What the "device" reports
 * follows the settings (Java system properties):
 *   hwface.supported  true/false  face hardware present (default true once the factory hands out a manager)
 *   hwface.enrolled   true/false  a face is enrolled (default false)
 *   hwface.result     match | fail | error | lockout | help   outcome of one authenticate call (default match)
 */
package com.huawei.facerecognition;

import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

public class FaceManager {

    public static class FaceRecognitionCapability {
        public boolean isSupport;
        public boolean isEnrolled;
    }

    public static class AuthenticationResult {
    }

    public abstract static class AuthenticationCallback {
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
        }

        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        }

        public void onAuthenticationFailed() {
        }

        public void onAuthenticationSucceeded(AuthenticationResult result) {
        }
    }

    FaceManager() {
    }

    public FaceRecognitionCapability getFaceRecognitionCapability() {
        FaceRecognitionCapability capability = new FaceRecognitionCapability();
        capability.isSupport = isHardwareDetected();
        capability.isEnrolled = hasEnrolledTemplates();
        return capability;
    }

    public boolean isHardwareDetected() {
        return Boolean.parseBoolean(System.getProperty("hwface.supported", "true"));
    }

    public boolean hasEnrolledTemplates() {
        return isHardwareDetected() && Boolean.getBoolean("hwface.enrolled");
    }

    /**
     * Answers once, on the given handler (or the main looper), unless the signal is cancelled first.
     */
    public void authenticate(Object crypto, final CancellationSignal cancel, int flags,
                             final AuthenticationCallback callback, Handler handler) {
        final String result = System.getProperty("hwface.result", "match");
        Handler target = handler != null ? handler : new Handler(Looper.getMainLooper());
        target.post(new Runnable() {
            @Override
            public void run() {
                if (cancel != null && cancel.isCanceled()) {
                    return;
                }
                if (!hasEnrolledTemplates()) {
                    callback.onAuthenticationError(11, "No face enrolled");
                } else if ("match".equals(result)) {
                    callback.onAuthenticationSucceeded(new AuthenticationResult());
                } else if ("fail".equals(result)) {
                    callback.onAuthenticationFailed();
                } else if ("lockout".equals(result)) {
                    callback.onAuthenticationError(7, "Too many attempts");
                } else if ("help".equals(result)) {
                    callback.onAuthenticationHelp(12, "No face detected");
                } else {
                    callback.onAuthenticationError(5, "Face authentication error");
                }
            }
        });
    }
}
