/*
 * Handles the server reply to a checkPerson request made by FaceVerifyManager. Transport errors go
 * to the manager's error report, and business failures are reported only for result type 1. A
 * response body is parsed as a FacePlusModel, whose match result and message are shown on the
 * living-detection activity. On a successful reply with a store UUID, the recorded video is
 * renamed to that UUID and queued for background upload. A timeout shows a retry dialog whose
 * RetryListener reads this object's fields to resend the same request.
 */
package com.branerio.sdk.facesign.easywebank;

import com.branerio.face.CameraLivingActivity;
import com.branerio.sdk.facesign.ResourceIds;
import com.branerio.sdk.facesign.model.FacePlusModel;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.utils.DialogHelper;
import com.branerio.sdk.facesign.utils.FileUtils;
import com.branerio.sdk.facesign.utils.StringUtils;
import com.google.gson.Gson;

import java.io.File;

import okhttp3.Call;

class CheckResultCallback extends RequestCallBack {
    /**
     * These fields keep every argument of the original checkPerson call so that RetryListener can
     * resend it unchanged.
     */
    final FaceVerifyManager manager;
    final int resutlType;
    final CameraLivingActivity mContext;
    final String videoPath;
    final String sign;
    final String orderNo;
    final String procType;
    final String errorMessage;
    final String base64Str;

    CheckResultCallback(FaceVerifyManager manager, int resutlType, CameraLivingActivity mContext, String videoPath, String sign, String orderNo, String procType, String errorMessage, String base64Str) {
        this.manager = manager;
        this.resutlType = resutlType;
        this.mContext = mContext;
        this.videoPath = videoPath;
        this.sign = sign;
        this.orderNo = orderNo;
        this.procType = procType;
        this.errorMessage = errorMessage;
        this.base64Str = base64Str;
    }

    @Override
    public void onError(int errorCode, Call call, Exception e) {
        manager.reportFaceError(errorCode, e.getMessage());
    }

    @Override
    public void onFail(int code, String message) {
        // Failures for any other result type produce no callback. The call from
        // FaceVerifyManager's video result passes RESULT_SUCCESS, which is 1, so its failures are
        // reported.
        if (resutlType == 1) {
            manager.reportVerifyFailure(code, message);
        }
    }

    @Override
    public void onSuccess(ResponseContent responseContent) {
        // These defaults remain when the content is empty or fails to parse, so a success reply
        // without a body shows code 0 and an empty message.
        int code = 0;
        String msg = "";
        String storeUuid = "";

        if (!StringUtils.isEmpty(responseContent.getContent())) {
            try {
                FacePlusModel facePlusModel = new Gson().fromJson(responseContent.getContent(), FacePlusModel.class);
                code = facePlusModel.getMatchResult();
                msg = facePlusModel.getMsg();
                storeUuid = facePlusModel.getStoreUuid();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The branch follows responseContent.isSuccess(), not the parsed match result, so a
        // successful reply with matchResult 0 still takes this path and may queue an upload.
        if (responseContent.isSuccess()) {

            // The isFinishing check keeps results from being delivered to an activity that is
            // already closing.
            if (!mContext.isFinishing()) {
                mContext.verifyResult(code, msg);
            }

            if (!StringUtils.isEmpty(storeUuid)) {
                String videoSourcePath = videoPath;
                String videoPathNew = videoSourcePath;
                File file = FileUtils.getFileByPath(videoSourcePath);
                String dir = file.getParent();

                // If the rename fails, the upload still goes ahead with the original path.
                // Example: /x/clip.mp4 with storeUuid abc is queued as /x/abc.mp4 after a
                // successful rename, or as /x/clip.mp4 otherwise.
                boolean success = FileUtils.rename(videoSourcePath, storeUuid + ".mp4");
                if (success) {
                    videoPathNew = dir + File.separator + storeUuid + ".mp4";
                }

                manager.enqueueVideoUpload(mContext, storeUuid, videoPathNew);
            }
        } else {
            if (!mContext.isFinishing()) {
                // Prefers the message parsed from the body and falls back to the response's own
                // message when the parsed one is empty.
                mContext.verifyResult(responseContent.getCode(), StringUtils.isEmpty(msg) ? responseContent.getMessage() : msg);
            }
        }
    }

    @Override
    public void onTimeout(boolean needRetry, String message) {
        // The needRetry flag from the HTTP layer goes into RetryListener, which resends only when
        // the flag is true. Exceptions while building the dialog are ignored, and then no dialog
        // appears.
        try {
            DialogHelper.showDefaultDialog(null,
                    mContext.getResources().getString(ResourceIds.StringIds.timeout_msg),
                    mContext.getResources().getString(ResourceIds.StringIds.cancel),
                    mContext.getResources().getString(ResourceIds.StringIds.retry), new RetryListener(this, needRetry));
        } catch (Exception e) {
        }
    }
}
