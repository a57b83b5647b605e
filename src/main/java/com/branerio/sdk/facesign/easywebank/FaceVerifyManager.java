/*
 * Runs a face-verification flow. startVerify or startVerifyChecked stores the caller's
 * VerifyCallback in this singleton, asks for Do Not Disturb access on Android N and later,
 * validates the name and ID number, and then starts the face SDK check. The SDK listener maps its
 * outcomes onto the report methods, and each of these hides loading before calling the stored
 * callback. A video result of 2 triggers checkPerson, which posts the capture to the server with a
 * CheckResultCallback; that callback shows the result and queues the recording for upload. Because
 * callback is a single field on a shared instance, each new start call replaces the callback used
 * by any flow still running.
 */
package com.branerio.sdk.facesign.easywebank;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.branerio.face.CameraLivingActivity;
import com.branerio.face.FaceSdkManager;
import com.branerio.face.GdcaFaceResultListener;
import com.branerio.sdk.facesign.CaErrorCode;
import com.branerio.sdk.facesign.ResourceIds;
import com.branerio.sdk.facesign.u.SimpleCallbackAdapter;
import com.branerio.sdk.facesign.model.CloudBizInfo;
import com.branerio.sdk.facesign.utils.ApiUtils;
import com.branerio.sdk.facesign.utils.DialogHelper;
import com.branerio.sdk.facesign.utils.HttpHelper;
import com.webank.wbcloudfaceverify2.ui.FaceVerifyStatus;

import org.json.JSONObject;

public class FaceVerifyManager {
    /**
     * RESULT_FAIL is what checkPerson shows on the activity when building or sending the request
     * throws. RESULT_SUCCESS is sent as checkStatus.
     */
    private static final int RESULT_FAIL = 0;
    private static final int RESULT_SUCCESS = 1;
    public static final String RESULT_TRUE = "1";
    public static final String RESULT_FALSE = "0";
    private static final int RESULT_RETRY = 2;

    private static final String CHECK_PERSON_PATH = "zyqService/api/v1/identification/checkPerson";

    /**
     * volatile is required for the double-checked locking in getInstance, so that no thread sees a
     * partly constructed instance.
     */
    private static volatile FaceVerifyManager instance;
    private FaceVerifyManager.VerifyCallback callback;

    /**
     * The outer check avoids locking once the instance exists. The inner check, made under the
     * class lock, stops two threads from each creating an instance.
     */
    public static FaceVerifyManager getInstance() {
        if (instance == null) {
            synchronized (FaceVerifyManager.class) {
                if (instance == null) {
                    instance = new FaceVerifyManager();
                }
            }
        }
        return instance;
    }

    private void startFaceCheck(final Context mContext, final FaceVerifyStatus.Mode mode,
                                final String userName, final String idCardNumber, final String procType) {
        // The order number is "android" followed by the current millisecond time. The success
        // report and checkPerson share it, so both refer to the same attempt.
        final String orderNo = "android" + System.currentTimeMillis();
        FaceSdkManager.getInstance().checkFace(mContext, new GdcaFaceResultListener() {
                    @Override
                    public void onResultError(int i, String s) {
                        // SDK error 10003 is reported through onCancel with USER_CANCEL_CODE's
                        // code and message. Every other code goes to onError with the SDK's own
                        // code and text.
                        if (i != 10003) {
                            reportFaceError(i, s);
                        } else {
                            reportCancel(CaErrorCode.USER_CANCEL_CODE.getErrorCode(), CaErrorCode.USER_CANCEL_CODE.getMsg());
                        }
                    }

                    @Override
                    public void onResultSuccess(int i) {
                        // Only result 1 reports success and posts a ResultEvent on the default
                        // EventBus. Any other value produces no callback here.
                        if (i == 1) { //pass
                            reportSuccess(orderNo);
                            org.greenrobot.eventbus.EventBus.getDefault().post(new com.branerio.sdk.facesign.certification.ResultEvent());
                        }
                    }

                    @Override
                    public void onResultVideo(CameraLivingActivity livingActivity, int i, String base64, String videoPath) {
                        // Only video result RESULT_RETRY (2) is sent to the server. It is sent
                        // with checkStatus RESULT_SUCCESS, an empty sign and an empty error
                        // message.
                        if (RESULT_RETRY == i) {
                            checkPerson(livingActivity, "",  orderNo,  procType,  RESULT_SUCCESS,  "",  base64,  videoPath);
                        }
                    }
                }

        );
    }

    /**
     * Does nothing until a start method has stored a callback.
     */
    private void showLoading() {
        if (callback != null) {
            callback.onShowLoading();
        }
    }

    private void dismissLoading() {
        if (callback != null) {
            callback.onHideLoading();
        }
    }

    /**
     * Every report method hides loading first, so the host closes its loading indicator before it
     * receives the outcome.
     */
    private void reportCancel(int errorCode, String msg) {
        dismissLoading();
        if (callback != null) {
            callback.onCancel(errorCode, msg);
        }
    }

    /**
     * Package-private so that CheckResultCallback, in the same package, can report through the
     * shared callback.
     */
    final void reportFaceError(int errorCode, String msg) {
        dismissLoading();
        if (callback != null) {
            callback.onError(errorCode, msg);
        }
    }

    final void reportVerifyFailure(int errorCode, String msg) {

        dismissLoading();
        if (callback != null) {
            callback.onFailure(errorCode, msg);
        }
    }

    private void reportSuccess(String orderNo) {
        dismissLoading();
        if (callback != null) {
            callback.onSuccess(orderNo);
        }
    }

