package com.common.controls.dialog;

import android.content.Context;

public class CommonDialogFactory {

    /**
     * 204、205、301 返回对应类型，其余类型均返回 DialogType103
     */
    public static ICommonDialog createDialogByType(Context context, int type) {
        switch (type) {
            case 204:
                return new DialogType204(context);
            case 205:
                return new DialogType205(context);
            case 301:
                return new DialogType301(context);
            default:
                return new DialogType103(context);
        }
    }
}
