/*
 * Sends a face-compare request that carries a video file. requestExec builds a RequestParam, whose
 * constructor copies the CSRF token, device, version, order and identity values from Param's
 * static getters. It then adds the caller's source photo type and string, wraps delta as a File
 * and posts the request with WeHttp body(). The reply arrives on the callback as
 * GetResultAvdModeResponse, whose Result includes faceCode, faceMsg, retry and sign.
 */
package com.webank.wbcloudfaceverify2.Request;

import com.webank.mbank.wehttp.WeHttp;
import com.webank.mbank.wehttp.WeReq;
import com.webank.normal.net.BaseResponse;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetFaceCompareResultAvdMode {

    public static class GetResultAvdModeResponse extends BaseResponse<Result> {

    }

    public static void requestExec(String order, String sourcePhotoType, String sourcePhotoStr, String delta, WeReq.WeCallback<GetResultAvdModeResponse> callback) {
        RequestParam requestParam = new RequestParam();
        requestParam.sourcePhotoType = sourcePhotoType;
        requestParam.sourcePhotoStr = sourcePhotoStr;
        // delta is treated as a file path; new File only wraps the path and does not check that
        // the file exists.
        requestParam.videoFile = new File(delta);
        // Posted with body, not with bodyJson as the JSON-only requests are, and the request
        // object holds a File field.
        WeHttp.post(order).
                body(requestParam).
                execute(GetResultAvdModeResponse.class, callback);
    }

    public static class RequestParam extends Param {
        public String csrfToken;
        public String deviceInfo;
        public String idNo;
        public String idType;
        public String name;
        public String orderNo;
        public String sourcePhotoStr;
        public String sourcePhotoType;
        public File videoFile;
        public String version;

        public RequestParam() {
            csrfToken = Param.getCsrfToken();
            deviceInfo = Param.getDeviceInfo();
            version = Param.getVersion();
            orderNo = Param.getOrderNo();
            name = Param.getName();
            idType = Param.getIdType();
            idNo = Param.getIdNo();
        }

        /**
         * videoFile is not part of this JSON map; only the string fields are written.
         */
        public String toJson() {
            Map map = new HashMap();
            map.put("csrfToken", csrfToken);
            map.put("deviceInfo", deviceInfo);
            map.put("version", version);
            map.put("orderNo", orderNo);
            map.put("name", name);
            map.put("idType", this.idType);
            map.put("idNo", this.idNo);
            map.put("sourcePhotoType", this.sourcePhotoType);
            map.put("sourcePhotoStr", this.sourcePhotoStr);
            return new JSONObject(map).toString();
        }
    }

    public static class Result implements Serializable {
        public String bizSeqNo;
        public String faceCode;
        public String faceMsg;
        public String orderNo;
        public String retry;
        public String sign;
    }
}
