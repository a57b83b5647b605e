/*
 * Runs the platform BiometricPrompt from API 28, built once in the constructor with the title,
 * description and negative button from the builder. authenticate stores the signal so that both
 * the negative button and the result callbacks can cancel it. Success and errors go to the app
 * callback, while plain failures and help messages reach only the superclass.
 */
package com.branerio.app.biometric;

import android.app.Activity;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;
import android.support.annotation.RequiresApi;

import javax.crypto.Cipher;

public class FaceIdAuthenticator implements Authenticator {
  private Cipher cipher;

  private Activity activity;

  private BiometricPrompt prompt;

  private BiometricCallback callback;

  private CancellationSignal cancelSignal;

  @RequiresApi(28)
  FaceIdAuthenticator(final Activity activity, BiometricBuilder builder) {
    this.activity = activity;
    callback = builder.getCallback();
    prompt = new BiometricPrompt
      .Builder(activity)
      .setDescription(builder.getDescription())
      .setTitle(builder.getTitle())
      .setNegativeButton(builder.getNegativeText(), activity.getMainExecutor(),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick
            (DialogInterface dialog, int which) {
            // The negative button reports onCancel, then cancels the stored signal, which ends the
            // running prompt.
            callback.onCancel();
            if (cancelSignal != null) {
              cancelSignal.cancel();
            }
          }
        }).build();
  }

  @RequiresApi(28)
  @Override
  public void authenticate (final CancellationSignal signal) {
    // Without a signal the prompt is not shown, and the callback gets onAuthFailed instead.
    if (signal != null ) {
      this.cancelSignal = signal;
      prompt.authenticate(signal, activity.getMainExecutor(), new PromptCallback());
    } else {
      if (callback != null) {
        callback.onAuthFailed();
      }
    }
  }


  @RequiresApi(28)
  private class PromptCallback extends BiometricPrompt.AuthenticationCallback {

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
      super.onAuthenticationError(errorCode, errString);
      // The signal is cancelled before reporting, so the controller's next run sees it cancelled
      // and makes a new one. The platform error code and text are replaced by -1 and a fixed
      // message.
      cancelSignal.cancel();
      callback.onAuthError(-1,"验证失败");
    }

    @Override
    public void onAuthenticationFailed() {
      super.onAuthenticationFailed();
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
      super.onAuthenticationHelp(helpCode, helpString);
    }

    @Override
    public void onAuthenticationSucceeded(
      BiometricPrompt.AuthenticationResult result) {
      super.onAuthenticationSucceeded(result);
      cancelSignal.cancel();
      callback.onAuthSucceeded();
    }
  }

}
