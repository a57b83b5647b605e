/*
 * Shows modal dialogs built by CommonDialogFactory on a given context, or on the top activity when
 * none is given, through one shared instance. The instance keeps the last dialog it showed in a
 * field, and each show method dismisses that one before building, wiring and showing the next.
 * Button clicks dismiss the dialog first and then call the listener's onConfirm or onCancel. Where
 * a dismiss listener is set, it forwards to onDismiss2.
 */
package com.branerio.sdk.facesign.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.common.controls.dialog.CommonDialogFactory;
import com.common.controls.dialog.DialogType301;
import com.common.controls.dialog.ICommonDialog;
import com.branerio.sdk.facesign.u.SimpleCallbackAdapter;

public class DialogHelper {
    /**
     * The dialog most recently shown through this instance. It is not cleared when a button
     * dismisses it, so the next show call calls dismiss on it again and then replaces it.
     */
    private ICommonDialog dialog;

    /**
     * Volatile so a thread that skips the lock in getInstance never sees a partly built instance.
     */
    private static volatile DialogHelper instance;

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second null
     * check stops two threads that both passed the first check from each creating one.
     */
    public static DialogHelper getInstance() {
        if (instance == null) {
            synchronized (DialogHelper.class) {
                if (instance == null)
                    instance = new DialogHelper();
            }
        }
        return instance;
    }

    /**
     * Static entry point for callers with no context. If there is no top activity it returns at
     * once and the listener is never called.
     */
    public static void showDefaultDialog(String title, String content, String cancelBtnTxt,
                                         String okBtnTxt, final SimpleCallbackAdapter listener) {
        if (ActivityUtils.getTopActivity() == null) {
            return;
        }
        getInstance().showTitledDialog(ActivityUtils.getTopActivity(), title, content, cancelBtnTxt, okBtnTxt, listener);
    }

    /**
     * 简单弹框
     *
     * @param context 上下文
     * @param content 提示内容
     */
    public void showSimpleDialog(Context context, String content, String cancelBtnTxt,
                                 String okBtnTxt, final SimpleCallbackAdapter listener) {
        // Same as showDialogWithClose with the close control hidden.
        showDialogWithClose(context, content, cancelBtnTxt, okBtnTxt, false, listener);
    }

