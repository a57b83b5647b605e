/*
 * Builds the two identity requests, an ID-card comparison carrying name and certId and an OCR
 * request carrying a type code, and sends each through HttpHelper's attachment upload with the
 * file at path. Both use the same request id: current milliseconds followed by the device id.
 */
package com.branerio.sdk.facesign.api;

import android.content.Context;

import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.utils.ApiUtils;
import com.branerio.sdk.facesign.utils.DeviceInfoUtils;
import com.branerio.sdk.facesign.utils.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentifyRequests {

    /**
     * Both paths are appended to ApiUtils.baseUrl at call time, and as public non-final statics
     * they can be reassigned, which changes every later call.
     */
    public static String ocrPath = "identify/ocr4ID";
    public static String comparisonPath = "identify/comparisonID";

    public static void compareIdentity(Context context, String name, String idCard, String path, RequestCallBack cb) throws JSONException {
        String url = ApiUtils.baseUrl + comparisonPath;

        JSONObject json = new JSONObject();
        json.put("name", name);
        json.put("certId", idCard);

        HttpHelper.getDefault().postJsonWithAttachment(context, false, url, System.currentTimeMillis() + DeviceInfoUtils.getDeviceId2(context), json, path, cb);
    }

    public static void ocrIdentity(Context context, int type, String path, RequestCallBack cb) throws JSONException {
        String url = ApiUtils.baseUrl + ocrPath;
        JSONObject json = new JSONObject();
        json.put("type", type);
        HttpHelper.getDefault().postJsonWithAttachment(context, false, url, System.currentTimeMillis() + DeviceInfoUtils.getDeviceId2(context), json, path, cb);
    }
}
