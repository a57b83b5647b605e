/*
 * Sends a face-compare request that combines a source photo, the compressed face image and an
 * optional video, and delivers a GetResultMidModeResponse to the callback. requestExec creates a
 * RequestParam, whose constructor copies the CSRF token, version, order and identity values from
 * Param's static getters. It then sets the source photo fields, sets activeType from compareType,
 * and sets deviceInfo to what Param.updateDeviceInfo returns for the device argument. Here
 * deviceInfo is not taken from Param.getDeviceInfo as it is in the sibling requests.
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

public class GetFaceCompareResultMidMode {

    public static class GetResultMidModeResponse extends BaseResponse<Result> {
    }

    public static void requestExec(String order, final String sourcePhotoType, String sourcePhotoStr,
                                   boolean skipDelta, String delta, String faceImageCompressPath,
                                   final String compareType, String device, WeReq.WeCallback<GetResultMidModeResponse> callback) {
        RequestParam requestParam = new RequestParam();
        requestParam.sourcePhotoType = sourcePhotoType;
        requestParam.sourcePhotoStr = sourcePhotoStr;
        requestParam.deviceInfo = Param.updateDeviceInfo(device);
        requestParam.activeType = compareType;
        // When skipDelta is true, videoFile stays null and delta is ignored; when it is false,
        // delta is wrapped as a File path without any check that the file exists.
        requestParam.videoFile = skipDelta ? null : new File(delta);
        requestParam.photoFile = new File(faceImageCompressPath);
        WeHttp.post(order)
                .body(requestParam).execute(GetResultMidModeResponse.class, callback);
    }

    public static class RequestParam extends Param {
        public String csrfToken;
        public String deviceInfo;
        public String idNo;
        public String idType;
        public String name;
        public String orderNo;
        public File photoFile;
        public String activeType;
        public String sourcePhotoStr;
        public String sourcePhotoType;
        public File videoFile;
        public String version;

        /**
         * deviceInfo and activeType are left null here. requestExec assigns both, so an instance
         * built directly lacks them until the caller sets them.
         */
        public RequestParam() {
            csrfToken = Param.getCsrfToken();
            version = Param.getVersion();
            orderNo = Param.getOrderNo();
            name = Param.getName();
            idType = Param.getIdType();
            idNo = Param.getIdNo();
        }

        /**
         * The two File fields are not in this map.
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
            map.put("activeType", this.activeType);
            map.put("sourcePhotoType", this.sourcePhotoType);
            map.put("sourcePhotoStr", this.sourcePhotoStr);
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
