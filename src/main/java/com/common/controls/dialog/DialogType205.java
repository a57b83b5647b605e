package com.common.controls.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import app.alertpop.R;

/**
 * 对话框：内容和一个确定按钮
 */
public class DialogType205 extends DialogBase {

    private View mOkTv;

    public DialogType205(Context context) {
        super(context);
    }

    @Override
    public void initDialog() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.common_dialog_layout_type205, null);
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
