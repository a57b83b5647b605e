package com.branerio.sdk.facesign.api;

import android.content.Context;

import com.branerio.sdk.facesign.model.RequestCallBack;

import org.json.JSONException;

/**
 * 签署任务与授权接口，调用 SignRequests
 */
public class EmpowerApi {

    public static void checkPinSet(Context context, RequestCallBack cb) {
        SignRequests.isPinAuth(context, cb);
    }

    public static void confirmSign(Context context, String subProcUuid, RequestCallBack cb) {
        SignRequests.executeSign(context, subProcUuid, cb);
    }

    public static void signOrder(Context context, String pinEnc, String subProcUuid, RequestCallBack cb) {
        SignRequests.executeOnceSign(context, pinEnc, subProcUuid, cb);
    }

    public static void rejectOrder(Context context, String subProcUuid, RequestCallBack cb) {
        SignRequests.rejectSign(context, subProcUuid, cb);
    }

    public static void revokeOrder(Context context, String mainProcUuid, RequestCallBack cb) {
        SignRequests.revokeSign(context, mainProcUuid, cb);
    }

    public static void getSignDetail(Context context, long mainProcId, RequestCallBack cb) {
        SignRequests.querySponsorDetail(context, mainProcId, cb);
    }

    public static void downloadSignedFile(Context context, String signedUuid, RequestCallBack cb) {
        SignRequests.downloadSignedFile(context, signedUuid, cb);
    }

    public static void getSignList(Context context, int type, String title, String startTime, String endTime, String mainProcId, int pageNumber, int pageSize, RequestCallBack cb) {
        SignRequests.queryProcessList(context, type, title, startTime, endTime, mainProcId, pageNumber, pageSize, cb);
    }

    public static void queryPendingCount(Context context, RequestCallBack cb) {
        SignRequests.countPending(context, cb);
    }

    public static void queryAuthorizedCount(Context context, RequestCallBack cb) {
        SignRequests.countAuthorized(context, cb);
    }

    public static void createAuthorization(Context context, String startTime, String endTime, String authorizedRelBizNo, String pinEnc, String relBizNo, RequestCallBack cb) throws JSONException {
        SignRequests.createAuthorization(context, startTime, endTime, authorizedRelBizNo, pinEnc, relBizNo, cb);
    }

    public static void getAuthorizationDetail(Context context, String authorizationUuid, RequestCallBack cb) throws JSONException {
        SignRequests.queryAuthorizationDetail(context, authorizationUuid, cb);
    }

    public static void getMyEmpowerList(Context context, String relBizNo, int pageNum, int numPerPage, RequestCallBack cb) throws JSONException {
        SignRequests.queryOriginAuthorization(context, relBizNo, pageNum, numPerPage, cb);
    }

    public static void getBeEmpowerList(Context context, String relBizNo, int pageNum, int numPerPage, RequestCallBack cb) throws JSONException {
        SignRequests.queryAuthorized(context, relBizNo, pageNum, numPerPage, cb);
    }

    public static void queryEmpowerList(Context context, String name, String phoneNo, String bizNum, int pageNum, int numPerPage, RequestCallBack cb) throws JSONException {
        SignRequests.queryBindPage(context, name, phoneNo, bizNum, pageNum, numPerPage, cb);
    }

    public static void updateEmpowerStatus(Context context, String relBizNo, String authorizationUuid, String pinEnc, int type, RequestCallBack cb) throws JSONException {
        SignRequests.changeAuthorizationStatus(context, relBizNo, authorizationUuid, pinEnc, type, cb);
    }

    public static void requestSignHistory(Context context, String relBizNo, String title, int pageNum, int numPerPage, RequestCallBack cb) throws JSONException {
        SignRequests.querySignLog(context, relBizNo, title, pageNum, numPerPage, cb);
    }

    public static void getCertDetail(Context context, String relBizNo, RequestCallBack cb) throws JSONException {
        SignRequests.queryCertInfo(context, relBizNo, cb);
    }

    public static void uploadHandSignature(Context context, String relBizNo, String imageBase64, RequestCallBack cb) throws JSONException {
        SignRequests.uploadAppearance(context, relBizNo, imageBase64, cb);
    }

    public static void queryClaim(Context context, String identifyUuid, String appUuid, String userId, String identifyPrepareLoginUuid, String bindUuid, String bindId, RequestCallBack cb) throws JSONException {
        SignRequests.claimLogin(context, identifyUuid, appUuid, userId, identifyPrepareLoginUuid, bindUuid, bindId, null, cb);
    }

    public static void submitSign(Context context, String identifyUuid, String signText, String resStatus, String pinEnc, String bindUuid, String bindId, String loginSignText, String loginTaskId, RequestCallBack cb) throws JSONException {
        SignRequests.signAuthLogin(context, identifyUuid, signText, resStatus, pinEnc, bindUuid, bindId, loginSignText, loginTaskId, null, cb);
    }
}
