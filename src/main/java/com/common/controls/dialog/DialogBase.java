package com.common.controls.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.alertpop.R;

/**
 * 对话框基类：子类在 initDialog 中加载布局并调用 createDialog，在 bindAllListeners 中绑定点击事件。
 * 标题、内容和按钮按布局中的通用 id 查找，布局中没有的部分不做处理。
 */
public abstract class DialogBase extends Dialog implements ICommonDialog {

    protected Context mContext;
    private View mRootView;
    private View.OnClickListener mOnOkClickListener;

    public DialogBase(Context context) {
        super(context, R.style.dialog);
        mContext = context;
        initDialog();
        bindAllListeners();
    }

    public abstract void initDialog();

    public abstract void bindAllListeners();

    protected void createDialog(View contentView) {
        mRootView = contentView;
        setContentView(contentView);
        setCanceledOnTouchOutside(false);
    }

    protected void onOkClick(View v) {
        if (mOnOkClickListener != null) {
            mOnOkClickListener.onClick(v);
        }
    }

    public void setOnOkClickListener(View.OnClickListener onClickListener) {
        mOnOkClickListener = onClickListener;
    }

    private TextView text(int id) {
        return mRootView == null ? null : (TextView) mRootView.findViewById(id);
    }

    private static void show(View v, boolean visible) {
        if (v != null) {
            v.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setTitleText(CharSequence title) {
        TextView tv = text(R.id.common_dialog_title_text);
        if (tv == null) {
            return;
        }
        tv.setText(title);
        View root = mRootView.findViewById(R.id.common_dialog_title_root);
        show(root != null ? root : tv, title != null && title.length() > 0);
    }

    //布局中有该文本视图时设置文字，空文字时隐藏
    private void setShownText(int id, CharSequence content) {
        TextView tv = text(id);
        if (tv != null) {
            tv.setText(content);
            show(tv, content != null && content.length() > 0);
        }
    }

    @Override
    public void setContentText(CharSequence content) {
        setShownText(R.id.common_dialog_content_text, content);
    }

    @Override
    public void setContentText(int contentStrId) {
        setContentText(contentStrId != 0 ? mContext.getText(contentStrId) : null);
    }

    @Override
    public void setOkBtn(CharSequence content, View.OnClickListener onClickListener) {
        setOnOkClickListener(onClickListener);
        setShownText(R.id.common_dialog_ok_btn, content);
    }

    @Override
    public void setOkBtn(int textStrId, View.OnClickListener onClickListener) {
        setOkBtn(textStrId != 0 ? mContext.getText(textStrId) : null, onClickListener);
    }

    @Override
    public void setCancelBtn(CharSequence content, View.OnClickListener onClickListener) {
        TextView tv = text(R.id.common_dialog_cancel_btn);
        if (tv == null) {
            return;
        }
        tv.setText(content);
        tv.setOnClickListener(onClickListener);
        boolean visible = content != null && content.length() > 0;
        show(tv, visible);
        show(mRootView.findViewById(R.id.common_dialog_btn_middle_divider), visible);
    }

    @Override
    public void setCancelBtn(int textStrId, View.OnClickListener onClickListener) {
        setCancelBtn(textStrId != 0 ? mContext.getText(textStrId) : null, onClickListener);
    }

    @Override
    public void setOkBtnStyleType(int styleType) {
        TextView tv = text(R.id.common_dialog_ok_btn);
        if (tv == null) {
            return;
        }
        tv.setBackgroundResource(DialogUtil.getOkBtnBgResId(styleType));
        tv.setTextColor(DialogUtil.getOkBtnTextColorValue(styleType, mContext));
        show(mRootView.findViewById(R.id.common_dialog_btn_middle_divider), DialogUtil.isBtnMiddleDividerVisible(styleType));
    }
}
