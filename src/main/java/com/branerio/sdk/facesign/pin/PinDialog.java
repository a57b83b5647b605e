package com.branerio.sdk.facesign.pin;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;

/**
 * The PIN dialog of the app's screens: a PinInputDialog whose answer goes to one PinCallback.
 * Callers encrypt the PIN themselves.
 */
public class PinDialog extends PinInputDialog {

    public PinDialog(@NonNull Context context, boolean autoFinish) {
        super(context, autoFinish);
    }

    public void setPinCallback(final PinCallback callback) {
        setInputListener(new PinInputListener() {
            @Override
            public void onCancel2(Dialog dialog) {
                callback.onClickCancel(dialog);
            }

            @Override
            public void onConfirm(Dialog dialog, StringBuilder pin) {
                callback.onClickSure(dialog, pin);
            }
        });
    }

    public interface PinCallback {
        void onClickSure(Dialog dialog, StringBuilder pin);

        void onClickCancel(Dialog dialog);
    }
}
