package com.common.controls.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import app.alertpop.R;

/**
 * 对话框：内容、取消/确定按钮
 */
public class DialogType204 extends DialogBase {

    private View mOkTv;

    public DialogType204(Context context) {
        super(context);
    }

    @Override
    public void initDialog() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.common_dialog_layout_type204, null);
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
