/*
 * Shows a two-button confirmation dialog whose title, tip and button labels are stored by chained
 * with* calls and copied into the views only in onCreate. Texts changed after the dialog has been
 * created therefore do not reach the screen. A button whose label is null stays hidden. A tap on
 * either button calls the matching OnButtonClickListener method and then dismisses the dialog.
 */
package com.webank.wbcloudfaceverify2.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.webank.wbcloudfaceverify2.R;
import com.webank.wbcloudfaceverify2.tools.DeviceUtils;

public class ConfirmDialog extends Dialog implements View.OnClickListener {
    private String title;
    private String tip;
    private String yesText;
    private String noText;
    private OnButtonClickListener listener;

    public ConfirmDialog(Context context) {
        super(context);
    }

    public ConfirmDialog withTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Returns nothing, unlike the with* setters, so it cannot be chained. onClick calls this
     * listener for both buttons.
     */
    public void setListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    public ConfirmDialog withTip(String tip) {
        this.tip = tip;
        return this;
    }

    public ConfirmDialog withYesText(String text) {
        this.yesText = text;
        return this;
    }

    public ConfirmDialog withNoText(String text) {
        this.noText = text;
        return this;
    }

    @Override
    public void onClick(View v) {
        // The listener method runs before dismiss, so it still sees the dialog showing.
        final int id = v.getId();
        if (id == R.id.wbcf_button_yes) {
            listener.onYes();
        } else if (id == R.id.wbcf_button_no) {
            listener.onNo();
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, because Android refuses window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wbcf_dialog_layout);
        LinearLayout rootview = findViewById(R.id.wbcf_root_view);
        FrameLayout.LayoutParams rp = (FrameLayout.LayoutParams) rootview.getLayoutParams();
        // The card is the display width minus 30 dp on each side. If DeviceUtils.dpToPx gives 90
        // px on a 1080 px display, the width is 1080 - 180 = 900 px.
        rp.width = getWindow().getWindowManager().getDefaultDisplay().getWidth() - DeviceUtils.dpToPx(getContext(), 30) * 2;
        rootview.setLayoutParams(rp);
        ((TextView) findViewById(R.id.wbcf_dialog_title)).setText(title);
        ((TextView) findViewById(R.id.wbcf_dialog_tip)).setText(tip);
        TextView yestext = findViewById(R.id.wbcf_button_yes);
        yestext.setText(yesText);

        TextPaint paint = yestext.getPaint();
        // Both labels are measured with the yes button's paint. A null label counts as width 0.
        float yestw = yesText != null ? paint.measureText(yesText) : 0;
        TextView notext = findViewById(R.id.wbcf_button_no);
        notext.setText(noText);
        float notw = noText != null ? paint.measureText(noText) : 0;

        // This width is applied to both buttons' layout params so they share a common width.
        float ytw = DeviceUtils.dpToPx(getContext(), 30) + Math.max(yestw, notw);

        // For example, if 30 dp is 90 px and the labels measure 120 and 80 px, each button becomes
        // 90 + 120 = 210 px wide.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) yestext.getLayoutParams();
        lp.width = (int) ytw;
        yestext.setLayoutParams(lp);
        lp = (LinearLayout.LayoutParams) notext.getLayoutParams();
        lp.width = (int) ytw;
        notext.setLayoutParams(lp);
        notext.setOnClickListener(ConfirmDialog.this);
        yestext.setOnClickListener(ConfirmDialog.this);
        // Both buttons start hidden and only those with a non-null label reappear, so a dialog
        // built without withNoText shows a single button.
        yestext.setVisibility(View.GONE);
        notext.setVisibility(View.GONE);
        if (null != yesText) {
            yestext.setVisibility(View.VISIBLE);
        }
        if (null != noText) {
            notext.setVisibility(View.VISIBLE);
        }
        // Only touches outside the dialog are ignored here; the dialog's cancelable setting is
        // left unchanged.
        setCanceledOnTouchOutside(false);
    }


    public interface OnButtonClickListener {
        void onYes();

        void onNo();
    }
}
