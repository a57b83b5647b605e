/*
 * Receives the encrypted PIN from KeyManager and posts it to the UI thread as a SignRunnable,
 * because uploadAndVerify changes views. onKeyResult is left empty.
 */
package com.branerio.sdk.facesign.activate;

import android.app.Dialog;

import com.branerio.sdk.facesign.utils.KeyManager;

class SignCallback implements KeyManager.KeyListener {
    final PinDialogListener pinListener;

    final Dialog dialog;

    public SignCallback(PinDialogListener listener, Dialog dialog) {
        pinListener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onKeyResult(String s) {
    }

    @Override
    public void onSignResult(final String signBase) {
        pinListener.activity.runOnUiThread(new SignRunnable(this, signBase));
    }
}
