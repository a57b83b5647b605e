/*
 * Results that authenticators report back to the app after a prompt.
 */
package com.branerio.app.biometric;

public interface BiometricCallback {

    void onAuthSucceeded();

    void onAuthError(int errorCode, String errorMessage);

    void onAuthHelp(String error);

    void onAuthFailed();

    void onCancel();
}
