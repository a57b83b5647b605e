/*
 * Base activity that gives subclasses shared helpers: back-navigation wiring, a white light status
 * bar, and shortcuts to the shared dialog, loading and toast helpers. `onCreate` stores the
 * activity as `context` and applies the white status bar to every subclass. Toasts rely on that
 * field, so they work only after `super.onCreate` has run. All message dialog variants funnel into
 * `showDialog`, which hands its arguments to the `DialogHelper` singleton.
 */
package com.branerio.app.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import cn.com.branerio.hospital.R;

import com.branerio.sdk.facesign.callback.DialogCallback;
import com.branerio.sdk.facesign.u.SimpleCallbackAdapter;
import com.branerio.sdk.facesign.utils.DialogHelper;
import com.branerio.sdk.facesign.utils.DialogManager;
import com.branerio.sdk.facesign.utils.LoadingDialogHelper;
import com.branerio.sdk.facesign.utils.MiuiUtils;
import com.branerio.app.utils.StatusBarUtils;

public class BaseActivity extends AppCompatActivity {
    protected Context context;
    protected Context mContext;

    /**
     * 子类在此查找并初始化视图
     */
    public void initView() {
    }

    protected void back() {
        // Each view lookup has its own try block, so a layout with no toolbar (a null from
        // `findViewById`) still gets its `iv_back` button wired, and the reverse also holds.
        try {

            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setTitle("");
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } catch (Exception e) {

        }

        try {
            findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } catch (Exception e) {

        }


    }

    public void dismissLoading() {
        LoadingDialogHelper.getInstance().dismissLoading();
    }

    public void dismiss() {
        dismissLoading();
    }

    /**
     * 设置状态栏为白色
     *
     * @param white 默认白色
     */
    public void setStatusBarWhite(boolean white) {
        try {
            // The MIUI and generic dark-mode helpers are each applied when supported; both can run
            // on one device.
            if (MiuiUtils.isMiui()) {
                MiuiUtils.setStatusBarDarkMode(this, white); // 小米
            }
            if (StatusBarUtils.hasSmartBar()) {
                StatusBarUtils.setStatusBarDarkIcon(this, white);
            }

            if(white){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Window window = getWindow();
                    // On API 23+ this replaces the whole system UI visibility with the light
                    // status bar flag alone, which gives dark icons on the white bar.
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
                StatusBarUtils.setColor(this, Color.parseColor("#ffffff"));
            }


        } catch (Exception e) {

        }

    }


    public void showAlertDialog(Context context, String content, String finishButton) {
        // The message variants pass a null title and an empty `cText` to the shared `showDialog`.
        showDialog(context, null, content, "", finishButton, null);
    }

    public void showMessageDialogWithListener(Context context, String content, String finishButton, final SimpleCallbackAdapter listener) {
        showDialog(context, null, content, "", finishButton, listener);
    }

    public void showAlertDialog(Context context, String content, String finishButton, DialogCallback callback) {
        showDialog(context, null, content, "", finishButton, DialogManager.adapt(callback));
    }

    public void showAlertDialog(Context context, String title, String content, String cText, String finishButton, DialogCallback callback) {
        showDialog(context, title, content, cText, finishButton, DialogManager.adapt(callback));
    }

    public void showSingleButtonDialog(Context context, String title, String content, String finishButton, final SimpleCallbackAdapter listener) {
        showDialog(context, title, content, "", finishButton, listener);
    }

    public void showDialog(Context context, String title, String content, String cText, String finishButton, final SimpleCallbackAdapter listener) {
        DialogHelper.getInstance().showTitledDialog(context, title, content, cText, finishButton, listener);
    }

    public void showTwoButtonDialog(Context context, String title, String content, String cText, String finishButton, final SimpleCallbackAdapter listener) {
        showDialog(context, title, content, cText, finishButton, listener);
    }

    public void showConfirmDialog(Context context, String title, String content, String cText, String finishButton, final SimpleCallbackAdapter listener) {
        showDialog(context, title, content, cText, finishButton, listener);
    }

    public void showProgress(Context context) {
        showLoading(context);
    }

    public void showLoading(Context context) {
        // Shows the default loading text from `tip_dialog_loadding` with an empty title through
        // the shared loading helper.
        LoadingDialogHelper.getInstance().showProgress(context, "", getString(R.string.tip_dialog_loadding), true);
    }


    public void showLoadingMessage(Context context,CharSequence message) {
        LoadingDialogHelper.getInstance().showProgress(context, "", message, true);
    }

    public void showLoadingTitled(Context context, CharSequence title,CharSequence message) {
        LoadingDialogHelper.getInstance().showProgress(context, title, message, true);
    }

    public void showToast(@StringRes int messageID) {
        // `context` is null until `onCreate` has run, so toasts must not be shown before then.
        Toast.makeText(context, messageID, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String str) {
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        mContext = this;
        setStatusBarWhite(true);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoading();
    }

    /**
     * 空实现，子类可重写
     */
    public void onEmptyHook() {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        boolean isTokenCheck = intent.getBooleanExtra("tokenCheck", false);
        if (isTokenCheck) {
        }

    }


}
