/*
 * Builds JSON request bodies for certificate and authorization-protocol endpoints and posts them
 * through the shared HttpHelper, which passes each response to the caller's RequestCallBack. Every
 * URL is ApiUtils.baseUrl followed by a relative path held in a public static field. Most methods
 * send plain JSON through postJson with an empty third argument. issueCertPartner instead
 * Base64-encodes its body, wraps it with ApiUtils.buildSignedParams and posts the result as a
 * string. Several methods read voucherId from SdkManager, so the request carries whatever value
 * SdkManager holds at call time.
 */
package com.branerio.sdk.facesign.api;

import android.content.Context;
import android.util.Base64;

import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.utils.ApiUtils;
import com.branerio.sdk.facesign.utils.DeviceInfoUtils;
import com.branerio.sdk.facesign.utils.HttpHelper;
import com.branerio.sdk.facesign.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CertApi {

    /**
     * These paths are public and not final, so any code can reassign them and change where later
     * calls are sent.
     */
    public static String protocolSignPath = "protocol/protocolSign";     // 授权协议签约
    public static String getProtocolPath = "protocol/getProtocol";     // 协议查询
    public static String getSignHashPath = "protocol/getSignHash";  // 生成签名HASH
    public static String issueCertPath = "cert/issueCert";  // 获取证书
    public static String getCertInfoPath = "cert/getCertInfo"; // 查询证书信息
    public static String issueCertPartnerPath = "cert/issueCertPartner"; // 第三方获取证书
    public static String issueCertSmsCodePath = "cert/issueCertSMSCode"; // 第三方获取证书带通知验证码
    public static String validatorSmsCodePartnerPath = "cert/validatorSMSCodePartner";

    /**
     * 第三方获取证书
     */
    public static void issueCertPartner(Context context, String publicKey, RequestCallBack httpRequestInterface) throws JSONException {
        // 执行请求
        String url = ApiUtils.baseUrl + issueCertPartnerPath;
        JSONObject params = new JSONObject(); //请求参数

        // Both IDs are read from the SdkManager instance at the moment of the call, not passed in
        // by the caller.
        params.put("voucherId", SdkManager.getInstance().voucherId);
        params.put("smsCodeValidUuid", SdkManager.getInstance().smsCodeValidUuid);
        params.put("publicKey", publicKey);

        if (params.toString().length() == 0) {
            return;
        }

        // NO_WRAP keeps the encoded string on one line, so it can sit inside a JSON string value
        // without line breaks.
        String data = Base64.encodeToString(params.toString().getBytes(), Base64.NO_WRAP);
        // The device ID is appended directly to the millisecond count with no separator, so 1000
        // and "abc" give "1000abc".
        String timestamp = System.currentTimeMillis() + DeviceInfoUtils.getDeviceId2(context);
        // params is replaced by the signed wrapper, so the original fields reach the server only
        // inside the encoded data.
        params = ApiUtils.buildSignedParams(timestamp, data);
        HttpHelper.getDefault().doPostString(context, url, params.toString(), false, httpRequestInterface);
    }


    /**
     * 第三方查询证书信息
     */
    public static void getCertInfo(Context context, int checkPinProtocol, RequestCallBack httpRequestInterface) throws JSONException {
        // 执行请求
        String url = ApiUtils.baseUrl + getCertInfoPath;
        JSONObject params = new JSONObject(); //请求参数

        // checkPinProtocol is sent as a JSON number, not a string.
        params.put("voucherId", SdkManager.voucherId);
        params.put("checkPinProtocol", checkPinProtocol);

        HttpHelper.getDefault().postJson(context, url, "", params, httpRequestInterface);
    }

    /**
     * 协议查询
     */
    public static void getProtocol(Context context, RequestCallBack httpRequestInterface) throws JSONException {
        // 执行请求
        String url = ApiUtils.baseUrl + getProtocolPath;
        JSONObject params = new JSONObject(); //请求参数

        // The protocol type is fixed, so this method always queries the same kind of protocol.
        params.put("protocolType", "free_PIN_code_signing");

        HttpHelper.getDefault().postJson(context, url, "", params, httpRequestInterface);
    }

    /**
     * 生成签名HASH
     */
    public static void getSignHash(Context context, long protocolId, RequestCallBack httpRequestInterface) throws JSONException {
        // 执行请求
        String url = ApiUtils.baseUrl + getSignHashPath;
        JSONObject params = new JSONObject(); //请求参数

        // protocolId is a long, so IDs larger than the int range are kept intact in the JSON.
        params.put("protocolId", protocolId);
        params.put("voucherId", SdkManager.voucherId);

        HttpHelper.getDefault().postJson(context, url, "", params, httpRequestInterface);
    }

    /**
     * 授权协议签约
     */
    public static void protocolSign(Context context, int result, String signature, String uuid, RequestCallBack httpRequestInterface) throws JSONException {
        // 执行请求
        String url = ApiUtils.baseUrl + protocolSignPath;
        JSONObject params = new JSONObject(); //请求参数

        params.put("voucherId", SdkManager.voucherId);
        // result is an int supplied by the caller and is sent next to the signature and uuid as a
        // JSON number.
        params.put("result", result);
        params.put("signature", signature);
        params.put("uuid", uuid);

        HttpHelper.getDefault().postJson(context, url, "", params, httpRequestInterface);
    }


    //---------------------user methods---------------------

    public static String prepareWithBizNoPath = "cert/prepareWithBizNo";

    // 服务端准备证书

    /**
     * @param phoneNo 当前手机号，为空时不传
     */
    public static void prepareWithBizNo(final Context context, String bizNo, String phoneNo, RequestCallBack callBack) throws JSONException {
        String url = ApiUtils.baseUrl + prepareWithBizNoPath;
        JSONObject jsonBody = new JSONObject();

        jsonBody.put("bizNo", bizNo);
        // When phoneNo is empty, the key is left out of the body completely rather than sent
        // blank.
        if (!StringUtils.isEmpty(phoneNo)) {
            jsonBody.put("phoneNo", phoneNo);
        }
        HttpHelper.getDefault().postJson(context, url, "", jsonBody, callBack);
    }

    // ~ appendPhoneNo [绑定手机] ================================================

    public static String appendPhoneNoPath = "cert/appendPhoneNo";

    /**
     * voucherId", 凭证Id
     * phoneNo"    手机号
     **/
    public static void appendPhoneNo(final Context context, String voucherId, String phoneNo, RequestCallBack callBack) throws JSONException {
        String url = ApiUtils.baseUrl + appendPhoneNoPath;
        JSONObject jsonBody = new JSONObject();
        // Unlike the other methods, voucherId here comes from the caller and not from SdkManager.
        jsonBody.put("voucherId", voucherId);
        jsonBody.put("phoneNo", phoneNo);
        HttpHelper.getDefault().postJson(context, url, "", jsonBody, callBack);
    }
}
