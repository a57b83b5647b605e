package com.test.facemanagertest;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

/**
 * Shown while the face is being checked; its one button hands the tap to the listener and closes
 * the dialog. Back does not close it.
 */
public class CancelDialog extends Dialog {
    private View.OnClickListener clickListener;

    public CancelDialog(Activity activity) {
        super(activity);
        setCancelable(false);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R2.layout.dialog_hw_cancel);
        findViewById(R2.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
    }
}
