package com.branerio.sdk.qs;

import android.content.Context;

import com.branerio.sdk.qs.qrcode.PermisionActivity;

/**
 * Entry of the QR scanner: requestQrcode opens it (camera permission first) and the scanned text
 * goes to the listener given there.
 */
public class QSManager {

    private static final QSManager instance = new QSManager();
    private static String result;
    private QrcodeScanListener listener;

    public static QSManager getInstance() {
        return instance;
    }

    /**
     * @param soundRes raw sound played on a hit; 0 or less for none
     */
    public void requestQrcode(Context context, int soundRes, QrcodeScanListener listener) {
        this.listener = listener;
        result = null;
        PermisionActivity.start(context, soundRes);
    }

    public void finishQrcode(String text) {
        QrcodeScanListener current = listener;
        listener = null;
        if (current != null && text != null) {
            current.onFinish(text);
        } else if (current != null) {
            current.onCancel();
        }
    }

    public static void setResult(String text) {
        result = text;
    }

    public static String getResult() {
        return result;
    }
}
