/*
 * Base activity for the SDK's screens. It keeps a context reference and sends loading, message and
 * confirm popups to the LoadingDialog and DialogManager singletons. It also offers two static
 * helpers that switch status-bar icons to dark mode through vendor-specific window APIs reached by
 * reflection. Subclasses must call super.onCreate before using context, and onDestroy closes any
 * loading dialog still showing.
 */
package com.branerio.pdf.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Window;
import android.view.WindowManager;

import com.branerio.pdf.AppResources;
import com.branerio.pdf.callback.DialogCallback;
import com.branerio.pdf.util.DialogManager;
import com.branerio.sdk.facesign.utils.LoadingDialogHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BaseActivity extends Activity {

    protected Context context;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored after super.onCreate, so subclasses that call super first can use context in
        // their own onCreate and in later click handlers.
        context = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loading dialog is a shared singleton, so dismissing it here keeps it from staying on
        // screen after this activity is destroyed.
        dismissLoading();
    }

    /**
     * 初始化视图。
     */
    public void initViews() {
    }

    @Override
    public boolean onCreateThumbnail(Bitmap outBitmap, Canvas canvas) {
        // Reports the thumbnail as handled without drawing anything into outBitmap.
        return true;
    }

    //显示loading
    public void showLoading(Context context) {
        LoadingDialogHelper.getInstance().showProgress(context, "", getString(AppResources.StringRes.tip_dialog_loadding), true);
    }

    public void showMessage(Context context, CharSequence message) {
        LoadingDialogHelper.getInstance().showProgress(context, "", message, true);
    }

    public void showDialogWithTitle(Context context, CharSequence title, CharSequence message) {
        LoadingDialogHelper.getInstance().showProgress(context, title, message, true);
    }

    //隐藏loading
    public void dismissLoading() {
        LoadingDialogHelper.getInstance().dismissLoading();
    }

    /**
     * Passes msg with no title and an empty title1. Its title argument lands in the title2 slot,
     * and no callback is given.
     */
    public void showConfirmDialog(Context context, String msg, String title) {
        showMessageDialog(context, null, msg, "", title, null);
    }

    /**
     * Same routing as showConfirmDialog, except that confirmText fills title2 and dialogCallback
     * is forwarded.
     */
    public void showConfirmWithCallback(Context context, String msg, String confirmText, DialogCallback dialogCallback) {
        showMessageDialog(context, null, msg, "", confirmText, dialogCallback);
    }

    public void showConfirmWithTitle(Context context, String title, String msg, String confirmText, DialogCallback dialogCallback) {
        showMessageDialog(context, title, msg, "", confirmText, dialogCallback);
    }


    /**
     * 显示提示框
     */
    public void showMessageDialog(Context context,
                                  String title,
                                  String msg,
                                  String title1,
                                  String title2,
                                  DialogCallback dialogCallback
    ) {
        DialogManager.getInstance().showDialog(context, title, msg, title1, title2, dialogCallback);
    }

    /**
     * The dark-mode flag and setExtraFlags are both looked up by name at run time. The mask
     * argument is always the flag itself, so only that bit changes: the flag value sets it and 0
     * clears it. If the vendor class, field or method is absent, the exception is printed and
     * false is returned.
     */
    public static boolean setMiuiStatusBarDark(Activity activity, boolean darkmode) {
        Class<? extends Window> clazz = activity.getWindow().getClass();
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            extraFlagField.invoke(activity.getWindow(), darkmode ? darkModeFlag : 0, darkModeFlag);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns false for a null activity or when either hidden LayoutParams field is missing.
     * Otherwise the bit is set or cleared in the instance flags field; e.g. flags 0b0001 with a
     * flag value of 0b0100 become 0b0101 for dark and stay 0b0001 for light.
     */
    public static boolean setMeizuStatusBarDark(Activity activity, boolean dark) {
        boolean result = false;
        if (null != activity) {
            try {
                WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The flag is a static field, so it is read with a null receiver.
                int darkFlagValue = darkFlag.getInt((Object) null);
                int value = meizuFlags.getInt(attributes);
                if (dark) {
                    value |= darkFlagValue;
                } else {
                    value &= ~darkFlagValue;
                }

                meizuFlags.setInt(attributes, value);
                // Writing the field only changes the LayoutParams object; setAttributes is what
                // makes the window apply it.
                activity.getWindow().setAttributes(attributes);
                result = true;
            } catch (Exception ignored) {
            }
        }

        return result;
    }
}
