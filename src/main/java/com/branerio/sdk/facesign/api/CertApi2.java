package com.branerio.sdk.facesign.api;

import android.content.Context;

import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.utils.ApiUtils;
import com.branerio.sdk.facesign.utils.HttpHelper;
import com.branerio.sdk.facesign.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 证书相关接口
 */
public class CertApi2 {

    //---------------------user methods---------------------

    public static String prepareWithBizNoPath = "cert/prepareWithBizNo";

    // 服务端准备证书

    /**
     * @param phoneNo 当前手机号，为空时不传
     */
    public static void prepareWithBizNo(final Context context, String bizNo, String phoneNo, RequestCallBack callBack) throws JSONException {
        String url = ApiUtils.baseUrl + prepareWithBizNoPath;
        JSONObject jsonBody = new JSONObject();

        // bizNo is always sent, and if it is null org.json leaves the key out.
        jsonBody.put("bizNo", bizNo);
        // A null or empty phone number leaves the key out completely, as the parameter note says,
        // and is not sent as "".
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
        // The voucherId is given by the caller here and not read from SdkManager, so a phone
        // number can be bound to a voucher before it is stored globally.
        jsonBody.put("voucherId", voucherId);
        jsonBody.put("phoneNo", phoneNo);
        HttpHelper.getDefault().postJson(context, url, "", jsonBody, callBack);
    }
}
