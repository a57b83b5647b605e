/*
 * Sends an identity-document image to the server's ocr4ID endpoint for text recognition. Both
 * public methods build the same JSON body (relBizNo, a type flag and an optional identyId) and
 * pass it with the Base64 image to requestOcr. requestOcr posts it through the shared HttpHelper,
 * and the result reaches the caller only through its RequestCallBack.
 */
package com.branerio.sdk.facesign.certification;

import android.content.Context;

import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.utils.ApiUtils;
import com.branerio.sdk.facesign.utils.HttpHelper;
import com.branerio.sdk.facesign.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IdOcrApi {

    private static final String OCR_PATH = "zyqService/api/v1/identification/ocr4ID";
    private Context context;

    public IdOcrApi(Context context) {
        this.context = context;
    }

    private void requestOcr(JSONObject jsonObject, String imageBase64Str, boolean needRetry, RequestCallBack requestCallBack) throws JSONException {
        // The path is appended to ApiUtils.baseUrl at call time, so a changed base URL takes
        // effect on the next request.
        String url = ApiUtils.baseUrl + OCR_PATH;
        HttpHelper.getDefault().postJsonWithAttachment(context, false, url, "",
                jsonObject, imageBase64Str, requestCallBack);
    }

    public void requestOcrOnce(String identyId, String relBizNo, String imageBase64Str, RequestCallBack requestCallBack) throws JSONException{
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("relBizNo", relBizNo);
        // The type value (1 here, 0 in requestOcrWithRetry) is the only difference between the
        // bodies the two public methods send.
        jsonObject.put("type", 1);
        // When StringUtils.isEmpty reports identyId as empty, the key is left out of the body
        // instead of being sent blank.
        if (!StringUtils.isEmpty(identyId)) {
            jsonObject.put("identyId", identyId);
        }
        requestOcr(jsonObject, imageBase64Str, false, requestCallBack);
    }

    public void requestOcrWithRetry(String identyId, String relBizNo, String imageBase64Str, RequestCallBack requestCallBack)
            throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("relBizNo", relBizNo);
        jsonObject.put("type", 0);
        if (!StringUtils.isEmpty(identyId)) {
            jsonObject.put("identyId", identyId);
        }
        requestOcr(jsonObject, imageBase64Str, true, requestCallBack);
    }
}
