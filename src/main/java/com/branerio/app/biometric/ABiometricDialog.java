/*
 * Base class for biometric prompt dialogs. It is a non-cancelable DialogFragment that closes
 * itself on Home or Back, calls the onKeyCancel hook, and forwards every dismissal to an optional
 * OnDismissListener. Authenticators drive subclasses through showIdle and the onAuth* methods, and
 * subclasses report button taps through the protected click listener.
 */
package com.branerio.app.biometric;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;

@RequiresApi(api = Build.VERSION_CODES.M)
public abstract class ABiometricDialog extends DialogFragment {
  private OnDismissListener dismissListener;
  protected OnDialogClickListener dialogOnClickListener;

  public ABiometricDialog() {
    // With cancelable off, outside touches and default back handling cannot close the dialog; only
    // the key listener below or an explicit dismiss call closes it.
    this.setCancelable(false);
  }

  public void setDismissListener(OnDismissListener dismissListener) {
    this.dismissListener = dismissListener;
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface dialog1, int keyCode, KeyEvent event) {
        // Home and Back are consumed: dismiss is called before the onKeyCancel hook, and returning
        // true stops default handling. Every other key returns false.
        if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK) {
          dismiss();
          onKeyCancel();
          return true;
        }
        return false;
      }
    });
    return dialog;
  }

  /**
   * Empty by default; subclasses override it to react to a key-driven close.
   */
  protected void onKeyCancel() {

  }

  public interface OnDismissListener {
    void onDismiss();
  }

  public interface OnDialogClickListener {
    void onDialogClick(int resId);
  }


  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    // The listener is optional; with none set, the dismissal only reaches the superclass.
    if (dismissListener != null) {
      dismissListener.onDismiss();
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onStart() {
    super.onStart();
  }
  public abstract void showIdle();

  public abstract void onAuthSucceeded();

  public abstract void onAuthFailed();

  public abstract void onAuthError(String errString);

  public abstract void onAuthHelp(String helpString);



  public void setDialogOnClickListener(OnDialogClickListener dialogOnClickListener) {
    this.dialogOnClickListener = dialogOnClickListener;
  }
}
