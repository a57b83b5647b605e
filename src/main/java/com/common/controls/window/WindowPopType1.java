package com.common.controls.window;

import android.content.Context;

import app.alertpop.R;

/**
 * 弹出窗：布局 common_windowpop_layout_type1，点击确定按钮关闭
 */
public class WindowPopType1 extends WindowPopBase {

    public WindowPopType1(Context context) {
        super(context, R.layout.common_windowpop_layout_type1);
    }
}
