/*
 * Wraps the signing, certificate, PIN, SMS, authorization, appearance, binding and workflow
 * endpoints in static methods, each building a JSON body and passing it to
 * HttpHelper.getDefault(). Most routes are appended to ApiUtils.baseUrl. The two hospital-config
 * queries instead pick a debug or release base from SdkManager.httpDebug and send a Base64 body
 * wrapped by ApiUtils.buildSignedParams. Methods that read relBizNo from CloudBizInfo catch
 * JSONException and report it through the callback, while the others declare it to the caller. No
 * state is kept here, and results reach the caller only through the RequestCallBack.
 */
package com.branerio.sdk.facesign.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.branerio.sdk.facesign.CaErrorCode;
import com.branerio.sdk.facesign.LoginType;
import com.branerio.sdk.facesign.SdkConfig;
import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.model.CloudBizInfo;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.storage.H5DataStore;
import com.branerio.sdk.facesign.utils.ApiUtils;
import com.branerio.sdk.facesign.utils.DeviceInfoUtils;
import com.branerio.sdk.facesign.utils.HttpHelper;
import com.branerio.sdk.facesign.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SignRequests {
    /**
     * Sends an empty JSON object, so the Base64 content encodes just "{}". The request id is the
     * current time in milliseconds joined to the device id: 1000 and "abc" give "1000abc".
     */
    public static void queryHospConfigAll(Context context, RequestCallBack cb) throws JSONException {
        String url = SdkManager.httpDebug ? SdkConfig.DEBUG_BASE_URL + "api/v1/hospConfig/queryHospConfigAll" : SdkConfig.API_BASE_URL + "api/v1/hospConfig/queryHospConfigAll";
        JSONObject request = new JSONObject();
        // NO_WRAP keeps the Base64 text on one line so it travels as a single string; getBytes
        // uses the platform default charset.
        String content = Base64.encodeToString(request.toString().getBytes(), Base64.NO_WRAP);

        long timestamp = System.currentTimeMillis();
        String uniqueId = DeviceInfoUtils.getDeviceId2(context);
        String bizNum = timestamp + uniqueId;

        JSONObject params = ApiUtils.buildSignedParams(bizNum, content);
        // The signed params go out as a raw string through doPostString rather than postJson, the
        // same as in queryHospConfigByUuid.
        HttpHelper.getDefault().doPostString(context, url, params.toString(), false, cb);
    }

    /**
     * isRe is passed through unchanged as asyKeyType; the body has the same shape as issueCert but
     * goes to the reissue route.
     */
    public static void reissueCert(Context context, String bizNum, String pin, String isRe, RequestCallBack cb) throws JSONException {
        String url = ApiUtils.baseUrl + "signservice/api/v1/deposit/cert/reissueNew";
        JSONObject request = new JSONObject();
        request.put("relBizNo", bizNum);
        request.put("pinEnc", pin);
        request.put("asyKeyType", isRe);
        HttpHelper.getDefault().postJson(context, url, "", request, cb);
    }

    /**
     * Uses the same route as executeSign and differs only in the executeStatus "reject"; relBizNo
     * is read from CloudBizInfo at call time rather than passed in.
     */
    public static void rejectSign(Context context, String proUUID, RequestCallBack cb){
        try {
            String url = ApiUtils.baseUrl + "wfsService/api/v2/participantOrderSign/base/executeSign";
            JSONObject request = new JSONObject();
            request.put("subProcUuid", proUUID);
            request.put("executeStatus", "reject");
            request.put("relBizNo", CloudBizInfo.getInstance(context).getRelBizNo());
            HttpHelper.getDefault().postJsonWithRetry(context, true, url, "", request,  cb);
        } catch (JSONException e){
            CaErrorCode code = CaErrorCode.JSON_ERROR;
            cb.onError(code.getErrorCode(), null, new JSONException(code.getMsg()));
            cb.onAfter();
        }
    }

    /**
     * Sends mainProcUuid to the sponsor route, whereas rejectSign and executeSign send subProcUuid
     * to the participant route.
     */
    public static void revokeSign(Context context, String proUUID, RequestCallBack cb){
        try {
            String url = ApiUtils.baseUrl + "wfsService/api/v2/sponsorOrderSign/base/executeRevoke";
            JSONObject request = new JSONObject();
            request.put("mainProcUuid", proUUID);
            request.put("executeStatus", "revoke");
            request.put("relBizNo", CloudBizInfo.getInstance(context).getRelBizNo());
            HttpHelper.getDefault().postJsonWithRetry(context, true, url, "", request,  cb);
        } catch (JSONException e){
            CaErrorCode code = CaErrorCode.JSON_ERROR;
            cb.onError(code.getErrorCode(), null, new JSONException(code.getMsg()));
            cb.onAfter();
        }
    }

    /**
     * bizNum comes from the caller instead of CloudBizInfo, and a JSONException propagates to the
     * caller without reaching cb.
     */
    public static void signAuth(Context context, String bizNum, String pin, RequestCallBack cb) throws JSONException {
        String url = ApiUtils.baseUrl + "signservice/api/v1/sign/signAuth";
        JSONObject request = new JSONObject();
        request.put("relBizNo", bizNum);
        request.put("pinEnc", pin);
        HttpHelper.getDefault().postJson(context, url, "", request, cb);
    }

    /**
     * The route is chosen in two steps. A full bind pair picks the app-scan check, and otherwise
     * the CA login signAuth route is used. A non-empty originRelBizNo then overrides either
     * choice, but the body keeps the fields from the first step. For example, bindUuid "u", bindId
     * "i" and originRelBizNo "o" post the bind fields plus originRelBizNo and relBizNo to
     * authorizeScanLogin/check.
     */
    public static void signAuthLogin(Context context, String identifyUuid, String signText, String resStatus, String pinEnc, String bindUuid, String bindId, String loginSignText, String loginTaskId, String originRelBizNo, RequestCallBack cb) throws JSONException {
        String url = "";
        JSONObject request = new JSONObject();
        request.put("identifyUuid", identifyUuid);

        request.put("resStatus", resStatus);
        request.put("pinEnc", pinEnc);
        // Both ids must be non-empty. If only one is set, signText is sent and neither bind field
        // is added.
        if(!StringUtils.isNullOrEmpty(bindUuid) && !StringUtils.isNullOrEmpty(bindId)){
            request.put("bindUuid", bindUuid);
            request.put("bindId", bindId);
            // org.json removes a key whose value is null, so a null loginSignText or loginTaskId
            // is simply absent from the body.
            request.put("loginSignText", loginSignText);
            request.put("loginTaskId", loginTaskId);
            url = ApiUtils.baseUrl + "signservice/api/v2/appScanLogin/check";
        } else {
            request.put("signText", signText);
            url = ApiUtils.baseUrl + "signservice/api/v1/calogin/signAuth";
        }

        // TextUtils.isEmpty treats null and "" alike, so either one skips this override.
        if(!TextUtils.isEmpty(originRelBizNo)){
            request.put("originRelBizNo", originRelBizNo);
            request.put("relBizNo", CloudBizInfo.getInstance(context).getRelBizNo());
            url = ApiUtils.baseUrl + "signservice/api/v2/authorizeScanLogin/check";
        }
        HttpHelper.getDefault().postJsonWithRetry(context, true, url, "", request, cb);
    }

    /**
     * mainProcId is sent as a JSON number here, while queryProcessList sends its mainProcId as a
     * string.
     */
    public static void querySponsorDetail(Context context, long mainProcId, RequestCallBack cb){
        String url = ApiUtils.baseUrl + "wfsService/api/v2/sponsor/base/detail";
        try {
            JSONObject request = new JSONObject();
            request.put("mainProcId", mainProcId);
            request.put("relBizNo", CloudBizInfo.getInstance(context).getRelBizNo());
            HttpHelper.getDefault().postJsonWithRetry(context, true, url, "", request, cb);
        } catch (JSONException e){
            CaErrorCode code = CaErrorCode.JSON_ERROR;
            cb.onError(code.getErrorCode(), null, new JSONException(code.getMsg()));
            cb.onAfter();
        }
    }

    /**
     * type 1 selects the sponsor list and type 2 the participant list. Any other value, 0
     * included, keeps the pending-handle list.
     */
    public static void queryProcessList(Context context, int type, String title, String startTime, String endTime, String mainProcId, int pageNumber, int pageSize, RequestCallBack cb){
        String url = ApiUtils.baseUrl + "wfsService/api/v2/participant/base/pendingHandleList";
        if(type == 1){
            url = ApiUtils.baseUrl + "wfsService/api/v2/sponsor/base/list";
        } else if(type == 2){
            url = ApiUtils.baseUrl + "wfsService/api/v2/participant/base/list";
        }
        try {
            JSONObject request = new JSONObject();
            request.put("title", title);
            request.put("startTime", startTime);
            request.put("mainProcId", mainProcId);
            // The endTime argument is posted under the key "order"; the body has no endTime key.
            request.put("order", endTime);
            request.put("pageNum", pageNumber);
            request.put("numPerPage", pageSize);
            request.put("relBizNo", CloudBizInfo.getInstance(context).getRelBizNo());
            HttpHelper.getDefault().postJsonWithRetry(context, true, url, "", request, cb);
        } catch (JSONException e){
            CaErrorCode code = CaErrorCode.JSON_ERROR;
            cb.onError(code.getErrorCode(), null, new JSONException(code.getMsg()));
            cb.onAfter();
        }
    }

    /**
     * The PIN goes under pinEncBase64 rather than the pinEnc key used by the deposit routes, and
     * procFileUuid is sent as subProcUuid.
     */
    public static void executeOnceSign(Context context, String pin, String procFileUuid, RequestCallBack cb){
        try {
            String url = ApiUtils.baseUrl + "wfsService/api/v2/participantOrderSign/base/executeOnceSign";
            JSONObject request = new JSONObject();
            request.put("pinEncBase64", pin);
            request.put("subProcUuid", procFileUuid);
            request.put("executeStatus", "signed");
            request.put("relBizNo", CloudBizInfo.getInstance(context).getRelBizNo());
            HttpHelper.getDefault().postJsonWithRetry(context, true, url, "", request, cb);
        } catch (JSONException e){
            CaErrorCode code = CaErrorCode.JSON_ERROR;
            cb.onError(code.getErrorCode(), null, new JSONException(code.getMsg()));
            cb.onAfter();
        }
    }

    /**
     * Both PIN values are passed through unchanged; nothing is encoded in this method.
     */
    public static void updatePin(Context context, String bizNum, String oldPin, String newPin, RequestCallBack cb) throws JSONException {
        String url = ApiUtils.baseUrl + "signservice/api/v1/deposit/pin/update";
        JSONObject request = new JSONObject();
        request.put("relBizNo", bizNum);
        request.put("newPinEnc", newPin);
        request.put("oldPinEnc", oldPin);
        HttpHelper.getDefault().postJson(context, url, "", request, cb);
    }

    /**
     * The pin argument carries the SMS code and is posted as veriCode.
     */
    public static void verifySmsCode(Context context, String bizNum, String pin, String uuid, RequestCallBack cb) throws JSONException {
        String url = ApiUtils.baseUrl + "zyqService/api/v1/sysSms/veriSmsNew";
        JSONObject request = new JSONObject();
        request.put("uuid", uuid);
        request.put("veriCode", pin);
        request.put("relBizNo", bizNum);
        HttpHelper.getDefault().postJson(context, url, "", request, cb);
    }

    /**
     * The H5 login type uses the overdueQuery route and every other login type uses
     * overdueQueryNew. The int pin is posted as certType.
     */
    public static void queryCertOverdue(Context context, String bizNum, int pin, RequestCallBack cb) throws JSONException {
        String url = ApiUtils.baseUrl + "signservice/api/v1/deposit/cert/overdueQueryNew";
        if(H5DataStore.isLoginTypeH5()){
            url = ApiUtils.baseUrl + "signservice/api/v1/deposit/cert/overdueQuery";
        }
        JSONObject request = new JSONObject();
        request.put("relBizNo", bizNum);
        request.put("certType", pin);
        HttpHelper.getDefault().postJson(context, url, "", request, cb);
    }

    public static void verifyPin(Context context, String bizNum, String pin, RequestCallBack cb) throws JSONException {
        String url = ApiUtils.baseUrl + "signservice/api/v1/deposit/pin/verify";
        JSONObject request = new JSONObject();
        request.put("relBizNo", bizNum);
        request.put("pinEnc", pin);
        HttpHelper.getDefault().postJson(context, url, "", request, cb);
    }

    /**
     * The body carries only relBizNo; the file at path goes as the attachment, with the flag true
     * and an empty request id.
     */
    public static void uploadAppearance(Context context, String bizNum, String path, RequestCallBack cb) throws JSONException {
        String url = ApiUtils.baseUrl + "zyqService/api/v1/custSignAppearanceService/addOfUpdate";
        JSONObject request = new JSONObject();
        request.put("relBizNo", bizNum);
        HttpHelper.getDefault().postJsonWithAttachment(context, true, url, "", request, path, cb);
    }

    /**
     * isF is passed through unchanged as asyKeyType.
     */
    public static void issueCert(Context context, String bizNum, String pin, String isF, RequestCallBack cb) throws JSONException {
        String url = ApiUtils.baseUrl + "signservice/api/v1/deposit/cert/issueNew";
        JSONObject request = new JSONObject();
        request.put("relBizNo", bizNum);
        request.put("pinEnc", pin);
        request.put("asyKeyType", isF);
        HttpHelper.getDefault().postJson(context, url, "", request, cb);
    }

    /**
     * The count is for the relBizNo held in CloudBizInfo; no other field is sent.
     */
    public static void countAuthorized(Context context, RequestCallBack cb){
        try {
            String url = ApiUtils.baseUrl + "signservice/api/v1/authorize/authAllCount";
            JSONObject request = new JSONObject();
            request.put("relBizNo", CloudBizInfo.getInstance(context).getRelBizNo());
            HttpHelper.getDefault().postJsonWithRetry(context, true, url, "", request, cb);
        } catch (JSONException e){
            CaErrorCode code = CaErrorCode.JSON_ERROR;
            cb.onError(code.getErrorCode(), null, new JSONException(code.getMsg()));
            cb.onAfter();
        }
    }

    /**
     * Arguments map to keys by position, not by name. number goes to authorizeStartTime, time to
     * authorizeEndTime, startTime to authorizedRelBizNo, endTime to pinEnc and pin to relBizNo, so
     * callers must pass them in that order.
     */
    public static void createAuthorization(Context context, String number, String time, String startTime, String endTime, String pin, RequestCallBack cb) throws JSONException {
        String url = ApiUtils.baseUrl + "signservice/api/v1/authorize/authCreate";
        JSONObject request = new JSONObject();
        request.put("authorizeStartTime", number);
        request.put("authorizeEndTime", time);
        request.put("authorizedRelBizNo", startTime);
        request.put("pinEnc", endTime);
        request.put("relBizNo", pin);
        HttpHelper.getDefault().postJsonWithRetry(context, true, url, "", request, cb);
    }

    /**
     * appId is sent as authorizationUuid.
     */
    public static void queryAuthorizationDetail(Context context, String appId, RequestCallBack cb) throws JSONException {
        String url = ApiUtils.baseUrl + "signservice/api/v1/authorize/authDetail";
        JSONObject request = new JSONObject();
        request.put("authorizationUuid", appId);
        HttpHelper.getDefault().postJsonWithRetry(context, true, url, "", request, cb);
    }

    /**
     * type 0 cancels, 1 pauses and 2 continues the authorization; any other value leaves the URL
     * as the bare base URL. number, time and startTime carry relBizNo, authorizationUuid and
     * pinEnc.
     */
    public static void changeAuthorizationStatus(Context context, String number, String time, String startTime, int type, RequestCallBack cb) throws JSONException {
        String url = ApiUtils.baseUrl;
        if(type == 0){
            url += "signservice/api/v1/authorize/authCancel";
        } else if(type == 1){
            url += "signservice/api/v1/authorize/authPause";
        } else if(type == 2){
            url += "signservice/api/v1/authorize/authContinue";
        }
        JSONObject request = new JSONObject();
        request.put("relBizNo", number);
        request.put("authorizationUuid", time);
        request.put("pinEnc", startTime);
        HttpHelper.getDefault().postJsonWithRetry(context, true, url, "", request, cb);
    }

    /**
     * Later checks override earlier routes. A non-empty appUuid picks calogin/claim, a non-empty
     * identifyPrepareLoginUuid replaces it with appScanLogin/claim, and a non-empty originRelBizNo
     * replaces either with authorizeScanLogin/claim. Fields added earlier stay in the body, so
     * appUuid "a" with originRelBizNo "o" posts appUuid, userId and originRelBizNo to the
     * authorizeScanLogin route.
     */
    public static void claimLogin(Context context, String identifyUuid, String appUuid, String userId, String identifyPrepareLoginUuid, String bindUuid, String bindId, String originRelBizNo, RequestCallBack cb) throws JSONException {
        String url = "";
        JSONObject request = new JSONObject();
        request.put("identifyUuid", identifyUuid);
        if(!StringUtils.isNullOrEmpty(appUuid)){
            request.put("appUuid", appUuid);
            request.put("userId", userId);
            url = ApiUtils.baseUrl + "signservice/api/v1/calogin/claim";
        }

        if(!StringUtils.isNullOrEmpty(identifyPrepareLoginUuid)){
            request.put("identifyPrepareLoginUuid", identifyPrepareLoginUuid);
            request.put("bindUuid", bindUuid);
            request.put("bindId", bindId);
            url = ApiUtils.baseUrl + "signservice/api/v2/appScanLogin/claim";
        }

        if(!TextUtils.isEmpty(originRelBizNo)){
            request.put("originRelBizNo", originRelBizNo);
            url = ApiUtils.baseUrl + "signservice/api/v2/authorizeScanLogin/claim";
        }

        Log.w("TAG", "signAuth222: " + url);
        HttpHelper.getDefault().postJsonWithRetry(context, true, url, "", request, cb);
    }

    /**
     * Removes the sign authorization for the given bizNum, sent as relBizNo.
     */
    public static void removeSignAuth(Context context, String bizNum, RequestCallBack cb) throws JSONException {
        String url = ApiUtils.baseUrl + "signservice/api/v1/sign/signAuth/remove";
        JSONObject request = new JSONObject();
        request.put("relBizNo", bizNum);
        HttpHelper.getDefault().postJson(context, url, "", request, cb);
    }

    /**
     * Counts pending participant items for the relBizNo held in CloudBizInfo.
     */
    public static void countPending(Context context, RequestCallBack cb){
        try {
            String url = ApiUtils.baseUrl + "wfsService/api/v2/participant/base/countPending";
            JSONObject request = new JSONObject();
            request.put("relBizNo", CloudBizInfo.getInstance(context).getRelBizNo());
            HttpHelper.getDefault().postJsonWithRetry(context, true, url, "", request, cb);
        } catch (JSONException e){
            CaErrorCode code = CaErrorCode.JSON_ERROR;
            cb.onError(code.getErrorCode(), null, new JSONException(code.getMsg()));
            cb.onAfter();
        }
    }

    /**
     * procId is sent as signedUuid, alongside the relBizNo from CloudBizInfo.
     */
    public static void downloadSignedFile(Context context, String procId, RequestCallBack cb){
        String url = ApiUtils.baseUrl + "wfsService/api/v2/supportOrderSign/downloadOrderSignedFile";
        try {
            JSONObject request = new JSONObject();
            request.put("signedUuid", procId);
            request.put("relBizNo", CloudBizInfo.getInstance(context).getRelBizNo());
            HttpHelper.getDefault().postJsonWithRetry(context, true, url, "", request, cb);
        } catch (JSONException e){
            CaErrorCode code = CaErrorCode.JSON_ERROR;
            cb.onError(code.getErrorCode(), null, new JSONException(code.getMsg()));
            cb.onAfter();
        }
    }

    /**
     * Same route and body as rejectSign apart from the executeStatus "signed"; unlike
     * executeOnceSign it carries no PIN.
     */
    public static void executeSign(Context context, String subUUID, RequestCallBack cb){
        try{
            String url = ApiUtils.baseUrl + "wfsService/api/v2/participantOrderSign/base/executeSign";
            JSONObject request = new JSONObject();
            request.put("subProcUuid", subUUID);
            request.put("executeStatus", "signed");
            request.put("relBizNo", CloudBizInfo.getInstance(context).getRelBizNo());
            HttpHelper.getDefault().postJsonWithRetry(context, true, url, "", request, cb);
        } catch (JSONException e){
            CaErrorCode code = CaErrorCode.JSON_ERROR;
            cb.onError(code.getErrorCode(), null, new JSONException(code.getMsg()));
            cb.onAfter();
        }
    }

    /**
     * Reads relBizNo through a local CloudBizInfo reference; the body is the same as countPending
     * but goes to the appearance-setting route.
     */
    public static void queryAppearanceSetting(Context context, RequestCallBack cb){
        try{
            String url = ApiUtils.baseUrl + "zyqService/api/v2/custSignAppearanceService/extSetting";
            CloudBizInfo info = CloudBizInfo.getInstance(context);
            JSONObject request = new JSONObject();
            request.put("relBizNo", info.getRelBizNo());
            HttpHelper.getDefault().postJsonWithRetry(context, true, url, "", request, cb);
        } catch (JSONException e){
            CaErrorCode code = CaErrorCode.JSON_ERROR;
            cb.onError(code.getErrorCode(), null, new JSONException(code.getMsg()));
            cb.onAfter();
        }
    }

    /**
     * Unlike queryAppearanceSetting, relBizNo comes from the caller and is posted through plain
     * postJson.
     */
    public static void queryMyAppearance(Context context, String relBizNo, RequestCallBack cb) throws JSONException {
        String url = ApiUtils.baseUrl + "zyqService/api/v1/custSignAppearanceService/getMyAppearanceOne";
        JSONObject request = new JSONObject();
        request.put("relBizNo", relBizNo);
        HttpHelper.getDefault().postJson(context, url, "", request, cb);
    }

    public static void queryAuthEabTimeAndCount(Context context, String bizNum, RequestCallBack cb) throws JSONException {
        String url = ApiUtils.baseUrl + "signservice/api/v1/auth/getAuthEabTimeAndCountNew";
        JSONObject request = new JSONObject();
        request.put("relBizNo", bizNum);
        HttpHelper.getDefault().postJsonWithRetry(context, true, url, "", request, cb);
    }

    /**
     * time is sent as the page number and startTime as the page size.
     */
    public static void queryAuthorized(Context context, String number, int time, int startTime, RequestCallBack cb) throws JSONException {
        String url = ApiUtils.baseUrl + "signservice/api/v1/authorize/authorizedQuery";
        JSONObject request = new JSONObject();
        request.put("relBizNo", number);
        request.put("pageNum", time);
        request.put("numPerPage", startTime);
        HttpHelper.getDefault().postJsonWithRetry(context, true, url, "", request, cb);
    }

    public static void queryCertInfo(Context context, String bizNum, RequestCallBack cb) throws JSONException {
        String url = ApiUtils.baseUrl + "signservice/api/v1/deposit/cert/info";
        JSONObject request = new JSONObject();
        request.put("relBizNo", bizNum);
        HttpHelper.getDefault().postJson(context, url, "", request, cb);
    }

    /**
     * Paging works as in queryAuthorized: time is pageNum and startTime is numPerPage.
     */
    public static void queryOriginAuthorization(Context context, String bizNum, int time, int startTime, RequestCallBack cb) throws JSONException {
        String url = ApiUtils.baseUrl + "signservice/api/v1/authorize/originQueryNew";
        JSONObject request = new JSONObject();
        request.put("relBizNo", bizNum);
        request.put("pageNum", time);
        request.put("numPerPage", startTime);
        HttpHelper.getDefault().postJsonWithRetry(context, true, url, "", request, cb);
    }

    /**
     * time is sent as title, startTime as pageNum and endTime as numPerPage.
     */
    public static void querySignLog(Context context, String number, String time, int startTime, int endTime, RequestCallBack cb) throws JSONException {
        String url = ApiUtils.baseUrl + "signservice/api/v2/sign/signLogPager";
        JSONObject request = new JSONObject();
        request.put("relBizNo", number);
        request.put("title", time);
        request.put("pageNum", startTime);
        request.put("numPerPage", endTime);
        HttpHelper.getDefault().postJsonWithRetry(context, true, url, "", request, cb);
    }

    /**
     * Only LoginType.Phone chooses the phone route. Any other value, null included, sends name as
     * bizNum to the bizNum route.
     */
    public static void prepareBind(Context context, String name, LoginType loginType, RequestCallBack cb) throws JSONException {
        String tmp = ApiUtils.baseUrl;
        JSONObject json = new JSONObject();
        if(loginType == LoginType.Phone){
            tmp += "zyqService/api/v2/custBind/prepareWithPhoneNo";
            json.put("phoneNo", name);
        } else {
            tmp += "zyqService/api/v2/custBind/prepareWithBizNum";
            json.put("bizNum", name);
        }
        HttpHelper.getDefault().postJson(context, tmp, "", json, cb);
    }

    /**
     * Posts an empty JSON object with no relBizNo.
     */
    public static void queryLoginBy(Context context, RequestCallBack cb) throws JSONException {
        String url = ApiUtils.baseUrl + "zyqService/api/v2/custBind/getLoginBy";
        JSONObject request = new JSONObject();
        HttpHelper.getDefault().postJsonWithRetry(context, true, url, "", request, cb);
    }

    /**
     * Like queryLoginBy, it posts an empty JSON object.
     */
    public static void queryPinSettings(Context context, RequestCallBack cb) throws JSONException {
        String url = ApiUtils.baseUrl + "signservice/api/v1/pin/getPinSettings";
        JSONObject request = new JSONObject();
        HttpHelper.getDefault().postJsonWithRetry(context, true, url, "", request, cb);
    }

    /**
     * link is posted as smsType.
     */
    public static void sendSms(Context context, String bizNum, String link, RequestCallBack cb) throws JSONException {
        String url = ApiUtils.baseUrl + "zyqService/api/v1/sysSms/sendSmsNew";
        JSONObject request = new JSONObject();
        request.put("relBizNo", bizNum);
        request.put("smsType", link);
        HttpHelper.getDefault().postJson(context, url, "", request, cb);
    }

    /**
     * Follows the same signing flow as queryHospConfigAll, but the Base64 content carries the
     * uuid. bizNum2 is the generated request id, separate from the bizNum argument, which becomes
     * the uuid.
     */
    public static void queryHospConfigByUuid(Context context, String bizNum, RequestCallBack cb) throws JSONException {
        String url = SdkManager.httpDebug ? SdkConfig.DEBUG_BASE_URL + "api/v1/hospConfig/getHospConfigByUuid" : SdkConfig.API_BASE_URL + "api/v1/hospConfig/getHospConfigByUuid";
        JSONObject request = new JSONObject();
        request.put("uuid", bizNum);
        String content = Base64.encodeToString(request.toString().getBytes(), Base64.NO_WRAP);
        long timestamp = System.currentTimeMillis();
        String uniqueId = DeviceInfoUtils.getDeviceId2(context);
        String bizNum2 = timestamp + uniqueId;
        JSONObject params = ApiUtils.buildSignedParams(bizNum2, content);
        HttpHelper.getDefault().doPostString(context, url, params.toString(), false, cb);
    }

    /**
     * number is sent as relBizNo.
     */
    public static void isAuthorized(Context context, String number, RequestCallBack cb) throws JSONException {
        String url = ApiUtils.baseUrl + "signservice/api/v1/authorize/isAuthorized";
        JSONObject request = new JSONObject();
        request.put("relBizNo", number);
        HttpHelper.getDefault().postJsonWithRetry(context, true, url, "", request, cb);
    }

    public static void isPinAuth(Context context, RequestCallBack cb){
        try{
            String url = ApiUtils.baseUrl + "wfsService/api/v2/participantOrderSign/base/isPinAuth";
            JSONObject request = new JSONObject();
            request.put("relBizNo", CloudBizInfo.getInstance(context).getRelBizNo());
            HttpHelper.getDefault().postJsonWithRetry(context, true, url, "", request, cb);
        } catch (JSONException e){
            CaErrorCode code = CaErrorCode.JSON_ERROR;
            cb.onError(code.getErrorCode(), null, new JSONException(code.getMsg()));
            cb.onAfter();
        }
    }

    /**
     * The name, phone and number filters go in as name, phoneNo and bizNum, with page and size as
     * pageNum and numPerPage.
     */
    public static void queryBindPage(Context context, String name, String phone, String number, int page, int size, RequestCallBack cb) throws JSONException {
        String url = ApiUtils.baseUrl + "zyqService/api/v2/custBind/queryPage";
        JSONObject request = new JSONObject();
        request.put("name", name);
        request.put("phoneNo", phone);
        request.put("bizNum", number);
        request.put("pageNum", page);
        request.put("numPerPage", size);
        HttpHelper.getDefault().postJsonWithRetry(context, true, url, "", request, cb);
    }
}
