package com.common.controls.dialog;

import android.content.DialogInterface;
import android.view.View;

/**
 * 通用对话框：标题、内容、确定/取消按钮
 */
public interface ICommonDialog {

    void setTitleText(CharSequence title);

    void setContentText(CharSequence content);

    void setContentText(int contentStrId);

    void setOkBtn(CharSequence content, View.OnClickListener onClickListener);

    void setOkBtn(int textStrId, View.OnClickListener onClickListener);

    void setCancelBtn(CharSequence content, View.OnClickListener onClickListener);

    void setCancelBtn(int textStrId, View.OnClickListener onClickListener);

    void setOkBtnStyleType(int styleType);

    void setOnDismissListener(DialogInterface.OnDismissListener listener);

    void setOnKeyListener(DialogInterface.OnKeyListener listener);

    void show();

    void dismiss();
}
