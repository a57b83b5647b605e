package com.branerio.sdk.facesign.callback;

/**
 * 对话框按钮与关闭回调；取消与关闭默认不做处理
 */
public abstract class DialogCallback {
    public abstract void ok();

    public void cancel() {
    }

    public void dismiss() {
    }
}
