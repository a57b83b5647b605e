/*
 * A process-wide singleton that holds the caller's listener for one detection run. checkFace
 * stores the listener and opens the permission screen. notifyError and notifySuccess each deliver
 * a result and then clear the listener, so any later notification is dropped. notifyVideo keeps
 * the listener, so a success or error can still follow it.
 */
package com.branerio.face;

import android.content.Context;

public class FaceSdkManager {
    public static final int RESULT_OK = 1;
    public static final int RESULT_VIDEO = 2;
    public static final int RESULT_CANCEL = 10003;
    public static final int RESULT_ERROR = 10004;
    /**
     * volatile lets the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile FaceSdkManager instance;
    private GdcaFaceResultListener resultListener;

    public static FaceSdkManager getInstance() {
        if (instance == null) {
            synchronized (FaceSdkManager.class) {
                if (instance == null) {
                    instance = new FaceSdkManager();
                }
            }
        }
        return instance;
    }


    public void notifyError(int code, String msg) {
        if (resultListener != null) {
            resultListener.onResultError(code, msg);
        }
        resultListener = null;
    }

    public void notifySuccess(int result) {
        if (resultListener != null) {
            resultListener.onResultSuccess(result);
        }
        resultListener = null;
    }

    public void notifyVideo(CameraLivingActivity activity, int code, String bitmapBase64, String videoDir) {
        if (resultListener != null) {
            resultListener.onResultVideo(activity, code, bitmapBase64, videoDir);
        }
    }

    /**
     * 开始活体检测
     */
    public void checkFace(final Context mContext, GdcaFaceResultListener gdcaFaceResultListener) {
        this.resultListener = gdcaFaceResultListener;
        FacePermisionActivity.start(mContext);
    }

}
