package com.common.controls.window;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import app.alertpop.R;

/**
 * 弹出窗：布局 common_windowpop_layout_type2，点击确定按钮关闭
 */
public class WindowPopType2 extends PopupWindow implements ICommonWindowPop {

    public WindowPopType2(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.common_windowpop_layout_type2, null),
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
