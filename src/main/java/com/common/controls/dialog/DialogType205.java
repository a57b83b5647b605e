package com.common.controls.dialog;

import android.content.Context;

import app.alertpop.R;

/**
 * 对话框：内容和一个确定按钮
 */
public class DialogType205 extends DialogOkBase {

    public DialogType205(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_dialog_layout_type205;
    }
}
