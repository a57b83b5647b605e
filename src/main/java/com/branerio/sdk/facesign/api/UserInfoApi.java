package com.branerio.sdk.facesign.api;

import android.content.Context;

import com.branerio.sdk.facesign.model.RequestCallBack;

import org.json.JSONException;

/**
 * 用户刷脸能力查询：读取人脸信息（FaceApi.getFaceInfo），应答成功即支持刷脸
 */
public class UserInfoApi {

    public static void queryFaceSwipeSupport(Context context, RequestCallBack cb) throws JSONException {
        FaceApi.getFaceInfo(context, cb);
    }

    public static void querySupportFaceSwiping(Context context, RequestCallBack cb) throws JSONException {
        queryFaceSwipeSupport(context, cb);
    }
}
