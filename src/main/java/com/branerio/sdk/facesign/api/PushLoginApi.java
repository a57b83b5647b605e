/*
 * Wraps the push-login endpoints: fetching authorization info, registering, cancelling and
 * querying a push id binding, and confirming a login. Every method builds a JSON body from its
 * arguments, joins a path held in a local variable to ApiUtils.baseUrl and sends it through
 * postJsonWithRetry. The reply is delivered to the RequestCallBack. The nested PushLoginService
 * interface mirrors these calls with ResultCallback<ResponseContent> callbacks.
 */
package com.branerio.sdk.facesign.api;

import android.content.Context;

import com.branerio.sdk.facesign.ResultCallback;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.utils.ApiUtils;
import com.branerio.sdk.facesign.utils.HttpHelper;
import com.branerio.sdk.facesign.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送登录相关接口
 */
public class PushLoginApi {

    /**
     * 获取服务端授权信息
     *
     * @throws JSONException
     */
    public static void getAuthInfo(Context context, String relBizNo, String jpushUuid, RequestCallBack callBack) throws JSONException {
        // The path is a local constant rather than a field, so unlike the public path fields in
        // FileSignApi and ErrorLogApi it cannot be changed from outside.
        String getAuthInfoPath = "signservice/api/v1/pclogin/authInfo";
        final String url = ApiUtils.baseUrl + getAuthInfoPath;

        JSONObject jsonBody = new JSONObject();
        jsonBody.put("relBizNo", relBizNo);
        jsonBody.put("jpushUuid", jpushUuid);
        HttpHelper.getDefault().postJsonWithRetry(context, true, url, "", jsonBody, callBack);
    }

    /**
     * 注册推送Id
     *
     * @throws JSONException
     */
    public static void registerJpush(Context context, String relBizNo, String jpushUuid, RequestCallBack callBack) throws JSONException {
        String registerJpushPath = "signservice/api/v1/jpush/register";
        final String url = ApiUtils.baseUrl + registerJpushPath;

        JSONObject jsonBody = new JSONObject();
        jsonBody.put("jpushUuid", jpushUuid);
        // A fixed app key string is sent with every registration; only the push id and relBizNo
        // come from the caller.
        jsonBody.put("jpushAppKey", "YOUR_JPUSH_APP_KEY");
        jsonBody.put("relBizNo", relBizNo);
        HttpHelper.getDefault().postJsonWithRetry(context, true, url, "", jsonBody, callBack);
    }

    /**
     * 取消推送
     *
     * @param relBizNo 业务号
     * @param jpushUuid 极光Id
     * */
    public static void cancelJpush(Context context, String relBizNo, String jpushUuid, RequestCallBack callBack) throws JSONException {
        String cancelJpushPath = "signservice/api/v1/jpush/cancel";
        final String url = ApiUtils.baseUrl + cancelJpushPath;
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("relBizNo", relBizNo);
        jsonBody.put("jpushUuid", jpushUuid);

        HttpHelper.getDefault().postJsonWithRetry(context, true, url, "", jsonBody, callBack);
    }


    /**
     * 登录校验：appUuid 不为空时走 PC 登录校验，否则走 App 推送登录校验
     *
     * @param pinEnc      校验码
     * @param identifyUuid 令牌Id
     * @param resStatus    签名结果
     * @param loginSignText 签名原文
     * @throws JSONException
     */
    public static void checkLogin(Context context, String relBizNo, String pinEnc, String identifyUuid, String taskUuid, String appUuid, int resStatus, String bindId, String loginSignText, RequestCallBack callBack) throws JSONException {
        String checkLoginPath = "signservice/api/v1/pclogin/check";

        String checkPushLoginPath = "signservice/api/v2/appPushLogin/check";

        JSONObject jsonBody = new JSONObject();
        // pinEnc, identifyUuid and resStatus are sent on both paths.
        jsonBody.put("pinEnc", pinEnc);
        jsonBody.put("identifyUuid", identifyUuid);
        jsonBody.put("resStatus", resStatus);
        // urlStr starts empty and is always reassigned in one of the two branches below.
        String urlStr = "";
        // Example: appUuid "" (empty per StringUtils.isEmpty) sends bindId and loginSignText to
        // the v2 path and ignores relBizNo and taskUuid. A non-empty appUuid sends appUuid,
        // relBizNo and taskUuid to the v1 path and drops bindId and loginSignText.
        if (!StringUtils.isEmpty(appUuid)) {

            jsonBody.put("appUuid", appUuid);
            jsonBody.put("relBizNo", relBizNo);
            jsonBody.put("taskUuid", taskUuid);
            urlStr = ApiUtils.baseUrl + checkLoginPath;
        } else {
            jsonBody.put("bindId", bindId);
            jsonBody.put("loginSignText", loginSignText);
            urlStr = ApiUtils.baseUrl + checkPushLoginPath;
        }
        HttpHelper.getDefault().postJsonWithRetry(context, true, urlStr, "", jsonBody, callBack);
    }

    /**
     * 查询推送Id的绑定
     *
     * @param relBizNo 业务号
     * @param jpushUuid 极光Id
     */
    public static void queryJpushBinding(Context context, String relBizNo, String jpushUuid, RequestCallBack callBack) throws JSONException {
        String queryJpushPath = "signservice/api/v1/jpush/query";
        final String url = ApiUtils.baseUrl + queryJpushPath;
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("relBizNo", relBizNo);
        // Same two fields as getAuthInfo and cancelJpush, so only the endpoint decides whether the
        // binding is queried, cancelled or used for auth info.
        jsonBody.put("jpushUuid", jpushUuid);
        HttpHelper.getDefault().postJsonWithRetry(context, true, url, "", jsonBody, callBack);
    }

    /**
     * Each method here matches a static method above: confirmLogin takes the same arguments as
     * checkLogin, checkJpush those of queryJpushBinding.
     */
    public interface PushLoginService {
        /**
         * These methods declare no JSONException, so an implementation that delegates to the
         * static methods above must catch that checked exception itself.
         */
        void getAuthInfo(Context context, String relBizNo, String jpushUuid, final ResultCallback< ResponseContent > callback);

        void registerJpush(Context context, String relBizNo, String jpushUuid, final ResultCallback< ResponseContent > callback);

        void cancelJpush(Context context, String relBizNo, String jpushUuid, final ResultCallback< ResponseContent > callback);

        /**
         * status here takes the place of checkLogin's resStatus.
         */
        void confirmLogin(Context context, String relBizNo, String pinEnc, String identifyUuid, String taskUuid, String appUuid, int status, String bindId, String loginSignText, final ResultCallback< ResponseContent > callback);

        void checkJpush(Context context, String relBizNo, String jpushUuid, final ResultCallback< ResponseContent > callback);
    }
}
