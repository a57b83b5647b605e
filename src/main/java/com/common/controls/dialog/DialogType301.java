/*
 * Builds a prompt dialog with a content line, OK and cancel buttons, and a close area that starts
 * hidden. initDialog inflates the layout, looks up each view into the fields, hides the close
 * area, makes it dismiss the dialog, and passes the view to createDialog from DialogBase. The
 * setters rely on initDialog having filled those fields. OK clicks go through the base class's
 * setOnOkClickListener and reach the button via onOkClick in bindAllListeners. A zero resource id,
 * or null or empty text, hides the matching view.
 */
package com.common.controls.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.alertpop.R;

/**
 * 提示对话框：内容文本、确定/取消按钮，以及默认隐藏的关闭按钮
 */
public class DialogType301 extends DialogBase {

    private TextView mContentTv;
    private TextView mOkTv;
    private TextView mCancelTv;
    private View mMiddleDivider;
    private LinearLayout llClose;

    public DialogType301(Context context) {
        super(context);
    }

    @Override
    public void bindAllListeners() {
        // The OK view never holds the caller's listener directly; it forwards to onOkClick, which
        // uses whatever setOkBtn registered.
        mOkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOkClick(v);
            }
        });
    }

    @Override
    public void initDialog() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View mContentView = inflater.inflate(R.layout.common_dialog_layout_type301, null);
        mContentTv = (TextView) mContentView.findViewById(R.id.common_dialog_content_text);
        mCancelTv = (TextView) mContentView.findViewById(R.id.common_dialog_cancel_btn);
        mOkTv = (TextView) mContentView.findViewById(R.id.common_dialog_ok_btn);
        mMiddleDivider = mContentView.findViewById(R.id.common_dialog_btn_middle_divider);
        llClose = (LinearLayout) mContentView.findViewById(R.id.ll_close);
        // INVISIBLE rather than GONE, so the close area keeps its space in the layout while
        // hidden.
        llClose.setVisibility(View.INVISIBLE);
        setCloseOnClickListener();
        createDialog(mContentView);
    }


    /**
     * Switches only between VISIBLE and INVISIBLE, so showing or hiding the close area never
     * shifts the rest of the layout.
     */
    public void isShowClose(boolean isShow) {
        if(isShow){
            llClose.setVisibility(View.VISIBLE);
        }else{
            llClose.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void setCancelBtn(int textStrId, View.OnClickListener onClickListener) {
        mCancelTv.setText(textStrId);
        mCancelTv.setOnClickListener(onClickListener);

        // An id of 0 hides the cancel button, but the listener set above stays attached.
        if (textStrId != 0) {
            mCancelTv.setVisibility(View.VISIBLE);
            mCancelTv.setText(textStrId);
        } else {
            mCancelTv.setVisibility(View.GONE);
        }
    }

    public void setCloseOnClickListener(){
        llClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void setContentText(int contentStrId) {
        if (contentStrId != 0) {
            mContentTv.setVisibility(View.VISIBLE);
            mContentTv.setText(contentStrId);
        } else {
            mContentTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void setOkBtn(int textStrId, View.OnClickListener onClickListener) {
        mOkTv.setText(textStrId);
        // The listener is stored in the base class instead of on the view, matching how
        // bindAllListeners routes OK clicks.
        setOnOkClickListener(onClickListener);

        if (textStrId != 0) {
            mOkTv.setVisibility(View.VISIBLE);
            mOkTv.setText(textStrId);
        } else {
            mOkTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void setOkBtnStyleType(int styleType) {
        // The style type drives three things from DialogUtil: OK background, OK text color and
        // whether the divider between the buttons shows.
        mOkTv.setBackgroundResource(DialogUtil.getOkBtnBgResId(styleType));

        mOkTv.setTextColor(DialogUtil.getOkBtnTextColorValue(styleType, mOkTv.getContext()));
        mMiddleDivider.setVisibility(DialogUtil.isBtnMiddleDividerVisible(styleType) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setContentText(CharSequence content) {
        // Null and empty text both hide the view; for example, "" gives GONE rather than an empty
        // visible line.
        if (content != null && content.length() > 0) {
            mContentTv.setVisibility(View.VISIBLE);
            mContentTv.setText(content);
        } else {
            mContentTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void setCancelBtn(CharSequence content, View.OnClickListener onClickListener) {
        mCancelTv.setText(content);
        mCancelTv.setOnClickListener(onClickListener);

        if (content != null && content.length() > 0) {
            mCancelTv.setVisibility(View.VISIBLE);
            mCancelTv.setText(content);
        } else {
            mCancelTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void setOkBtn(CharSequence content, View.OnClickListener onClickListener) {
        mOkTv.setText(content);
        setOnOkClickListener(onClickListener);

        if (content != null && content.length() > 0) {
            mOkTv.setVisibility(View.VISIBLE);
            mOkTv.setText(content);
        } else {
            mOkTv.setVisibility(View.GONE);
        }
    }
}
