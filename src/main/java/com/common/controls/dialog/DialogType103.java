package com.common.controls.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import app.alertpop.R;

/**
 * 对话框：标题、内容、取消/确定按钮
 */
public class DialogType103 extends DialogBase {

    private View mOkTv;

    public DialogType103(Context context) {
        super(context);
    }

    @Override
    public void initDialog() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.common_dialog_layout_type103, null);
        mOkTv = contentView.findViewById(R.id.common_dialog_ok_btn);
        createDialog(contentView);
    }

    @Override
    public void bindAllListeners() {
        mOkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOkClick(v);
            }
        });
    }
}
