package com.branerio.sdk.qs;

/**
 * Gets the scanned text as obj[0].
 */
public interface QrcodeScanListener {

    void onFinish(Object... obj);

    /**
     * The scan closed without a text.
     */
    default void onCancel() {
    }
}
