/*
 * Offers a singleton entry point that starts face verification through FaceVerifyController and
 * translates its VerifyCallback into the GdcaResultListener the caller supplies. Fail, cancel and
 * error all arrive as onResultError with their code and message. Success arrives as
 * onResultSuccess with the order number, and the start and finish events are not forwarded.
 */
package com.branerio.sdk.facesign.t;

import android.content.Context;

import com.branerio.sdk.facesign.GdcaResultListener;

public class FaceVerifyFacade {
    /**
     * Declared volatile so that the double-checked locking in getInstance hands other threads a
     * fully built instance.
     */
    private static volatile FaceVerifyFacade instance;

    public static FaceVerifyFacade getInstance() {
        if (instance == null) {
            synchronized (FaceVerifyFacade.class) {
                if (instance == null) {
                    instance = new FaceVerifyFacade();
                }
            }
        }
        return instance;
    }
    /**
     * A null resultListener is allowed: each forwarding method checks it, and the verification
     * then runs without reporting results. Because the controller keeps a single callback, a new
     * call replaces the listener of any verification still running.
     */
    public void startVerify(
            Context mContext, String uniqueID, String originalPhoto, String name, String idNO, final GdcaResultListener resultListener) {
        FaceVerifyController.getInstance()
                .startVerify(mContext,uniqueID, originalPhoto, name, idNO,
                        new FaceVerifyController.VerifyCallback() {
                            @Override
                            public void onFail(int errCode, String errMsg) {
                                if(resultListener != null)
                                    resultListener.onResultError(errCode,errMsg);
                            }

                            @Override
                            public void onCancel(int errCode, String errMsg) {
                                if(resultListener != null)
                                    resultListener.onResultError(errCode,errMsg);
                            }

                            @Override
                            public void onSuccess(String status) {
                                if(resultListener != null)
                                    resultListener.onResultSuccess(status);
                            }

                            @Override
                            public void onError(int errCode, String errMsg) {
                                if(resultListener != null)
                                    resultListener.onResultError(errCode,errMsg);
                            }

                            @Override
                            public void onStart() {
                                // 如有等待验证界面，则在此时显示
                            }

                            @Override
                            public void onFinish() {
                                // 结束等待验证界面
                            }
                        });
    }
}