    /**
     * 开始人脸识别
     */
    public void startVerify(final Context mContext, final String name, final String idCardNumber, final String procType, final FaceVerifyStatus.Mode mode, FaceVerifyManager.VerifyCallback callback) {
        // The callback is stored before the permission check so that a cancel from the dialog
        // reaches this caller.
        this.callback = callback;
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android N and later, verification waits for Do Not Disturb policy access. Confirming
        // only opens the system settings screen and does not resume the flow, so the caller must
        // start again after access is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !nm.isNotificationPolicyAccessGranted()) {

            DialogHelper.showDefaultDialog(null,
                    mContext.getString(ResourceIds.StringIds.tip_not_disturb),
                    mContext.getString(ResourceIds.StringIds.button_cancel),
                    mContext.getString(ResourceIds.StringIds.button_setting), new SimpleCallbackAdapter() {
                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                            mContext.startActivity(intent);
                        }

                        @Override
                        public void onCancel() {
                            reportCancel(CaErrorCode.USER_CANCEL_CODE.getErrorCode(), CaErrorCode.USER_CANCEL_CODE.getMsg());
                        }
                    });
        } else {
            startVerifyChecked(mContext, name, idCardNumber, procType, mode, callback);
        }
    }

    /**
     * Repeats the same permission gate as startVerify and then validates input. When the gate
     * stops the flow, it returns before showLoading, so no loading indicator is shown.
     */
    public void startVerifyChecked(final Context mContext, final String name, final String idCardNumber, final String procType, final FaceVerifyStatus.Mode mode, FaceVerifyManager.VerifyCallback callback) {
        this.callback = callback;
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !nm.isNotificationPolicyAccessGranted()) {
            DialogHelper.showDefaultDialog(null,
                    mContext.getString(ResourceIds.StringIds.tip_not_disturb),
                    mContext.getString(ResourceIds.StringIds.button_cancel),
                    mContext.getString(ResourceIds.StringIds.button_setting), new SimpleCallbackAdapter() {
                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                            mContext.startActivity(intent);
                        }

                        @Override
                        public void onCancel() {
                            reportCancel(CaErrorCode.USER_CANCEL_CODE.getErrorCode(), CaErrorCode.USER_CANCEL_CODE.getMsg());
                        }
                    });
            return;
        }
        // Loading is shown before validation. Each validation failure goes through
        // reportVerifyFailure, which hides it again.
        showLoading();
        if (name == null || name.length() == 0) { //姓名必填
            reportVerifyFailure(CaErrorCode.OTHER_ERROR.getErrorCode(),
                    mContext.getString(ResourceIds.StringIds.error_null_user_name));
            return;
        }
        if (idCardNumber == null || idCardNumber.length() == 0) { //证件号必填
            reportVerifyFailure(CaErrorCode.OTHER_ERROR.getErrorCode(),
                    mContext.getString(ResourceIds.StringIds.error_null_idcard));
            return;
        }
        String newIdNumber = idCardNumber;
        // Every lowercase x is replaced, not only a trailing one; for example "12345x" becomes
        // "12345X".
        if (newIdNumber.contains("x")) {//小写x 强制改大写
            newIdNumber = newIdNumber.replace('x', 'X');
        }
        startFaceCheck(mContext, mode, name, newIdNumber, procType);
    }

    /**
     * Builds the request body from the stored relBizNo, the order number, procType, checkStatus
     * and errMsg, then posts it together with the Base64 face image. RetryListener calls this
     * again with identical arguments after a timeout.
     */
    final void checkPerson(final CameraLivingActivity mContext,
                                   final String sign,
                                   final String orderNo,
                                   final String procType,
                                   final int resutlType,
                                   final String errorMessage,
                                   final String base64Str,
                                   final String videoPath) {

        try {
            String url = ApiUtils.baseUrl + CHECK_PERSON_PATH;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("relBizNo", CloudBizInfo.getInstance(mContext).getRelBizNo());
            jsonObject.put("orderNo", orderNo);
            jsonObject.put("procType", procType);
            // checkStatus is sent as a string, so result type 1 becomes "1".
            jsonObject.put("checkStatus", "" + resutlType);
            jsonObject.put("errMsg", errorMessage);

            HttpHelper
                    .getDefault()
                    .postJsonWithAttachment(
                            mContext,
                            true,
                            url,
                            "",
                            jsonObject,
                            base64Str,
                            new CheckResultCallback(this, resutlType, mContext, videoPath, sign, orderNo, procType, errorMessage,
                                    base64Str));
        } catch (Exception e) {
            e.printStackTrace();
            // Failures while building or sending the request are shown on the activity as
            // RESULT_FAIL with the exception message. They are not passed to the VerifyCallback,
            // so loading is not dismissed here.
            if (!mContext.isFinishing()) {
                mContext.verifyResult(RESULT_FAIL, e.getMessage());
            }
        }

    }

    /**
     * 上传录像
     */
    public void enqueueVideoUpload(Context mContext, String storeUuid, final String videoPath) {
        // Delegates to UploadVideoService.enqueueUpload, which carries out the upload as
        // background work.
        UploadVideoService.enqueueUpload(storeUuid, videoPath);
    }


    /**
     * The report methods call onHideLoading before each of onFailure, onCancel, onError and
     * onSuccess.
     */
    public interface VerifyCallback {

        void onFailure(int code, String msg);

        void onCancel(int code, String msg);

        void onError(int code, String msg);

        void onSuccess(String orderNo);

        void onShowLoading();

        void onHideLoading();
    }


}
