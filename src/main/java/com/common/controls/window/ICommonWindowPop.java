package com.common.controls.window;

import android.view.View;

/**
 * 通用弹出窗：在锚点视图下方显示
 */
public interface ICommonWindowPop {

    void show(View anchor);

    void dismiss();
}
