/*
 * Default fingerprint dialog, used when no custom dialog is set. newInstance copies the title,
 * description and negative text from the builder into fragment arguments. onCreateView reads them
 * back into the layout and builds a short horizontal shake animation for the description. Success
 * and error close the dialog, failure and help show a retry title and shake the description, and
 * tapping the cancel text dismisses it.
 */
package com.branerio.app.biometric;

import android.animation.ObjectAnimator;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.branerio.hospital.R;

@RequiresApi(api = Build.VERSION_CODES.M)
public class DefaultFingerDialog extends ABiometricDialog implements View.OnClickListener {

  private ObjectAnimator animator;

  private TextView titleView;
  private TextView desView;

  /**
   * 默认dialog的样式     请自定义dialog样式与之同布局的控件,如果没有请设置为null,详见 {@link  ABiometricDialog}
   */
  private DefaultFingerDialog() {

  }
  private static final String KEY_TITLE = "title";
  private static final String KEY_DES = "des";
  private static  final String KEY_NEGATIVE_TEXT = "negativeText";

  /**
   * Passing the values as arguments lets them survive the fragment being recreated by the system.
   */
  public static DefaultFingerDialog newInstance(BiometricBuilder builder) {
    DefaultFingerDialog dialog = new DefaultFingerDialog();
    Bundle bundle= new Bundle();
    bundle.putString(KEY_TITLE,builder.getTitle());
    bundle.putString(KEY_DES,builder.getDescription());
    bundle.putString(KEY_NEGATIVE_TEXT,builder.getNegativeText());
    dialog.setArguments(bundle);
    return dialog;
  }

  @Override
  public void showIdle() {

  }

  @Override
  public void onAuthSucceeded() {
    dismiss();
  }

  @Override
  public void onAuthFailed() {
    titleView.setText("请重试");
    desView.setVisibility(View.VISIBLE);
    // The isRunning check keeps repeated failures from restarting a shake midway.
    if (!animator.isRunning()) {
      animator.start();
    }

  }

  @Override
  public void onAuthError(String errString) {
    // The state-loss variant keeps an error that arrives after the activity saved its state from
    // throwing.
    dismissAllowingStateLoss();
  }

  @Override
  public void onAuthHelp(String helpString) {
    titleView.setVisibility(View.VISIBLE);
    desView.setVisibility(View.VISIBLE);
      titleView.setText("请重试");
    // The text is replaced and the shake started only when the hint is non-empty and differs,
    // after trimming, from the one shown, so a repeated hint does not shake the view again.
    if (!TextUtils.isEmpty(helpString) && !desView.getText().toString().trim().equals(helpString.trim())) {
      desView.setText(helpString);
      if (!animator.isRunning()) {
        animator.start();
      }
    }
  }


  @Override
  public void onClick(View v) {
    dismiss();
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    View inflate = inflater.inflate(R.layout.dialog_finger, null);
    titleView = inflate.findViewById(R.id.finger_dialog_title_tv);
    desView = inflate.findViewById(R.id.finger_dialog_des_tv);
    TextView cancel = inflate.findViewById(R.id.finger_dialog_cancel_tv);
    cancel.setOnClickListener(this);
    if (getArguments() != null) {
      titleView.setText(getArguments().getString(KEY_TITLE));
      desView.setText(getArguments().getString(KEY_DES));
      cancel.setText(getArguments().getString(KEY_NEGATIVE_TEXT));
    }
    // Moves the description 0, 20, -20 and back to 0 pixels along X. With one repeat it plays
    // twice at 500 ms each, about one second in total.
    animator = ObjectAnimator.ofFloat(desView, View.TRANSLATION_X, 0, 20, -20, 0);
    animator.setRepeatCount(1);
    animator.setDuration(500);
    return inflate;
  }

}
