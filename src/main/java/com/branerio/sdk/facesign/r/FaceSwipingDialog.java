/*
 * Shows a confirmation dialog with confirm, cancel and close controls, and routes their clicks
 * through onClick. Cancel and close dismiss it, and confirm only calls the SwipingClickListener.
 * Nothing reacts to any click until a listener has been set.
 */
package com.branerio.sdk.facesign.r;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.branerio.sdk.facesign.ResourceIds;

public class FaceSwipingDialog extends Dialog implements View.OnClickListener {
    SwipingClickListener listener;

    public FaceSwipingDialog(@NonNull Context context) {
        super(context, ResourceIds.StyleRes.CustomDialog);
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v.getId() == ResourceIds.IdRes.tv_cancel) {// 取消
            dismiss();
        } else if (v.getId() == ResourceIds.IdRes.tv_sure) {// 确定
            // Confirm leaves the dialog open, so dismissing it or moving on is up to the listener.
            listener.onConfirm();
        }else if (v.getId() == ResourceIds.IdRes.line_close) {// 关闭
            dismiss();
        }
    }

    public interface SwipingClickListener {
        void onConfirm();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutRes.dialog_face_swiping);
        // Wired after setContentView so that the three ids resolve in the inflated layout.
        findViewById(ResourceIds.IdRes.tv_sure).setOnClickListener(this);
        findViewById(ResourceIds.IdRes.tv_cancel).setOnClickListener(this);
        findViewById(ResourceIds.IdRes.line_close).setOnClickListener(this);
    }

    public void setDialogClickListener(SwipingClickListener dialogClickListener) {
        listener = dialogClickListener;
    }

    @Override
    public void show() {
        super.show();
    }
}
