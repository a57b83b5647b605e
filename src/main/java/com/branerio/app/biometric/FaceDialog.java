/*
 * Face prompt dialog with a tip line and a switch-method link. Tapping the link records that the
 * user switched and forwards the view id to the click listener set by the authenticator. After
 * that, failures no longer change the tip. Success and error close the dialog, and onStart sizes
 * the window on a transparent background.
 */
package com.branerio.app.biometric;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.com.branerio.hospital.R;

@RequiresApi(api = Build.VERSION_CODES.M)
public class FaceDialog extends ABiometricDialog {

  private TextView anotherMethodView;


  private boolean userSwitched;

  private TextView tipsView;

  private FaceDialog() {
  }

  public static FaceDialog newInstance() {
    FaceDialog dialog = new FaceDialog();
    return dialog;
  }

  @Override
  public void onAuthError(String errString) {
    try {
      // DialogFragment.dismiss can throw when the fragment state is already saved, so the
      // exception is caught and ignored.
      dismiss();
    } catch (Exception e) {

    }
  }

  @Override
  public void onAuthFailed() {
    // Once the user has chosen another method, the failure tip is not shown.
    if (isUserSwitched()) return;
    tipsView.setText("面容验证失败，请使用其他方式登录");
    tipsView.setTextColor(Color.parseColor("#FF0000"));
  }

  @Override
  public void onAuthHelp(String helpString) {

  }

  @Override
  public void onAuthSucceeded() {
    try {
      dismiss();
    } catch (Exception e) {

    }
  }

  @Override
  public void showIdle() {

  }

  /**
   * Read by onAuthFailed; it becomes true only through the link's click and nothing in this class
   * resets it.
   */
  public boolean isUserSwitched() {
    return userSwitched;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dialog_face, null);
    anotherMethodView = view.findViewById(R.id.tv_anotherMethod);
    anotherMethodView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        userSwitched = true;
        if (dialogOnClickListener != null) {
          dialogOnClickListener.onDialogClick(v.getId());
        }

      }
    });
    tipsView = view.findViewById(R.id.tv_tips);
    return view;
  }

  @Override
  public void onStart() {
    super.onStart();
    Window window = getDialog().getWindow();
    if (window != null) {
      window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      WindowManager.LayoutParams attributes = window.getAttributes();
      // The dialog is 75% of the screen width, for example 1080 gives 810, with height
      // fitting its content.
      attributes.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75f);
      attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      window.setAttributes(attributes);
    }

  }
}
