/*
 * Sends a JSON request through WeHttp and hands a GetFaceCompareTypeResponse to a BaseCallback;
 * its Result carries activeType, bizSeqNo, orderNo and submitKey. RequestParam copies bizSeqNo,
 * the app id, device, version, client IP, order and identity values from Param's static getters
 * when it is constructed. An existing instance keeps what the getters returned at that moment.
 * toJson writes those values together with loginException.
 */
package com.webank.wbcloudfaceverify2.Request;

import com.webank.mbank.wehttp.BaseCallback;
import com.webank.mbank.wehttp.WeHttp;
import com.webank.normal.net.BaseResponse;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetFaceActiveCompareType {

    public static class GetFaceCompareTypeResponse extends BaseResponse<Result> {

    }

    /**
     * This is the only request here that takes a BaseCallback rather than a WeReq.WeCallback.
     */
    public static void requestExec(String order, RequestParam requestParam, BaseCallback<GetFaceCompareTypeResponse> callback) {
        WeHttp.post(order).
                bodyJson(requestParam).
                execute(GetFaceCompareTypeResponse.class, callback);
    }

    public static class RequestParam extends Param {
        public String webankAppId;
        public String bizSeqNo;
        public String deviceInfo;
        public String idNo;
        public String idType;
        /**
         * The constructor leaves this null, and it is filled only if the caller assigns it.
         */
        public String loginException;
        public String name;
        public String orderNo;
        public String version;
        public String clinetIp;
        public RequestParam() {
            this.bizSeqNo = Param.getBizeSeqNo();
            this.webankAppId = Param.getAppId();
            this.deviceInfo = Param.getDeviceInfo();
            this.version = Param.getVersion();
            this.clinetIp = Param.getClinetIp();
            this.orderNo = Param.getOrderNo();
            this.name = Param.getName();
            this.idType = Param.getIdType();
            this.idNo = Param.getIdNo();
        }

        public String toJson() {
            Map map = new HashMap();
            map.put("bizSeqNo", this.bizSeqNo);
            // webankAppId comes from Param.getAppId, and the clinetIp field below is written under
            // the key clientIp.
            map.put("webankAppId", this.webankAppId);
            map.put("deviceInfo", this.deviceInfo);
            map.put("version", this.version);
            map.put("clientIp", this.clinetIp);
            map.put("orderNo", this.orderNo);
            map.put("name", this.name);
            map.put("idType", this.idType);
            map.put("idNo", this.idNo);
            map.put("loginException", this.loginException);
            return new JSONObject(map).toString();
        }
    }

    public static class Result implements Serializable {
        public String activeType;
        public String bizSeqNo;
        public String orderNo;
        public String submitKey;
    }
}
