package com.webank.wbcloudfaceverify2.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.webank.wbcloudfaceverify2.R;

/**
 * The page title bar: a back button on the left, the title in the middle and an (empty) right
 * button, whose clicks go to the ClickListener.
 */
public class TitleBar extends RelativeLayout implements View.OnClickListener {
    private final TextView leftButton;
    private final TextView titleText;
    private final TextView rightButton;
    private ClickListener listener;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        leftButton = addText(context, RelativeLayout.ALIGN_PARENT_LEFT);
        leftButton.setText(R.string.wbcf_back);
        titleText = addText(context, RelativeLayout.CENTER_IN_PARENT);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        rightButton = addText(context, RelativeLayout.ALIGN_PARENT_RIGHT);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    private TextView addText(Context context, int rule) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(getResources().getColor(R.color.wbcf_sdk_base_blue));
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        text.setPadding(pad, 0, pad, 0);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(rule);
        addView(text, lp);
        return text;
    }

    public void setTitle(String title) {
        titleText.setText(title);
        leftButton.setVisibility(VISIBLE);
    }

    /**
     * Shows the title alone, without the back button.
     */
    public void setTitleOnly(String title) {
        titleText.setText(title);
        leftButton.setVisibility(GONE);
        rightButton.setVisibility(GONE);
    }

    public void setClickListener(ClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v == leftButton) {
            listener.onLeftClick();
        } else {
            listener.onRightClick();
        }
    }

    public interface ClickListener {
        void onLeftClick();

        void onRightClick();
    }
}
