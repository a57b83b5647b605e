/*
 * A face-authentication dialog that cannot be cancelled by the user. It sizes itself to three
 * quarters of the screen width and shows a red failure tip. It remembers whether the user tapped
 * the other-method button and passes that tap on to a registered listener. Authenticators close it
 * through dismissWithError or dismissSilently, and both swallow any exception that dismiss throws.
 */
package com.branerio.app.biometric;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.com.branerio.hospital.R;

@RequiresApi(Build.VERSION_CODES.M)
public class AuthDialog extends Dialog {
    private TextView anotherMethodButton;
    /**
     * Set to true on the first tap of the other-method button and never reset in this class. It
     * stops showFaceFailedTip from changing the tip, and authenticators read it to hold back their
     * error callback.
     */
    private boolean anotherMethodSelected;
    private ABiometricDialog.OnDialogClickListener dialogClickListener;

    private TextView tipsText;

    public AuthDialog(@NonNull Context context) {
        super(context);
        // Back presses and outside touches do not close the dialog, so it only goes away through
        // the dismiss paths below.
        this.setCancelable(false);
    }

    /**
     * Returns the display width in pixels, or -1 when the window has no window manager. From API
     * 17 it uses the real size, which includes system decoration areas. With -1, onStart computes
     * (int)(-0.75f), which is 0.
     */
    public int getScreenWidth(@NonNull Window window) {
        WindowManager wm = window.getWindowManager();
        if (wm == null) {
            return -1;
        }

        Point size = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wm.getDefaultDisplay().getRealSize(size);
        } else {
            wm.getDefaultDisplay().getSize(size);
        }

        return size.x;
    }

    public boolean isAnotherMethodSelected() {
        return anotherMethodSelected;
    }

    /**
     * The error text is not used. This behaves like dismissSilently, and any exception from
     * dismiss is dropped.
     */
    public void dismissWithError(@NonNull final String error) {
        try {
            dismiss();
        } catch (Exception ignored) {
        }
    }

    public void onAuthError(String error) {
        dismissWithError(error);
    }

    /**
     * Does nothing once the user has chosen another method. It also does nothing before onCreate
     * has run, because tipsText is still null then.
     */
    public void showFaceFailedTip() {
        if (anotherMethodSelected) {
            return;
        }
        if (tipsText != null) {
            tipsText.setText("面容验证失败，请使用其他方式登录");
            tipsText.setTextColor(Color.parseColor("#FF0000"));
        }
    }

    public void showHelp(@NonNull final String help) {
    }

    public void reset() {
    }

    public void dismissSilently() {
        try {
            dismiss();
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_face);
        anotherMethodButton = findViewById(R.id.tv_anotherMethod);
        // The flag is set before the listener is called, so a listener that asks
        // isAnotherMethodSelected already gets true.
        anotherMethodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                anotherMethodSelected = true;
                if (dialogClickListener != null) {
                    dialogClickListener.onDialogClick(v.getId());
                }
            }
        });
        // Until this line runs, showFaceFailedTip has no view to update.
        this.tipsText = findViewById(R.id.tv_tips);
    }

    /**
     * Runs each time the dialog starts. The transparent background lets the layout's own shape
     * show through. The width is 75% of the screen width, so a 1080 px screen gives an 810 px
     * dialog, and the height wraps its content.
     */
    @Override
    public void onStart() {
        super.onStart();

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = (int) (getScreenWidth(window) * 0.75f);
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
    }

    /**
     * The listener receives the clicked view's id. It may be null, and then taps only set the
     * flag.
     */
    public void setDialogOnClickListener(ABiometricDialog.OnDialogClickListener mDialogOnClickListener) {
        dialogClickListener = mDialogOnClickListener;
    }
}
