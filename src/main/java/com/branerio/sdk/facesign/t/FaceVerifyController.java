/*
 * Runs face verification in two stages: a local liveness check through FaceSdkManager, then a
 * server comparison of the captured frame with the supplied photo, followed by a background video
 * upload when they match. startVerify stores the caller's VerifyCallback in the shared singleton.
 * On API 24 and later it first requires notification-policy access; otherwise startFaceCheck opens
 * the camera check right away. When the local check yields a video, requestLivingDetect posts the
 * frame and photo, and VerifyResultCallback passes the server answer to the camera activity,
 * offers a retry on timeout and queues the upload. Outcomes reach the callback through the notify
 * methods, each of which sends onFinish before the outcome itself.
 */
package com.branerio.sdk.facesign.t;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.branerio.face.CameraLivingActivity;
import com.branerio.face.FaceSdkManager;
import com.branerio.face.GdcaFaceResultListener;
import com.branerio.sdk.facesign.CaErrorCode;
import com.branerio.sdk.facesign.ResourceIds;
import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.certification.ResultEvent;
import com.branerio.sdk.facesign.easywebank.UploadVideoService;
import com.branerio.sdk.facesign.model.FacePlusModel;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.u.SimpleCallbackAdapter;
import com.branerio.sdk.facesign.utils.ApiUtils;
import com.branerio.sdk.facesign.utils.DialogHelper;
import com.branerio.sdk.facesign.utils.FileUtils;
import com.branerio.sdk.facesign.utils.HttpHelper;
import com.branerio.sdk.facesign.utils.StringUtils;
import com.webank.wbcloudfaceverify2.ui.FaceVerifyStatus;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.io.File;

import okhttp3.Call;

/**
 * 人脸校验控制器
 */
public class FaceVerifyController {
    public static final String FLAG_TRUE = "1";
    public static final String FLAG_FALSE = "0";
    private static final String LIVING_DETECT_PATH = "faceplus/livingDetect";
    /**
     * Declared volatile so that the double-checked locking in getInstance hands other threads a
     * fully built instance.
     */
    private static volatile FaceVerifyController instance;
    private static final int STATUS_NONE = 0;
    private static final int STATUS_PASS = 1;
    private static final int STATUS_RETRY = 2;
    /**
     * Holds only the most recent callback from startVerify. Because the controller is a singleton,
     * a second verification started before the first ends sends all of the first one's later
     * notifications to the new callback.
     */
    private FaceVerifyController.VerifyCallback callback;

    /**
     * Builds the request from SdkManager.voucherId plus name and id number, and attaches the frame
     * base64 and the original photo in that order. The result callback keeps every argument so
     * that a timeout retry can resend an identical request. Any exception while building or
     * sending is reported to the camera activity with result 0, unless that activity is already
     * finishing.
     */
    final void requestLivingDetect(
            final CameraLivingActivity mContext, final String base64, final String videoPath, final String originalPhoto, final String name, final String idNO) {
        try {
            String url = ApiUtils.baseUrl + LIVING_DETECT_PATH;

            // 请求活体检测
            JSONObject json = new JSONObject();
            json.put("voucherId", SdkManager.voucherId);
            json.put("name", name);
            json.put("certId", idNO);
            HttpHelper.getDefault().postJsonWithAttachments(mContext,true,url, "", json,
                    new String[]{base64, originalPhoto},
                    new FaceVerifyController.VerifyResultCallback(mContext, videoPath, base64, originalPhoto, name, idNO)
            );
        } catch (Exception e) {
            e.printStackTrace();
            if(!mContext.isFinishing())
                mContext.verifyResult(0, e.getMessage());
        }
    }


    /**
     * The unsynchronized test skips the lock once the instance exists. The second test inside the
     * lock stops two threads that both saw null from each creating an instance.
     */
    public static FaceVerifyController getInstance() {
        if (instance == null) {
            synchronized (FaceVerifyController.class) {
                if (instance == null) {
                    instance = new FaceVerifyController();
                }
            }
        }
        return instance;
    }

    private void notifyFinished() {
        if (callback != null) {
            callback.onFinish();
        }
    }

    private void notifyStarted() {
        if (callback != null) {
            callback.onStart();
        }
    }

    /**
     * Here and in the other notify methods, notifyFinished runs before the outcome, so the
     * callback sees onFinish first and then the cancel, error, fail or success call.
     */
    private void notifyUserCancel(int errCode, String errMsg) {
        notifyFinished();
        if (callback != null) {
            callback.onCancel(errCode, errMsg);
        }
    }

