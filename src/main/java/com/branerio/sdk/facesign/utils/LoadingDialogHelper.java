package com.branerio.sdk.facesign.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.CountDownTimer;

/**
 * Singleton wrapper around one ProgressDialog; repeated show calls reuse it instead of creating
 * new ones.
 */
public class LoadingDialogHelper {

    private static volatile LoadingDialogHelper instance;
    private ProgressDialog dialog;
    private Context dialogContext;

    /**
     * When false, every show request is ignored until setEnabled(true) is called; dismissLoading
     * still works.
     */
    private boolean isEnable = true;

    public static LoadingDialogHelper getInstance() {
        if (instance == null) {
            synchronized (LoadingDialogHelper.class) {
                if (instance == null)
                    instance = new LoadingDialogHelper();
            }
        }
        return instance;
    }

    public void dismissLoading() {
        try {
            if (dialog != null) {
                dialog.dismiss();
                // Cleared so the next show builds a new dialog instead of reusing a dismissed one,
                // and the activity it was shown in is not held.
                dialog = null;
                dialogContext = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setEnabled(boolean enabled) {
        isEnable = enabled;
    }

    public void showLoading(Context context) {
        showLoadingIf(context, true);
    }

    /**
     * 显示进度框
     *
     * @param ctx     上下文
     * @param title   标题
     * @param message 说明
     */
    @SuppressWarnings("deprecation")
    public void showProgress(Context ctx, CharSequence title, CharSequence message, boolean isLoading) {
        if (!isLoading) {
            return;
        }
        if (!isEnable) {
            return;
        }
        if (ctx == null) {
            return;
        }
        // Any failure while showing is swallowed, so a caller never learns that the loading dialog
        // did not appear.
        try {
            // An existing dialog for the same context is shown again as is, so a new title or
            // message passed in this call is ignored.
            if (dialog != null && dialogContext == ctx) {
                dialog.show();
            } else {
                if (dialog != null) {
                    try {
                        dialog.dismiss();
                    } catch (Exception ignored) {
                    }
                }
                final ProgressDialog progressDialog = new ProgressDialog(ctx);
                progressDialog.setTitle(title);
                progressDialog.setMessage(message);
                progressDialog.setCanceledOnTouchOutside(false);
                // For the first 30 seconds (30 × 1000 ms) touches outside cannot close the dialog;
                // afterwards they can, so a stuck load can be escaped.
                new CountDownTimer(1000 * 30, 1000) { // 超过三十秒后点击外部可关闭Dialog
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        // The timer can fire after the dialog or its activity is gone, so failures
                        // here are ignored.
                        try {
                            progressDialog.setCanceledOnTouchOutside(true);
                        } catch (Exception e) {
                        }
                    }
                }.start();

                dialog = progressDialog;
                dialogContext = ctx;
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            dialog = null;
            dialogContext = null;
        }
    }

    /**
     * 显示进度框
     *
     * @param ctx     上下文
     * @param message 说明
     */
    public void showProgressMessage(Context ctx, CharSequence message, boolean isLoading) {
        showProgress(ctx, "", message, isLoading);
    }

    /**
     * 显示加载进度框
     *
     * @param ctx 上下文
     */
    public void showLoadingIf(Context ctx, boolean isLoading) {
        showProgress(ctx, "", "加载中...", isLoading);
    }

}
