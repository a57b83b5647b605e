/*
 * Sends a login request as JSON through WeHttp and returns a LoginResponse whose Result carries
 * activeType, bizSeqNo, lips and transactionTime. Its RequestParam extends BaseParam rather than
 * Param, yet it still reads device, version, order and identity values from Param's static getters
 * when it is constructed.
 */
package com.webank.wbcloudfaceverify2.Request;

import com.webank.mbank.wehttp.WeHttp;
import com.webank.mbank.wehttp.WeReq;
import com.webank.normal.net.BaseParam;
import com.webank.normal.net.BaseResponse;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginRequest {
    /**
     * The order argument goes straight to WeHttp.post, and results come back only through
     * callback.
     */
    public static void requestExec(String order, RequestParam requestParam, WeReq.WeCallback<LoginResponse> callback) {
        WeHttp.post(order)
                .bodyJson(requestParam)
                .execute(LoginResponse.class, callback);
    }

    public static class LoginResponse extends BaseResponse<Result> {
    }

    public static class Result implements Serializable {
        public String activeType;
        public String bizSeqNo;
        public String lips;
        public String transactionTime;
    }

    public static class RequestParam extends BaseParam{
        /**
         * The constructor does not set compareType, so it stays null unless the caller assigns it
         * before requestExec.
         */
        public String compareType;
        public String deviceInfo;
        public String idNo;
        public String idType;
        public String name;
        public String orderNo;
        public String version;

        public RequestParam() {
            this.deviceInfo = Param.getDeviceInfo();
            this.version = Param.getVersion();
            this.orderNo = Param.getOrderNo();
            this.name = Param.getName();
            this.idType = Param.getIdType();
            this.idNo = Param.getIdNo();
        }

        /**
         * Writes the six fields the constructor fills, plus compareType.
         */
        public String toJson(){
            Map map = new HashMap();
            map.put("deviceInfo", this.deviceInfo);
            map.put("version", this.version);
            map.put("orderNo", this.orderNo);
            map.put("name", this.name);
            map.put("idType", this.idType);
            map.put("idNo", this.idNo);
            map.put("compareType", this.compareType);
            return new JSONObject(map).toString();
        }
    }
}
