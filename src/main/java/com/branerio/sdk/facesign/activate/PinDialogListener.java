/*
 * Takes the PIN typed in the dialog for one face file, shows the loading indicator and passes the
 * PIN to KeyManager for public-key encryption. The result arrives in SignCallback, which carries
 * this listener and the dialog onward.
 */
package com.branerio.sdk.facesign.activate;

import android.app.Dialog;

import com.branerio.sdk.facesign.pin.PinInputDialog;
import com.branerio.sdk.facesign.utils.KeyManager;

import java.io.File;

class PinDialogListener implements PinInputDialog.PinInputListener {
    final FacePhotoCollectActivity activity;
    final File faceFile;

    PinDialogListener(FacePhotoCollectActivity context, File file) {
        faceFile = file;
        activity = context;
    }

    @Override
    public void onConfirm(Dialog dialog, StringBuilder inputPassword) {
        String pin = inputPassword.toString();

        activity.showLoading(activity.context);
        // 加密pin，结果在回调中返回
        KeyManager keyManager = new KeyManager(new SignCallback(this, dialog));
        keyManager.encryptWithPublicKey(pin, activity.context);
    }

    @Override
    public void onCancel2(Dialog dialog) {
        // Cancel only closes the dialog: no request is sent and the loading indicator is never
        // shown.
        dialog.dismiss();
    }
}
