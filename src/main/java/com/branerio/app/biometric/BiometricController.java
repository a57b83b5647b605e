/*
 * Keeps one shared controller and one static builder. init, reached from BiometricBuilder.build,
 * replaces the builder, and authenticate picks an authenticator for the device and starts it with
 * a cancellation signal. Vendor face checks come first, then the system prompt from API 28, then
 * fingerprint from API 23.
 */
package com.branerio.app.biometric;

import android.os.Build;
import android.os.CancellationSignal;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentActivity;

public class BiometricController {


  private static BiometricController instance;
  private Authenticator authenticator = null;

  private BiometricController() {

  }

  /**
   * {@link BiometricBuilder#build()}会返回{@link BiometricController#getInstance()}
   */
  @RequiresApi(api = Build.VERSION_CODES.M)
  public static BiometricBuilder builder() {
    return new BiometricBuilder();
  }





  @RequiresApi(api = Build.VERSION_CODES.M)
  private void createAuthenticator(FragmentActivity activity, ABiometricDialog fingerDialog) {
    // A device with enrolled vendor face templates uses them even when the platform prompt is also
    // available.
    if (BiometricUtils.hasEnrolledHonorFace(activity)) {
      //荣耀面部识别
      authenticator = new HonorFaceAuthenticator(activity, builder);
    } else if (BiometricUtils.hasEnrolledHuaweiFace(activity)) {
      //华为面部识别
      authenticator = new HuaweiFaceAuthenticator(activity, builder);
    } else if (Build.VERSION.SDK_INT >= 28 ) {
      authenticator = new FaceIdAuthenticator(activity,builder);
    } else if (Build.VERSION.SDK_INT >= 23) {
      authenticator = new FingerprintAuthenticator(activity,fingerDialog, builder);
    }
  }



  private static BiometricBuilder builder;

  private static BiometricController getInstance() {
    // The outer test skips the lock once the instance exists. The inner test stops two threads
    // that both passed the outer test from creating two instances.
    if (instance == null) {
      //同步锁 直接锁类
      synchronized (BiometricController.class) {
        if (instance == null) {
          instance = new BiometricController();
        }
      }
    }
    return instance;
  }

  static BiometricController init(BiometricBuilder builder) {
    BiometricController.builder = builder;
    return getInstance();
  }

  private CancellationSignal cancelSignal;

  @RequiresApi(api = Build.VERSION_CODES.M)
  private void prepareAndAuthenticate() {
    // A signal cancelled by a previous run cannot be reused, so a new one is made; an uncancelled
    // signal is passed again.
    if (cancelSignal == null) {
      cancelSignal = new CancellationSignal();
    }
    if (cancelSignal.isCanceled())
      cancelSignal = new CancellationSignal();

    authenticator.authenticate(cancelSignal);
  }


  @RequiresApi(api = Build.VERSION_CODES.M)
  public void authenticate(FragmentActivity activity  ) {
    // The builder's dialog may be null, in which case the fingerprint authenticator supplies its
    // default dialog.
    createAuthenticator(activity, builder.getDialog());
    prepareAndAuthenticate();
  }
}