    final void notifyError(int errCode, String errMsg) {
        notifyFinished();
        if (callback != null) {
            callback.onError(errCode, errMsg);
        }
    }

    final void notifyFail(int errCode, String errMsg) {
        notifyFinished();
        if (callback != null) {
            callback.onFail(errCode, errMsg);
        }
    }

    private void notifySuccess(String status) {
        notifyFinished();
        if (callback != null) {
            callback.onSuccess(status);
        }
    }



    private void startFaceCheck(final Context mContext, final FaceVerifyStatus.Mode mode, final String originalPhoto, String uniqueID, final String name, final String idNO){
        // The order number is "android" followed by the current time in milliseconds; for example,
        // 12345 ms gives "android12345". It is created once per check and handed to onSuccess.
        final String orderNo = "android" + System.currentTimeMillis();
        FaceSdkManager.getInstance().checkFace(mContext,new GdcaFaceResultListener(){
            @Override
            public void onResultSuccess(int code) {
                // Only code 1 counts as success: it reports the order number and posts a
                // ResultEvent on the default EventBus. Any other code is ignored here.
                if (code == 1) {
                    notifySuccess(orderNo);
                    EventBus.getDefault().post(new ResultEvent());
                }
            }

            @Override
            public void onResultError(int code, String error) {
                // Code 10003 becomes CaErrorCode.USER_CANCEL_CODE and is reported as a cancel.
                // Every other code goes out as an error with the SDK's own code and message.
                if (code == 10003) { // 用户取消
                    CaErrorCode cancelCode = CaErrorCode.USER_CANCEL_CODE;
                    notifyUserCancel(cancelCode.getErrorCode(), cancelCode.getMsg());
                } else {
                    notifyError(code, error);
                }
            }

            @Override
            public void onResultVideo(CameraLivingActivity activity, int faceStatus, String bitmapBase64, String videoPath) {
                // Only faceStatus 2 leads to the server check; for other values nothing is sent.
                if (faceStatus == 2) {
                    // 本地校验通过后，上传到服务器再次校验
                    requestLivingDetect(activity, bitmapBase64, videoPath, originalPhoto, name, idNO);
                }
            }
        });
    }




    /**
     * Queues the file with UploadVideoService under storeUuid.
     */
    final void uploadVideo(Context mContext, String storeUuid, final String videoPath) {
        UploadVideoService.enqueueUpload(storeUuid, videoPath);
    }





    public void startVerify(
            final Context context,String uniqueID, String originalPhoto, String name, String idNO, final FaceVerifyController.VerifyCallback callback) {
        // Stored before either branch, so a cancel from the permission dialog can already reach
        // it.
        this.callback = callback;
        NotificationManager nmg = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // On API 24 and later, without notification-policy access, the user is asked to grant it
        // instead of starting the check. Confirm opens the system settings screen without starting
        // the check, so startVerify has to be called again once access is granted. Cancel reports
        // a user cancel.
        if (Build.VERSION.SDK_INT>=24&&!nmg.isNotificationPolicyAccessGranted()) {
            DialogHelper.showDefaultDialog(null, context.getString(ResourceIds.StringIds.tip_not_disturb), context.getString(ResourceIds.StringIds.button_cancel), context.getString(ResourceIds.StringIds.button_setting), new SimpleCallbackAdapter(){
                @Override
                public void onConfirm() {
                    Intent intent = new Intent("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS");
                    context.startActivity(intent);
                }

                @Override
                public void onCancel() {
                    CaErrorCode cancelCode = CaErrorCode.USER_CANCEL_CODE;
                    notifyUserCancel(cancelCode.getErrorCode(), cancelCode.getMsg());
                }
            });
        }else {
            // 进入人脸检测画面
            startFaceCheck(context, FaceVerifyStatus.Mode.ADVANCED, originalPhoto, uniqueID, name, idNO);
        }
    }

    /**
     * 本地活体检测之后，运用服务器做第二次检测，返回处理结果
     */
    class VerifyResultCallback extends RequestCallBack {
        /**
         * The fields keep the original request arguments so that RetryDialogListener can resend
         * them unchanged.
         */
        final CameraLivingActivity activity;
        final String videoPath;
        final String base64;
        final String originalPhoto;
        final String name;
        final String idNO;

