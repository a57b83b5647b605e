/*
 * Supplies empty onDismiss2 and onCancel bodies so subclasses override only what they need, such
 * as onConfirm.
 */
package com.branerio.sdk.facesign.u;

import com.branerio.sdk.facesign.utils.DialogHelper;

/**
 * simple Adapter of confirm listener
 */
public abstract class SimpleCallbackAdapter implements DialogHelper.ConfirmListener {

    @Override
    public void onDismiss2() {}

    @Override
    public void onCancel() {}
  
}
