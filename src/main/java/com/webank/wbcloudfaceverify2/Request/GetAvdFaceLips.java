/*
 * Posts a JSON request through WeHttp and passes the reply to the caller's callback as a
 * GetAvdFaceLipsResponse wrapping a Result. RequestParam fills its identity and device fields from
 * Param's static getters when it is constructed, so those values must be set on Param before a
 * RequestParam is created. toJson then writes them out under fixed keys.
 */
package com.webank.wbcloudfaceverify2.Request;

import com.webank.mbank.wehttp.WeHttp;
import com.webank.mbank.wehttp.WeReq;
import com.webank.normal.net.BaseResponse;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetAvdFaceLips {

    public static class GetAvdFaceLipsResponse extends BaseResponse<Result> {

    }

    /**
     * The order argument goes straight to WeHttp.post, and the result comes back only through
     * callback.
     */
    public static void requestExec(String order, RequestParam param, WeReq.WeCallback<GetAvdFaceLipsResponse> callback) {
        WeHttp.post(order).
                bodyJson(param).
                execute(GetAvdFaceLipsResponse.class, callback);
    }

    public static class RequestParam extends Param {
        public String clinetIp;
        public String deviceInfo;
        public String idNo;
        public String idType;
        /**
         * The constructor does not fill this field, so it stays null unless the caller assigns it
         * before sending.
         */
        public String loginException;
        public String name;
        public String orderNo;
        public String version;

        public RequestParam() {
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
            map.put("deviceInfo", this.deviceInfo);
            map.put("version", this.version);
            // The field clinetIp is written under the key clientIp.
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
        public String bizSeqNo;
        public String lips;
        public String orderNo;
        public String submitKey;
    }
}
