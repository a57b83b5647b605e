/*
 * Handles one authentication at a time: a start method stores the caller's GdcaResultListener and
 * then opens either WeBank face verification or the picture upload screen. notifyResult later
 * passes the outcome to that stored listener. The listener lives on the singleton between the
 * start call and notifyResult, so a new start call replaces any earlier one. Each notifyResult
 * posts a ResultEvent on the default EventBus, whether or not a listener was set, and the listener
 * is cleared first so it is called at most once.
 */
package com.branerio.sdk.facesign.certification;

import android.content.Context;

import com.branerio.sdk.facesign.CaErrorCode;
import com.branerio.sdk.facesign.GdcaResultListener;
import com.branerio.sdk.facesign.easywebank.FaceVerifyManager;
import com.branerio.sdk.facesign.model.PersonAuthInfo;
import com.webank.wbcloudfaceverify2.ui.FaceVerifyStatus;

import org.greenrobot.eventbus.EventBus;

/**
 * 认证管理类
 *
 */

public class CertificationManager {
    public static final int RESULT_ERROR = 0;
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_UNKNOWN = -1;
    /**
     * Volatile is needed for the double-checked locking below, so that other threads never see a
     * partly built instance.
     */
    private volatile static CertificationManager instance = null;
    private GdcaResultListener resultListener = null;

    /**
     * The first null check skips locking once the instance exists; the second check, inside the
     * lock, stops two racing threads from each creating one.
     */
    public static CertificationManager getInstance() {
        if (instance == null) {
            synchronized (CertificationManager.class) {
                if (instance == null) {
                    instance = new CertificationManager();
                }
            }
        }
        return instance;
    }

    /**
     * 通知认证结果；未设置监听时只发送ResultEvent
     */
    public void notifyResult(final int type, int errorCode, String msg) {
        if (resultListener == null) {
            EventBus.getDefault().post(new ResultEvent());
            return;
        }
        // RESULT_UNKNOWN and any unlisted type value reach onResultError just like RESULT_ERROR;
        // only RESULT_SUCCESS reaches onResultSuccess.
        switch (type) {
            case RESULT_SUCCESS:
                resultListener.onResultSuccess(msg);
                break;
            case RESULT_UNKNOWN:
            default:
                resultListener.onResultError(errorCode, msg);
                break;
            case RESULT_ERROR:
                resultListener.onResultError(errorCode, msg);
                break;
        }
        // The listener is cleared before the event is posted, so a second notifyResult only posts
        // the event and does not call the listener again.
        resultListener = null;
        EventBus.getDefault().post(new ResultEvent());

    }

    /**
     * The verification callbacks report directly to callback, not through notifyResult. Failure
     * and error map to WEBANK_ERROR with the SDK message, cancel maps to USER_CANCEL_CODE with its
     * own message, and success passes the token through. Loading callbacks are ignored.
     */
    public void startWebankVerify(Context mContext, PersonAuthInfo personAuthInfo, final GdcaResultListener callback) {
        this.resultListener = callback;
        // 人脸识别
        FaceVerifyManager.getInstance().startVerifyChecked(mContext, personAuthInfo.getPersonName(), personAuthInfo.getIdNo(),
                "1", FaceVerifyStatus.Mode.ADVANCED, new FaceVerifyManager.VerifyCallback() {

                    @Override
                    public void onFailure(int code, String msg) {
                        if (callback != null) {
                            callback.onResultError(CaErrorCode.WEBANK_ERROR.getErrorCode(), msg);
                        }
                    }

                    @Override
                    public void onShowLoading() {
                    }

                    @Override
                    public void onHideLoading() {
                    }

                    @Override
                    public void onCancel(int code, String msg) {
                        if (callback != null) {
                            callback.onResultError(CaErrorCode.USER_CANCEL_CODE.getErrorCode(), CaErrorCode.USER_CANCEL_CODE.getMsg());
                        }
                    }

                    @Override
                    public void onSuccess(String token) {
                        if (callback != null) {
                            callback.onResultSuccess(token);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        if (callback != null) {
                            callback.onResultError(CaErrorCode.WEBANK_ERROR.getErrorCode(), msg);
                        }
                    }
                });

    }

    /**
     * Only stores the listener and opens PictureUploadActivity; the stored listener is read only
     * by notifyResult.
     */
    public void startPictureUpload(Context mContext, PersonAuthInfo personAuthInfo, GdcaResultListener resultListener) {
        this.resultListener = resultListener;
        PictureUploadActivity.start(mContext, personAuthInfo);
    }
}
