package com.branerio.pdf.callback;

/**
 * Buttons of the PDF screens' dialogs; cancel does nothing unless overridden.
 */
public interface DialogCallback {

    void onConfirm();

    default void onCancel() {
    }
}
