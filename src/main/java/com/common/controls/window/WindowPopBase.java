package com.common.controls.window;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import app.alertpop.R;

/**
 * 弹出窗 1/2 的共同部分：加载给定布局，点击确定按钮关闭，在锚点下方显示
 */
public abstract class WindowPopBase extends PopupWindow implements ICommonWindowPop {

    public WindowPopBase(Context context, int layoutId) {
        super(LayoutInflater.from(context).inflate(layoutId, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        getContentView().findViewById(R.id.common_dialog_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show(View anchor) {
        showAsDropDown(anchor);
    }
}
