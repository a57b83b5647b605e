package com.branerio.sdk.facesign.dialog;

/**
 * 即 callback.DialogCallback
 */
public abstract class DialogCallback extends com.branerio.sdk.facesign.callback.DialogCallback {
}
