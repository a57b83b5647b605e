/*
 * Same empty onBefore, onAfter and onTimeout hooks as RequestCallBack, for typed RequestH5Listener
 * results.
 */
package com.branerio.sdk.facesign.model;

public abstract class RequestH5CallBack<T> implements RequestH5Listener<T> {
    public void onBefore() {
    }

    public void onAfter() {
    }

    public void onTimeout(final boolean needRetry, String msg) {
    }
}
