package com.common.controls.dialog;

import android.content.Context;

import app.alertpop.R;

/**
 * 对话框：内容、取消/确定按钮
 */
public class DialogType204 extends DialogOkBase {

    public DialogType204(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_dialog_layout_type204;
    }
}
