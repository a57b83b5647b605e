/*
 * Sends an identity comparison request: the business number, name and ID number go into a JSON
 * body, which is posted to the comparison path under ApiUtils.baseUrl, and RequestCallBack
 * receives the outcome.
 */
package com.branerio.sdk.facesign.certification;

import android.content.Context;

import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.utils.ApiUtils;
import com.branerio.sdk.facesign.utils.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向服务器提交身份比对请求
 *
 */

public class ComparisonIdRequest {
    private static final String COMPARISON_ID_PATH = "zyqService/api/v1/identification/comparisonId";

    public void requestComparison(Context context, String relBizNo, String name, String certNo, String imageBase64, RequestCallBack callBack) throws JSONException {
        String url = ApiUtils.baseUrl + COMPARISON_ID_PATH;
        JSONObject reqJson = new JSONObject();
        reqJson.put("relBizNo", relBizNo);
        reqJson.put("name", name);
        reqJson.put("certId", certNo);

        // The Base64 image is not placed in reqJson; it is passed as the separate attachment
        // argument.
        HttpHelper.getDefault().postJsonWithAttachment(context, true, url, "", reqJson, imageBase64, callBack);
    }
}