    /**
     * 简单弹框
     *
     * @param context 上下文
     * @param content 提示内容
     */
    public void showDialogWithClose(Context context, String content, String cancelBtnTxt,
                                    String okBtnTxt, boolean displayClose, final SimpleCallbackAdapter listener) {
        if (context == null) {
            context = ActivityUtils.getTopActivity();
        }
        // Replaces any dialog still tracked from an earlier call, so stacked calls leave only the
        // newest one showing.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // This local shadows the field. The click listeners below dismiss this dialog, while the
        // field is only set just before show. The cast needs the factory to return a DialogType301
        // for this type, or it throws ClassCastException.
        final DialogType301 dialog = (DialogType301) CommonDialogFactory.createDialogByType(context, 301);
        dialog.setContentText(content);
        dialog.setCancelBtn(cancelBtnTxt, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null)
                    listener.onCancel();
            }
        });
        dialog.setOkBtn(okBtnTxt, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (listener != null)
                    listener.onConfirm();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null)
                    listener.onDismiss2();
            }
        });
        // Shows the close control only when displayClose is true.
        dialog.isShowClose(displayClose);
        this.dialog = dialog;
        dialog.show();
    }

    /**
     * Single-button dialog with no dismiss listener, so onDismiss2 is never called from here. The
     * key listener blocks the back key, which leaves the OK button as the way to close it.
     */
    public void showOkDialog(Context context, String content, String okBtnTxt, final SimpleCallbackAdapter listener) {
        if (context == null) {
            context = ActivityUtils.getTopActivity();
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        final ICommonDialog dialog = CommonDialogFactory.createDialogByType(context, 103);
        // Title is set to null so this dialog type shows only the content.
        dialog.setTitleText(null);
        dialog.setContentText(content);
        dialog.setOkBtn(okBtnTxt, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (listener != null)
                    listener.onConfirm();
            }
        });
        // Attaching keyListener consumes the back key presses it matches, so they do not close
        // this dialog.
        dialog.setOnKeyListener(keyListener);
        this.dialog = dialog;
        dialog.show();
    }

    /**
     * 弹出消息对话框
     *
     * @param context 上下文
     * @param content 内容
     */
    public void showMessage(Context context, String content, String okBtnTxt) {
        showMessageWithListener(context, content, okBtnTxt, null);
    }

    public void showMessageWithListener(Context context, String content, String okBtnTxt, final SimpleCallbackAdapter listener) {
        // No title and a null cancel text. How the dialog treats a null button text is left to the
        // dialog itself.
        showTitledDialog(context, null, content, null, okBtnTxt, listener);
    }

    public void showTitledDialog(Context context, String title, String content, String cancelBtnTxt,
                                 String okBtnTxt, final SimpleCallbackAdapter listener) {
        if (context == null) {
            context = ActivityUtils.getTopActivity();
        }
        // An empty or null content returns before the previous dialog is dismissed. That dialog
        // stays up and no callback fires.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        final ICommonDialog dialog = CommonDialogFactory.createDialogByType(context, 103);
        dialog.setTitleText(title);
        dialog.setContentText(content);
        dialog.setCancelBtn(cancelBtnTxt, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null)
                    listener.onCancel();
            }
        });
        dialog.setOkBtn(okBtnTxt, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (listener != null)
                    listener.onConfirm();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null)
                    listener.onDismiss2();
            }
        });
        this.dialog = dialog;
        dialog.show();
    }

    /**
     * 弹出警告框
     */
    public void showAlertDialog(Context context, String content, String okBtnTxt, final SimpleCallbackAdapter listener) {
        if (context == null) {
            context = ActivityUtils.getTopActivity();
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // Alert variant with a single OK button. Unlike showOkDialog it sets a dismiss listener
        // and no key listener.
        final ICommonDialog dialog = CommonDialogFactory.createDialogByType(context, 205);
        dialog.setContentText(content);
        dialog.setOkBtn(okBtnTxt, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (listener != null)
                    listener.onConfirm();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null)
                    listener.onDismiss2();
            }
        });
        this.dialog = dialog;
        dialog.show();
    }

    /**
     * 弹出消息确认对话框
     *
     * @param content      提示内容
     * @param cancelBtnTxt 取消按钮文字
     * @param okBtnTxt     确认按钮文字
     * @param listener     按钮及关闭回调
     */
    public void showConfirmDialog(Context context, String content, String cancelBtnTxt, String okBtnTxt, final SimpleCallbackAdapter listener) {
        if (context == null) {
            context = ActivityUtils.getTopActivity();
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // Two-button confirm variant. It does not check content for emptiness, unlike
        // showTitledDialog.
        final ICommonDialog dialog = CommonDialogFactory.createDialogByType(context, 204);
        dialog.setContentText(content);
        dialog.setCancelBtn(cancelBtnTxt, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null)
                    listener.onCancel();
            }
        });
        dialog.setOkBtn(okBtnTxt, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (listener != null)
                    listener.onConfirm();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null)
                    listener.onDismiss2();
            }
        });
        this.dialog = dialog;
        dialog.show();
    }

    /**
     * Button and dismiss callbacks of the dialogs shown here.
     */
    public interface ConfirmListener {
        void onConfirm();

        void onCancel();

        void onDismiss2();
    }

    /**
     * Attached only in showOkDialog.
     */
    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
            // Returns true for back-key events whose repeat count is zero, which covers the first
            // press and its release. Consuming them keeps the dialog from its default back
            // handling. Repeated events and every other key return false.
            if (i == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
                return true;
            }
            return false;
        }
    };
}
