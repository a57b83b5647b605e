/*
 * Stand-in for Honor's com.hihonor.android.security.identity.FaceRecognition (Magic UI face
 * service). Only the members the app calls. Answers follow the settings (Java system properties):
 *   honorface.enrolled  true/false  a face is enrolled (default false)
 *   honorface.result    match | fail | error | help   outcome of one authenticate call (default match)
 */
package com.hihonor.android.security.identity;

import android.content.Context;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

public class FaceRecognition {

    public abstract static class AuthenticationCallback {
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
        }

        public void onAuthenticationFailed() {
        }

        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        }

        public void onAuthenticationSucceeded() {
        }
    }

    private FaceRecognition() {
    }

    public static FaceRecognition getFaceRecognition(Context context) {
        return new FaceRecognition();
    }

    public boolean hasEnrolledTemplates() {
        return Boolean.getBoolean("honorface.enrolled");
    }

    /**
     * Answers once on the main looper unless the signal is cancelled first.
     */
    public void authenticate(final CancellationSignal cancel, final AuthenticationCallback callback) {
        final String result = System.getProperty("honorface.result", "match");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cancel != null && cancel.isCanceled()) {
                    return;
                }
                if (!hasEnrolledTemplates()) {
                    callback.onAuthenticationError(11, "No face enrolled");
                } else if ("match".equals(result)) {
                    callback.onAuthenticationSucceeded();
                } else if ("fail".equals(result)) {
                    callback.onAuthenticationFailed();
                } else if ("help".equals(result)) {
                    callback.onAuthenticationHelp(12, "No face detected");
                } else {
                    callback.onAuthenticationError(5, "Face authentication error");
                }
            }
        });
    }
}
