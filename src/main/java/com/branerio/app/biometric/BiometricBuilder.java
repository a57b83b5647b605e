/*
 * Collects the prompt's title, subtitle, negative-button text, application, callback and optional
 * custom dialog through setters that each return this, so calls can be chained. build hands the
 * whole builder to BiometricController, and the authenticators read the values back through the
 * getters when they are created or started.
 */
package com.branerio.app.biometric;

import android.app.Application;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

/**
 * Holds the settings used by the BiometricController.
 */

@RequiresApi(api = Build.VERSION_CODES.M)
public class BiometricBuilder {

  private String title;
  private String description;
  private String negativeText;

  private Application application;

  private BiometricCallback callback;
  private ABiometricDialog dialog;

  public BiometricBuilder() {
  }

  /**
   * Stores this builder in the controller's static field and returns the shared controller, so a
   * later build replaces the settings for every caller.
   */
  public BiometricController build() {
    return BiometricController.init(this);
  }





  public String getTitle() {
    return title;
  }

  public BiometricBuilder setTitle(String title) {
    this.title = title;
    return this;
  }

  public String getDescription() {
    return description;
  }

  /**
   * The subtitle is stored as the description that the prompts show under the title.
   */
  public BiometricBuilder setSubtitle(String des) {
    this.description = des;
    return this;
  }

  public String getNegativeText() {
    return negativeText;
  }

  public BiometricBuilder setNegativeButtonText(String negativeText) {
    this.negativeText = negativeText;
    return this;
  }

  public Application getApplication() {
    return application;
  }

  public BiometricBuilder setContext(Application application) {
    this.application = application;
    return this;
  }

  public BiometricCallback getCallback() {
    return callback;
  }

  public BiometricBuilder setCallback(BiometricCallback callback) {
    this.callback = callback;
    return this;
  }

  public ABiometricDialog getDialog() {
    return dialog;
  }

  /**
   * 如果不调用{@link  #setDialog(ABiometricDialog)}浏览框架使用默认的对话框，但是相关信息还是会翻译到默认弹框中的参数上
   *
   * @param dialog dialog样式
   * @return this
   */
  public BiometricBuilder setDialog(@NonNull ABiometricDialog dialog) {
    this.dialog = dialog;
    return this;
  }


}
