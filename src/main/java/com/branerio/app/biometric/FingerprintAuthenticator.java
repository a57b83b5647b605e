/*
 * Runs fingerprint authentication through FingerprintManager with a dialog: the custom one from
 * the builder, or else the default. Each sensor event goes to the dialog first and then to the app
 * callback. Success and error cancel the shared signal, and the dismiss listener treats a
 * dismissal while the signal is still live as a user cancel.
 */
package com.branerio.app.biometric;

import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentActivity;

import javax.crypto.Cipher;

@RequiresApi(api = Build.VERSION_CODES.M)
public class FingerprintAuthenticator implements Authenticator {

  private FragmentActivity activity;

  private BiometricBuilder builder;

  private BiometricCallback callback;

  private ABiometricDialog dialog;

  private boolean dismissedByUser;

  private Cipher cipher;


  FingerprintAuthenticator(FragmentActivity activity,
                           ABiometricDialog dialog,
                           BiometricBuilder builder) {
    this.activity = activity;
    this.builder = builder;
    this.dialog = dialog == null ? DefaultFingerDialog.newInstance(builder) : dialog;
  }

  @Override
  public void authenticate(@NonNull final CancellationSignal cancelSignal) {
    callback = builder.getCallback();
    dismissedByUser = false;
    dialog.setDismissListener(new ABiometricDialog.OnDismissListener() {
      @Override
      public void onDismiss() {
        // Success and error cancel the signal before closing the dialog, so a dismissal with the
        // signal still live came from the user; cancelling here stops the sensor.
        dismissedByUser = !cancelSignal.isCanceled();

        if (dismissedByUser) {
          cancelSignal.cancel();

          // An exact class check, so only the default dialog reports onCancel; subclasses of it
          // and custom dialogs do not.
          if (dialog.getClass() == DefaultFingerDialog.class) {
            callback.onCancel();
          }
        }
      }
    });

    // The dialog is shown only if it is not already added, so a repeated authenticate reuses the
    // open dialog.
    if (!dialog.isAdded()) {
      dialog.show(activity.getSupportFragmentManager(), dialog.getClass().getSimpleName());
    }


    activity.getSystemService(FingerprintManager.class).authenticate(null, cancelSignal, 0, new FingerprintManager.AuthenticationCallback() {

      @Override
      public void onAuthenticationError(int errMsgId, CharSequence errString) {
        super.onAuthenticationError(errMsgId, errString);
        // Cancelling the signal makes the sensor report a cancel error, which is ignored after a
        // user dismissal.
        if (!dismissedByUser) {
          cancelSignal.cancel();
          dialog.onAuthError(errString.toString());
          callback.onAuthError(-1,"验证失败");
        }
      }

      @Override
      public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
        dialog.onAuthFailed();
        callback.onAuthFailed();
      }

      @Override
      public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        super.onAuthenticationHelp(helpMsgId, helpString);
        dialog.onAuthHelp(helpString.toString());
        callback.onAuthHelp(helpString.toString());
      }

      @Override
      public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        cancelSignal.cancel();
        dialog.onAuthSucceeded();
        callback.onAuthSucceeded();
      }

    }, null);
  }

}
