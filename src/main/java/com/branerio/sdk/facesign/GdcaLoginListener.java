/*
 * Receives the outcome of a login: an error, or the resulting login state.
 */
package com.branerio.sdk.facesign;

public interface GdcaLoginListener
{
    public void onLoginError(int errorCode, String msg);
    public void onLoginSuccess(int loginState);
}
