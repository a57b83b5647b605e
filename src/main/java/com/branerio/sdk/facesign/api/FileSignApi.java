/*
 * Builds and sends the file-signing requests: checking a sign serial and the signer, signing file
 * hashes, having the server wrap signatures into PKCS#7 data singly or in batches, and claiming
 * and approving multi-file or remote sign tasks. Each method assembles a JSON body, appends its
 * path to ApiUtils.baseUrl and sends it once with postJson, with no retry. The reply goes to the
 * RequestCallBack. Several bodies also take the static SdkManager.voucherId, and its value at the
 * moment of the call is what gets sent.
 */
package com.branerio.sdk.facesign.api;

import android.content.Context;

import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.SignHashData;
import com.branerio.sdk.facesign.utils.ApiUtils;
import com.branerio.sdk.facesign.utils.HttpHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件签署等签署接口
 */
public class FileSignApi {

    //---------------------user methods---------------------

    // ~ checkSignSerial --------------------------- 检查某个签名序列当前状态

    public static String checkSignSerialPath = "filesign/checkSignSerial";

    public static void checkSignSerial(Context context, String signSerial, RequestCallBack callBack) throws JSONException {
        // The path fields are public and non-final and are read at call time, so a value assigned
        // to one before the call changes where this request goes.
        final String url = ApiUtils.baseUrl + checkSignSerialPath;

        JSONObject jsonBody = new JSONObject();
        jsonBody.put("signSerial", signSerial);

        HttpHelper.getDefault().postJson(context, url, "", jsonBody, callBack);
    }


    // ~ signFiles --------------------------- 几个文件直接签约

    public static String signFilesPath = "filesign/signFiles";

    public static void signFiles(Context context, String signSerial, String filesHash, RequestCallBack callBack) throws JSONException {
        final String url = ApiUtils.baseUrl + signFilesPath;

        JSONObject jsonBody = new JSONObject();
        jsonBody.put("signSerial", signSerial);
        // filesHash is put as one string under fileHashList, so any list structure must already be
        // encoded by the caller. The server receives a string, not a JSON array.
        jsonBody.put("fileHashList", filesHash);

        HttpHelper.getDefault().postJson(context, url, "", jsonBody, callBack);
    }


    // ~ checkPerson --------------------------- 检查签署人信息

    public static String checkPersonPath = "filesign/checkPerson";

    public static void checkPerson(Context context, String signSerial, RequestCallBack callBack) throws JSONException {
        final String url = ApiUtils.baseUrl + checkPersonPath;
        JSONObject params = new JSONObject();
        params.put("signSerial", signSerial);
        // If SdkManager.voucherId is null, JSONObject.put removes the key instead of writing null,
        // so the body then carries only signSerial.
        params.put("voucherId", SdkManager.voucherId);
        HttpHelper.getDefault().postJson(context, url, "", params, callBack);
    }

    // ~ packagePkcs7Datas [服务端封装批量证书] ================================================

    public static String packagePkcs7Path = "p7/packagePkcs7datas";

    /**
     * 获取对应的签名摘要
     *
     * @param signData 签名摘要相关数据（签名信息，签名原文）
     */
    public static void packagePkcs7Datas(Context context, String certuuid, ArrayList< SignHashData > signData, RequestCallBack callBack) throws JSONException {
        String url = ApiUtils.baseUrl + packagePkcs7Path;
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("certuuid", certuuid);
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        // The list is serialized to JSON text and stored as a string value, so signDataList
        // arrives as a quoted, escaped string holding that text rather than as a nested array. An
        // empty list gives the string "[]".
        jsonBody.put("signDataList", gson.toJson(signData));
        HttpHelper.getDefault().postJson(context, url, "", jsonBody, callBack);
    }

    // ~ getPkcs7Data [服务端封装证书] ================================================

    public static String getPkcs7Path = "p7/getPkcs7data";

    /**
     * 获取对应的签名摘要
     *
     * @param signData 签名摘要相关数据（签名信息，签名原文）
     */
    public static void getPkcs7Data(Context context, String certuuid, SignHashData signData, RequestCallBack callBack) throws JSONException {
        String url = ApiUtils.baseUrl + getPkcs7Path;
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("certuuid", certuuid);
        // signData must be non-null. Only its signature and summary are sent, unlike the batch
        // call, which serializes every field Gson sees.
        jsonBody.put("signature", signData.getSignature());
        jsonBody.put("summary", signData.getSummary());
        HttpHelper.getDefault().postJson(context, url, "", jsonBody, callBack);
    }

    // ~ claimManyFileSign [领取任务] ================================================

    public static String claimPath = "gwManyFileSign/claim";

    public static void claimManyFileSign(Context context, int docVersion, String signSerial, RequestCallBack callBack) throws JSONException {
        final String url = ApiUtils.baseUrl + claimPath;
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("voucherId", SdkManager.voucherId);
        // docVersion goes in as a JSON number, not a string.
        jsonBody.put("docVersion", docVersion);
        jsonBody.put("signSerial", signSerial);
        HttpHelper.getDefault().postJson(context, url, "", jsonBody, callBack);
    }

    // ~ approveSign [提交签名] ================================================

    public static String approvePath = "gwManyFileSign/approve";

    public static void approveSign(Context context, String signSerial, int result, String signCertUuid, int docVersion, String certType, String signValueInfos, RequestCallBack callBack) throws JSONException {
        final String url = ApiUtils.baseUrl + approvePath;

        JSONObject jsonBody = new JSONObject();
        jsonBody.put("voucherId", SdkManager.voucherId);
        jsonBody.put("result", result);
        jsonBody.put("signSerial", signSerial);
        jsonBody.put("signCertUuid", signCertUuid);
        jsonBody.put("docVersion", docVersion);
        jsonBody.put("certType", certType);
        // signValueInfos is added as a plain string, like fileHashList, so it is not nested JSON.
        jsonBody.put("signValueInfos", signValueInfos);

        HttpHelper.getDefault().postJson(context, url, "", jsonBody, callBack);
    }

    // ~ claimRmTask [领取任务] ================================================

    public static String claimRmTaskPath = "caSdkLogin/claimRmTask";

    public static void claimRmTask(final Context context, String claimTaskId, final RequestCallBack callBack) throws JSONException {
        String url = ApiUtils.baseUrl + claimRmTaskPath;
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("claimTaskId", claimTaskId);
        jsonBody.put("voucherId", SdkManager.voucherId);
        // isClaim is fixed at 1, so this method only ever claims the task, and no call in this
        // class sends another value.
        jsonBody.put("isClaim", 1);
        HttpHelper.getDefault().postJson(context, url, "", jsonBody, callBack);
    }

    // ~ signRmCheck [提交签名] ================================================

    public static String signRmCheckPath = "caSdkLogin/signRmCheck";

    public static void signRmCheck(Context context, String signTaskId, String signValueBase64, int result, RequestCallBack callBack) throws JSONException {
        String url = ApiUtils.baseUrl + signRmCheckPath;
        JSONObject jsonBody = new JSONObject();
        // Sends the Base64 signature value with the task id, voucherId and result code. Unlike
        // approveSign, it includes no certificate id, certificate type or document version.
        jsonBody.put("signTaskId", signTaskId);
        jsonBody.put("signValueBase64", signValueBase64);
        jsonBody.put("voucherId", SdkManager.voucherId);
        jsonBody.put("result", result);
        HttpHelper.getDefault().postJson(context, url, "", jsonBody, callBack);
    }

}
