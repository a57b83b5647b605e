package com.branerio.sdk.facesign.api;

import android.content.Context;

import com.branerio.sdk.facesign.model.RequestCallBack;

/**
 * 签署任务接口，调用 SignRequests
 */
public class FaceSignApi {

    public static void getSignList(Context context, int type, String title, String startTime, String endTime, String mainProcId, int pageNumber, int pageSize, RequestCallBack cb) {
        SignRequests.queryProcessList(context, type, title, startTime, endTime, mainProcId, pageNumber, pageSize, cb);
    }

    public static void sign(Context context, String pinEnc, String subProcUuid, RequestCallBack cb) {
        SignRequests.executeOnceSign(context, pinEnc, subProcUuid, cb);
    }

    public static void rejectSign(Context context, String subProcUuid, RequestCallBack cb) {
        SignRequests.rejectSign(context, subProcUuid, cb);
    }

    public static void revokeSign(Context context, String mainProcUuid, RequestCallBack cb) {
        SignRequests.revokeSign(context, mainProcUuid, cb);
    }

    public static void queryPinAuth(Context context, RequestCallBack cb) {
        SignRequests.isPinAuth(context, cb);
    }

    public static void executeSign(Context context, String subProcUuid, RequestCallBack cb) {
        SignRequests.executeSign(context, subProcUuid, cb);
    }
}
