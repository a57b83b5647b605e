/*
 * Queries channel types and channel details from the cloud-sign service at SdkConfig.SERVICE_URL,
 * using fastjson's JSONObject. Both methods build a JSON object, Base64-encode its serialized
 * form, and then add that encoding to the same object under "data". The posted body therefore
 * carries each field twice, once as plain JSON and once inside data. It is sent as a string
 * through doPostString.
 */
package com.branerio.sdk.facesign.api;

import android.content.Context;
import android.util.Base64;

import com.branerio.sdk.facesign.SdkConfig;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.utils.HttpHelper;

import com.alibaba.fastjson.JSONObject;

public class ChannelApi {

    /**
     * Both paths start with "/", so they are joined to SERVICE_URL without adding a separator.
     */
    private static final String channelTypePath = "/cloudsign-service/api/v1/channel/channelType";

    private static final String channelQueryPath = "/cloudsign-service/api/v1/channel/query";

    /**
     * 查询渠道详情
     * */
    public static void queryChannels(Context context,
                                     String channelName,
                                     String channelType,
                                     int pageNum,
                                     int numPerPage,
                                     RequestCallBack httpRequestInterface){
        String url = SdkConfig.SERVICE_URL + channelQueryPath;
        JSONObject params = new JSONObject();
        params.put("channelName", channelName);
        params.put("channelType", channelType);
        params.put("pageNum", pageNum);
        params.put("numPerPage", numPerPage);
        params.put("appCode", SdkConfig.APP_COMMON_SERVICE);

        // Serialize before "data" is added, so the encoding covers only the request fields and
        // never contains itself.
        byte[] inputData = params.toJSONString().getBytes();
        String base64Data = Base64.encodeToString(inputData, Base64.NO_WRAP);
        // After this step, the body for {"appCode":X} becomes {"appCode":X,"data":"<Base64 of the
        // first form>"}.
        params.put("data", base64Data);
        HttpHelper.getDefault().doPostString(context, url, params.toJSONString(), false, httpRequestInterface);
    }

    /**
     * 获取渠道类型列表
     * */
    public static void getChannelTypes(Context context, RequestCallBack httpRequestInterface){
        String url = SdkConfig.SERVICE_URL + channelTypePath;
        JSONObject params = new JSONObject();
        params.put("appCode", SdkConfig.APP_COMMON_SERVICE);
        // The same encode-then-append order as in queryChannels, here applied to a body holding
        // only appCode.
        byte[] inputData = params.toJSONString().getBytes();
        String base64Data = Base64.encodeToString(inputData, Base64.NO_WRAP);
        params.put("data", base64Data);
        HttpHelper.getDefault().doPostString(context, url, params.toJSONString(), false, httpRequestInterface);
    }
}
