/*
 * Reports an error to the backend as a JSON POST with typeCode, msg and, when set, the SDK's
 * voucherId. No callback is passed, so the reply is ignored. Any exception while building or
 * sending is caught and printed, so the call never throws to its caller.
 */
package com.branerio.sdk.facesign.api;

import android.content.Context;

import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.utils.ApiUtils;
import com.branerio.sdk.facesign.utils.HttpHelper;
import com.branerio.sdk.facesign.utils.StringUtils;

import org.json.JSONObject;

/**
 * 上传错误日志 接口
 */
public class ErrorLogApi {
    public static String pushErrorPath = "sysErrorLog/pushErroLog";

    /**
     * 推送错误日志
     *
     * @param typeCode    类型
     * @param msg         日志内容
     */
    public static void pushErrorLog(Context context, String typeCode, String msg) {
        try {
            String url = ApiUtils.baseUrl + pushErrorPath;
            JSONObject jsonBody = new JSONObject();
            // An empty or null voucherId leaves the key out of the body entirely.
            if (!StringUtils.isEmpty(SdkManager.voucherId)) {
                jsonBody.put("voucherId", SdkManager.voucherId);
            }
            jsonBody.put("typeCode", typeCode);
            jsonBody.put("msg", msg);

            HttpHelper.getDefault().postJson(context, url, "", jsonBody, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