        VerifyResultCallback(final CameraLivingActivity activity,
                             final String videoPath, final String base64,final String originalPhoto, final String name,final String idNO) {
            this.activity = activity;
            this.videoPath = videoPath;
            this.base64 = base64;
            this.originalPhoto = originalPhoto;
            this.name = name;
            this.idNO =idNO;
        }

        @Override
        public void onError(int errCode, Call call, Exception error) {
            notifyError(errCode, error.getMessage());
        }

        @Override
        public void onFail(int errCode, String errMessage) {
            notifyFail(errCode, errMessage);
        }

        @Override
        public void onSuccess(ResponseContent content) {
            // These defaults stay in force when the body is empty or fails to parse: status 0, an
            // empty message and an empty store id, which also means no video upload.
            String msg = "";
            int status = 0;
            String storeUuid = "";
            if (!StringUtils.isEmpty(content.getContent())) {
                try {
                    Gson gson = new Gson();
                    FacePlusModel faceModule = gson.fromJson(content.getContent(), FacePlusModel.class);
                    status = faceModule.getMatchResult();
                    msg = faceModule.getMsg();
                    storeUuid = faceModule.getStoreUuid();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // On a successful response the activity gets the parsed match status and message.
            // Otherwise it gets the response code with the parsed message, falling back to the
            // response message when the parsed one is empty.
            if (content.isSuccess()) {
                if(!activity.isFinishing())
                    activity.verifyResult(status, msg);
            } else {
                if (!activity.isFinishing())
                    activity.verifyResult(content.getCode(), StringUtils.isEmpty(msg) ? content.getMessage() : msg);
            }

            // 比对成功后上传视频
            if (!StringUtils.isEmpty(storeUuid) && status == 1) {
                // The upload also runs when content.isSuccess() is false, as long as a store id
                // was parsed and status is 1. The video is renamed after the store id; for
                // example, "v.mp4" in directory "d" with id "abc" gives "d/abc.mp4". If the rename
                // fails, the original path is uploaded.
                String videoRealPath = videoPath;
                File old = FileUtils.toFile(videoPath);
                String dir = old.getParent();
                String fileName = storeUuid + ".mp4";
                if (FileUtils.renameVideo(videoPath, fileName)) {
                    videoRealPath = dir + File.separator + fileName;
                }
                uploadVideo(activity, storeUuid, videoRealPath);
            }
        }

        @Override
        public void onTimeout(boolean needRetry, String timeoutMessage) {
            // A failure while showing the retry dialog is reported to the activity, unless it is
            // finishing.
            try {
                // 超时后提示用户是否重试
                RetryDialogListener listener = new RetryDialogListener(needRetry);
                // Shows the timeout text with cancel and retry buttons, and RetryDialogListener
                // decides what each button does.
                DialogHelper.showDefaultDialog(null, activity.getResources().getString(ResourceIds.StringIds.timeout_msg),activity.getResources().getString(ResourceIds.StringIds.cancel), activity.getResources().getString(ResourceIds.StringIds.retry),listener);
            } catch (Exception e) {
                e.printStackTrace();
                if (!activity.isFinishing())
                    activity.verifyResult(0, timeoutMessage);
            }
        }

        /**
         * Confirm resends the identical request only when the timeout allowed a retry. Cancel does
         * nothing, so neither the activity nor the callback hears anything more from this request.
         */
        class RetryDialogListener extends SimpleCallbackAdapter {
            final boolean needRetry;

            RetryDialogListener(final boolean needRetry) {
                this.needRetry = needRetry;
            }

            @Override
            public void onConfirm() {
                if (needRetry) {
                    requestLivingDetect(activity, base64, videoPath, originalPhoto, name, idNO);
                }
            }

            @Override
            public void onCancel() {
            }
        }
    }

    /**
     * 人脸校验回调
     */
    public interface VerifyCallback {
        /**
         * 开始执行人脸校验前
         */
        void onStart();

        /**
         * 人脸校验成功回调
         *
         * @param status 本次校验的订单号
         */
        void onSuccess(String status);

        /**
         * 人脸校验启动或者人脸SDK初始化失败、验证过程异常、其他异常原因
         *
         * @param errCode 错误码
         * @param errMsg  错误描述
         */
        void onError(int errCode, String errMsg);

        /**
         * 服务器返回失败
         *
         * @param errCode 错误码
         * @param errMsg  错误描述
         */
        void onFail(int errCode, String errMsg);

        /**
         * 取消
         *
         * @param errCode 错误码
         * @param errMsg  错误描述
         */
        void onCancel(int errCode, String errMsg);

        /**
         * 已完成
         */
        void onFinish();
    }
}
