/*
 * Sends a face-compare request with no source photo fields, unlike the Avd and Mid variants.
 * requestExec builds a RequestParam from Param's static getters and attaches the compressed face
 * image as photoFile. It also attaches the file at delta as videoFile, but only when
 * isRecordWhileProcess is false. The request is posted through WeHttp body(), and the callback
 * gets a GetResultEasyModeResponse carrying faceCode, faceMsg, retry and sign.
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

public class GetFaceCompareResultEasyMode {

    public static class GetResultEasyModeResponse extends BaseResponse<Result> {

    }

    public static void requestExec(String order, boolean isRecordWhileProcess, String delta, String faceImageCompressPath, WeReq.WeCallback<GetResultEasyModeResponse> callback) {
        RequestParam requestParam = new RequestParam();
        // Example: when isRecordWhileProcess is true, videoFile stays null and delta is never
        // used; when it is false, delta is wrapped as a File.
        requestParam.videoFile = isRecordWhileProcess ? null : new File(delta);
        requestParam.photoFile = new File(faceImageCompressPath);
        WeHttp.post(order)
                .body(requestParam).execute(GetResultEasyModeResponse.class, callback);
    }

    public static class RequestParam extends Param {
        public String csrfToken;
        public String deviceInfo;
        public String idNo;
        public String idType;
        public String name;
        public String orderNo;
        public File photoFile;
        public File videoFile;
        public String version;

        public RequestParam() {
            this.csrfToken = Param.getCsrfToken();
            this.deviceInfo = Param.getDeviceInfo();
            this.version = Param.getVersion();
            this.orderNo = Param.getOrderNo();
            this.name = Param.getName();
            this.idType = Param.getIdType();
            this.idNo = Param.getIdNo();
        }

        /**
         * Neither File field appears in this map; the JSON covers only the seven string fields.
         */
        public String toJson() {
            Map map = new HashMap();
            map.put("csrfToken", this.csrfToken);
            map.put("deviceInfo", this.deviceInfo);
            map.put("version", this.version);
            map.put("orderNo", this.orderNo);
            map.put("name", this.name);
            map.put("idType", this.idType);
            map.put("idNo", this.idNo);
            return new JSONObject(map).toString();
        }
    }

    public static class Result implements Serializable {
        public String faceCode;
        public String faceMsg;
        public String retry;
        public String sign;
    }
}
