/*
 * Abstract adapter with empty onBefore, onAfter and onTimeout hooks; subclasses still implement
 * RequestListener's three methods.
 */
package com.branerio.sdk.facesign.model;

public abstract class RequestCallBack implements RequestListener {
    public void onBefore() {
    }

    public void onAfter() {
    }

    public void onTimeout(final boolean needRetry, String msg) {
    }


}
