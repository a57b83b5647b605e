/*
 * Runs face authentication through the device vendor's FaceRecognition API while a
 * DialogAuthenticator's dialog is on screen. Each callback result is turned into a call on the
 * inherited callback, a cancel of the caller's signal and a dismissal of the dialog. A failed
 * match ends the attempt at once, with no retry. Errors are reported only if authentication has
 * not already succeeded and the user has not chosen another method.
 */
package com.branerio.app.biometric;

import android.os.Build;
import android.os.CancellationSignal;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentActivity;

import com.hihonor.android.security.identity.FaceRecognition;

@RequiresApi(Build.VERSION_CODES.M)
public class HonorFaceAuthenticator extends DialogAuthenticator {
    /**
     * Fetched once per instance in the constructor and reused for every authenticate call.
     */
    private final FaceRecognition faceRecognition;

    public HonorFaceAuthenticator(FragmentActivity fragmentActivity, BiometricBuilder builder) {
        super(fragmentActivity, builder);
        faceRecognition = FaceRecognition.getFaceRecognition(fragmentActivity);
    }

    @Override
    public void authenticate(@NonNull final CancellationSignal cancellationSignal) {
        // Every branch below except help cancels the caller's signal, so one signal serves only
        // one attempt.
        FaceRecognition.AuthenticationCallback authenticationCallback =
                new FaceRecognition.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errMsgId, CharSequence errString) {
                        // The inherited succeeded flag keeps an error that arrives after success
                        // from closing or reporting. The error text is passed to the dialog, which
                        // ignores it.
                        if (!succeeded) {
                            if (callback != null && !dialog.isAnotherMethodSelected()) {
                                callback.onAuthError(-1, "验证失败");
                            }

                            String err = errString.toString();
                            dialog.dismissWithError(err);
                            cancellationSignal.cancel();
                        }
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        // A failure sets the inherited retrying flag, reports onAuthFailed and
                        // then cancels and dismisses. The tip is set just before dismissal, so it
                        // is not visible for long.
                        retrying = true;
                        if (callback != null) {
                            callback.onAuthFailed();
                        }
                        cancellationSignal.cancel();
                        dialog.showFaceFailedTip();
                        dialog.dismiss();
                    }

                    @Override
                    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                        String help = helpString.toString();
                        if (callback != null) {
                            callback.onAuthHelp(help);
                        }
                        dialog.showHelp(help);
                    }

                    @Override
                    public void onAuthenticationSucceeded() {
                        if (callback != null) {
                            callback.onAuthSucceeded();
                        }
                        cancellationSignal.cancel();
                        dialog.dismissSilently();
                    }
                };
        // Authentication starts immediately with the caller's signal, without the delay the other
        // authenticator uses.
        faceRecognition.authenticate(cancellationSignal, authenticationCallback);
    }
}
