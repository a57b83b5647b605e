/*
 * Supplies the shared base for the SDK's screens. On creation it stores itself in the context
 * field and applies a dark-icon, white status bar. On destruction it dismisses the loading
 * indicator. All message helpers lead to showDialog, which hands off to the DialogHelper
 * singleton. The loading helpers all go to the LoadingDialogHelper singleton, so showing and
 * hiding act on that one shared helper. Subclasses set their layout after super.onCreate and can
 * override initView to bind their views.
 */
package com.branerio.sdk.facesign.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.branerio.sdk.facesign.ResourceIds;
import com.branerio.sdk.facesign.u.SimpleCallbackAdapter;
import com.branerio.sdk.facesign.utils.DialogHelper;
import com.branerio.sdk.facesign.utils.LoadingDialogHelper;
import com.branerio.sdk.facesign.utils.MiuiUtils;
import com.branerio.sdk.facesign.utils.RomStatusBarUtils;
import com.branerio.sdk.facesign.utils.StatusBarUtils;

public class BaseActivity extends FragmentActivity {
    /**
     * Set to this activity in onCreate and null before that, so subclass code that passes it to
     * the dialog helpers must run after super.onCreate.
     */
    public Context context;
    protected Context mContext;

    public void hideLoading() {
        LoadingDialogHelper.getInstance().dismissLoading();
    }

    public void dismissLoading() {
        hideLoading();
    }

    /**
     * Vendor-specific calls run first, and each checks its own support, so more than one may
     * apply. When dark is false, only those vendor calls run and the platform flag and bar colour
     * stay as they are. Any exception is caught here, so styling never stops onCreate.
     */
    public void setStatusBarStyle(boolean dark) {
        try {
            if (MiuiUtils.isMiui()) {
                MiuiUtils.setStatusBarDarkMode(BaseActivity.this, dark);
            }
            if (RomStatusBarUtils.isSupported()) {
                RomStatusBarUtils.setStatusBarDarkMode(this, dark);
            }
            if (dark) {
                // The light status bar flag exists only from API 23; older versions still get the
                // white bar colour below.
                if (Build.VERSION.SDK_INT >= 23) {
                    // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR: dark status bar icons
                    BaseActivity.this.getWindow().getDecorView().setSystemUiVisibility(8192);
                }
                // White bar so the dark icons set above stay readable.
                StatusBarUtils.setColor(this, Color.parseColor("#ffffff"));
            }
        } catch (Exception e) {
        }
    }

    /**
     * One-button form: no title and an empty left button text, with no listener for the answer.
     */
    public void showMessage(Context context, String message, String rightBtnText) {
        this.showDialog(context, null, message, "", rightBtnText, null);
    }

    /**
     * Same dialog as showMessage, but the listener gets the button callbacks.
     */
    public void showMessageWithListener(Context context, String message, String rightBtnText, final SimpleCallbackAdapter listener) {
        this.showDialog(context, null, message, "", rightBtnText, listener);
    }

    public void showMessageDialog(Context context, String message, String rightBtnText) {
        showMessage(context, message, rightBtnText);
    }

    public void showAlertDialog(Context context, String message, String rightBtnText) {
        showMessage(context, message, rightBtnText);
    }

    public void showTipDialog(Context context, String message, String rightBtnText, final SimpleCallbackAdapter listener) {
        showMessageWithListener(context, message, rightBtnText, listener);
    }

    public void showConfirmDialog(Context context, String title, String message, String leftBtnText, String rightBtnText, final SimpleCallbackAdapter listener) {
        showDialog(context, title, message, leftBtnText, rightBtnText, listener);
    }

    public void showTitledMessage(
            Context context,
            String title,
            String message,
            String rightBtnText,
            final SimpleCallbackAdapter listener
    ) {
        this.showDialog(context, title, message, "", rightBtnText, listener);
    }

    /**
     * Every message helper in this class ends here, so changes to dialog behaviour belong in one
     * place.
     */
    public void showDialog(
            Context context,
            String title,
            String message,
            String leftBtnText,
            String rightBtnText,
            final SimpleCallbackAdapter listener
    ) {
        DialogHelper.getInstance().showTitledDialog(context, title, message, leftBtnText, rightBtnText, listener);
    }

    /**
     * Shows the cancellable indicator with an empty title and the loading tip from the string
     * resources.
     */
    public void showLoading(Context context) {
        String title = "";
        String message = getString(ResourceIds.string.tip_dialog_loadding);
        boolean cancellable = true;
        LoadingDialogHelper.getInstance().showProgress(context, title, message, cancellable);
    }

    public void showLoadingMessage(Context context, CharSequence message) {
        String title = "";
        boolean cancellable = true;
        LoadingDialogHelper.getInstance().showProgress(context, title, message, cancellable);
    }

    public void showLoadingWithTitle(Context context, CharSequence title, CharSequence message) {
        boolean cancellable = true;
        LoadingDialogHelper.getInstance().showProgress(context, title, message, cancellable);
    }

    /**
     * context is assigned before setStatusBarStyle, so the styling code and any later helper see a
     * non-null context.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        mContext = this;
        setStatusBarStyle(true);
    }

    public void initView() {
    }

    public void initViews() {
    }

    /**
     * Dismisses the shared loading indicator so a dialog shown from this activity does not outlive
     * it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideLoading();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Returning true tells the framework the thumbnail was handled, although nothing is drawn into
     * the bitmap.
     */
    @Override
    public boolean onCreateThumbnail(Bitmap outBitmap, Canvas canvas) {
        return true;
    }

}
