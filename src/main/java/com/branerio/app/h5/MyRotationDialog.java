/*
 * A list dialog that can be shown upright or turned in quarter steps. newInstance stores the
 * title, items, listeners and context in static fields, and onCreateDialog builds an AlertDialog
 * from them. showWithRotation records the rotation before showing. On show, updateSizeOnShow
 * captures the content view and its measured size, then calls setRotation. setRotation resizes the
 * window and content and animates the content to 90 degrees times the rotation value.
 */
package com.branerio.app.h5;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.blankj.utilcode.util.SizeUtils;

public class MyRotationDialog extends DialogFragment {
    /**
     * These are static, so each newInstance call replaces the values for every instance, including
     * one that is already showing and is then recreated.
     */
    static DialogInterface.OnClickListener itemClickListener;
    static DialogInterface.OnCancelListener cancelListener;
    static Context context;
    static String title;
    static String[] items;
    /**
     * The number of quarter turns. The values 1 and 3 select the sideways layout, and any other
     * value is treated as upright.
     */
    protected int rotation;
    private View contentView;
    private int contentWidth;
    private int contentHeight;
    /**
     * Makes the first placement instant. Later calls animate over 200 ms, after the first
     * animation has ended.
     */
    protected boolean firstLayout = true;

    private int dpToPx(int dp) {
        return SizeUtils.dp2px(dp);
    }

    /**
     * Runs once the dialog is shown and its content has a measured size. It adds 24 dp to the
     * height, and the upright branch of setRotation subtracts that again.
     */
    private void updateSizeOnShow(DialogInterface dialog) {
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        contentView = window.findViewById(android.R.id.content);
        contentWidth = contentView.getWidth();
        contentHeight = contentView.getHeight();
        contentHeight += dpToPx(24);

        setRotation(rotation);
    }

    public static MyRotationDialog newInstance(
            Context c, String title, String[] items,
            DialogInterface.OnClickListener itemClickListener, DialogInterface.OnCancelListener cancelListener
    ) {
        MyRotationDialog.context = c;
        MyRotationDialog.title = title;
        MyRotationDialog.items = items;
        MyRotationDialog.itemClickListener = itemClickListener;
        MyRotationDialog.cancelListener = cancelListener;
        return new MyRotationDialog();
    }

    /**
     * Does nothing until updateSizeOnShow has captured contentView, so calling it before the
     * dialog is shown has no effect. Sideways example: if the screen height is 2000 and contentHeight is
     * 600, then width is 1400 and height is 580. translationX is -410 and translationY is 410,
     * which recentres the turned view, and the window is set to 660 by 1500.
     */
    public void setRotation(int rotation) {
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window == null) {
            Log.e("TAG", "setRotation: window = null");
            return;
        }
        if (contentView == null) {
            return;
        }
        int width, height, translationX, translationY;
        if (rotation == 1 || rotation == 3) {
            // sideways: size the content from the screen and swap the window's dimensions
            double screenHeight = getResources().getDisplayMetrics().heightPixels;
            width = (int) ((screenHeight * 0.7) + 0.5);
            height = contentHeight;
            height -= 20;
            translationX = (height - width) / 2;
            translationY = (width - height) / 2;

            window.setLayout(height + 80, width + 100);
        } else {
            width = contentWidth;
            height = contentHeight;
            // Removes the 24 dp that updateSizeOnShow added, which brings back the measured
            // height.
            height -= dpToPx(24);
            translationX = 0;
            translationY = 0;

            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        contentView.getLayoutParams().width = width;
        contentView.getLayoutParams().height = height;
        contentView.setLayoutParams(contentView.getLayoutParams());

        int duration = 0;
        if (firstLayout) {
            duration = 0;
        } else {
            duration = 200;
        }
        contentView.animate()
                .rotation(90 * rotation)
                .translationX(translationX)
                .translationY(translationY)
                .setDuration(duration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        firstLayout = false;
                    }
                });
    }

    /**
     * The rotation must be set before show, because the show listener applies it through
     * updateSizeOnShow.
     */
    public void showWithRotation(FragmentManager fragmentManager, int rotation) {
        this.rotation = rotation;
        super.show(fragmentManager, getClass().getSimpleName());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog exists by this point, so the show and cancel listeners can be attached. The
        // cancel listener comes from the static field.
        getDialog().setOnShowListener(dialog -> updateSizeOnShow(dialog));
        getDialog().setOnCancelListener(cancelListener);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds from the static fields set by the latest newInstance call.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setItems(items, itemClickListener);
        return builder.create();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        context = null;
        if (getActivity() == null || !getActivity().isChangingConfigurations()) {
            itemClickListener = null;
            cancelListener = null;
        }
    }

}
