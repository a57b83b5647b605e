/*
 * Shows a dialog and waits for its button instead of reading a sensor. A tap before success
 * reports error code -1 to the callback and passes an empty error to the dialog, and a cancelled
 * signal dismisses the dialog. Both a dismissal and a tap set the dismissed flag and clear pending
 * handler work.
 */
package com.branerio.app.biometric;

import android.content.DialogInterface;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentActivity;

/**
 * 通过对话框提示用户进行验证，点击对话框按钮时回调验证失败
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class DialogAuthenticator implements Authenticator {
  protected final BiometricCallback callback;

  protected final AuthDialog dialog;

  protected FragmentActivity activity;

  protected Handler handler;

  protected boolean dismissed, retrying, succeeded;

  public DialogAuthenticator(FragmentActivity activity, BiometricBuilder builder) {
    this.activity = activity;
    this.handler = new Handler(Looper.getMainLooper());
    this.callback = builder.getCallback();
    dialog = new AuthDialog(activity);
  }

  @Override
  public void authenticate(@NonNull final CancellationSignal cancelSignal) {
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(final DialogInterface dialog) {
        dismissed = true;

        if (handler != null) {
          // Passing null removes every pending callback and message on this main-thread handler,
          // so nothing queued runs after the dialog closes.
          handler.removeCallbacksAndMessages(null);
        }
      }
    });

    dialog.setDialogOnClickListener(new ABiometricDialog.OnDialogClickListener() {
      @Override
      public void onDialogClick(int btnId) {
        if (!succeeded) {
          if (callback != null) {
            callback.onAuthError(-1,"");
          }
          dialog.onAuthError("");
          if (retrying) {
          }
        }
        dismissed = true;

        if (handler != null) {
          handler.removeCallbacksAndMessages(null);
        }
      }
    });

    // Showing only when the dialog is not already visible lets authenticate run again on the same
    // dialog without showing it twice.
    if (!dialog.isShowing()) {
      dialog.show();
    }

    cancelSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
      @Override
      public void onCancel() {
        dialog.dismiss();
      }
    });
  }
}
