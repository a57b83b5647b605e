package com.common.controls.dialog;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import app.alertpop.R;

public class DialogUtil {

    /** 确定按钮蓝底白字、无中间分隔线；其余类型白底蓝字、有分隔线 */
    public static final int OK_BTN_STYLE_BLUE = 1;

    public static int getOkBtnBgResId(int styleType) {
        return styleType == OK_BTN_STYLE_BLUE ? R.drawable.common_dialog_ok_large_btn_selector
                : R.drawable.common_dialog_ok_small_btn_white_selector10;
    }

    public static int getOkBtnTextColorValue(int styleType, Context context) {
        return styleType == OK_BTN_STYLE_BLUE ? ContextCompat.getColor(context, android.R.color.white)
                : ContextCompat.getColor(context, R.color.common_dialog_text_blue);
    }

    public static boolean isBtnMiddleDividerVisible(int styleType) {
        return styleType != OK_BTN_STYLE_BLUE;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
