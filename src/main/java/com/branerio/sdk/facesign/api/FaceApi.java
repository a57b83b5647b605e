/*
 * Wraps the face endpoints: reading stored face info, comparing a captured face, saving or
 * updating a face, and reading or saving a standard photo. Every request body carries the relBizNo
 * held by the CloudBizInfo instance for the given context. Lookups go through postJsonWithRetry.
 * Calls that carry an image pass the Base64 string to postJsonWithAttachment separately from the
 * JSON body. Each method returns at once, and results arrive through the RequestCallBack.
 */
package com.branerio.sdk.facesign.api;

import android.content.Context;

import com.branerio.sdk.facesign.model.CloudBizInfo;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.utils.ApiUtils;
import com.branerio.sdk.facesign.utils.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人脸验证接口
 */
public class FaceApi {

    //---------------------user methods---------------------

    // ~ faceInfo [人脸信息] ================================================

    private final static String faceInfoPath = "zyqService/api/v1/face/info";

    //  获取人脸信息
    public static void getFaceInfo(Context context, RequestCallBack callBack) throws JSONException {
        // ApiUtils.baseUrl is read on every call and this relative path is appended with no
        // separator inserted, so a base ending in '/' gives '<base>zyqService/api/v1/face/info'.
        String url = ApiUtils.baseUrl + faceInfoPath;
        CloudBizInfo bizInfo = CloudBizInfo.getInstance(context);
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("relBizNo", bizInfo.getRelBizNo());

        HttpHelper.getDefault().postJsonWithRetry(context, true, url, "", jsonBody, callBack);
    }


    // ~ compareFace [识别人脸] ================================================

    private final static String faceComparePath = "zyqService/api/v1/face/compare";

    //  识别人脸
    public static void compareFace(Context context, String base64String, RequestCallBack callBack) throws JSONException {
        String path = ApiUtils.baseUrl + faceComparePath;
        CloudBizInfo bizInfo = CloudBizInfo.getInstance(context);
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("relBizNo", bizInfo.getRelBizNo());
        // The Base64 image goes as a separate argument rather than a JSON field, so the body
        // itself holds only relBizNo.
        HttpHelper.getDefault().postJsonWithAttachment(context, true, path, "", jsonBody, base64String, callBack);

    }


    // ~ saveOrUpdateFace [人脸保存] ================================================

    private final static String faceSaveOrUpdatePath = "zyqService/api/v1/face/saveOrUpdate";

    /**
     * 保存或更新人脸
     *
     * @param faceBase64 人脸数据
     */
    public static void saveOrUpdateFace(Context context, String faceBase64, RequestCallBack callBack) throws JSONException {
        String path = ApiUtils.baseUrl + faceSaveOrUpdatePath;
        CloudBizInfo bizInfo = CloudBizInfo.getInstance(context);
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("relBizNo", bizInfo.getRelBizNo());
        // Same request shape as compareFace, differing only in the endpoint path.
        HttpHelper.getDefault().postJsonWithAttachment(context, true, path, "", jsonBody, faceBase64, callBack);
    }

    /**
     * The standard-photo endpoints sit under a different service prefix from the face endpoints
     * above, though both are appended to the same base URL.
     */
    private final static String standardImgInfoPath = "signservice/api/v1/maskCompare/standarImg/info";

    //获取标准照信息
    public static void getStandardImgInfo(Context context, RequestCallBack callBack) throws JSONException {
        String path = ApiUtils.baseUrl + standardImgInfoPath;
        CloudBizInfo bizInfo = CloudBizInfo.getInstance(context);
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("relBizNo", bizInfo.getRelBizNo());
        HttpHelper.getDefault().postJsonWithRetry(context, true, path, "", jsonBody, callBack);
    }

    private final static String standardImgModifyPath = "signservice/api/v1/maskCompare/standarImg/addOrModify";

    //保存标准照
    public static void saveStandardImg(Context context, String pinEnc, String faseBase64, RequestCallBack callBack) throws JSONException {
        String path = ApiUtils.baseUrl + standardImgModifyPath;
        CloudBizInfo bizInfo = CloudBizInfo.getInstance(context);
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("relBizNo", bizInfo.getRelBizNo());
        // pinEnc is added next to relBizNo, so this is the only image upload here whose body has
        // two fields.
        jsonBody.put("pinEnc", pinEnc);
        HttpHelper.getDefault().postJsonWithAttachment(context, true, path, "", jsonBody, faseBase64, callBack);
    }
}
