package com.common.controls.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import app.alertpop.R;

/**
 * 对话框 103/204/205 的共同部分：加载子类给出的布局，确定按钮点击交给 onOkClick
 */
public abstract class DialogOkBase extends DialogBase {

    private View mOkTv;

    public DialogOkBase(Context context) {
        super(context);
    }

    /**
     * 在父类构造中调用，不能依赖子类字段
     */
    protected abstract int getLayoutId();

    @Override
    public void initDialog() {
        View contentView = LayoutInflater.from(mContext).inflate(getLayoutId(), null);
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
