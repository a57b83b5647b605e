/*
 * Turns a server payment payload into a WeChat pay request and sends it. startPay also overwrites
 * the shared WxConfig.appId, which the entry activities read when they build their own API handles
 * for the callback.
 */
package cn.com.branerio.hospital.wxapi;

import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.branerio.app.WxConfig;
import com.branerio.app.base.App;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxPayHelper {
    /**
     * Fills the request entirely with fixed literal values; nothing is read from input.
     */
    public static PayReq createSamplePayReq() {
        PayReq payReq = new PayReq();
        payReq.appId = "YOUR_WX_APP_ID";
        payReq.partnerId = "YOUR_WX_PARTNER_ID";
        payReq.prepayId = "wx08153543548787b9038cb67c98fc5c0000";
        payReq.packageValue = "Sign=WXPay";
        payReq.nonceStr = "d98grksy6xv6e7v4qtfqepogzui0kq8y";
        payReq.timeStamp = "1649403345";
        payReq.sign = "vR1kRk4M1MSHxZVKjCJScExQa84OPm3aVswiRnHTZA30Q5EtcNYwXpbv2PyBj3OT4XeOQ1XK8UhCwG7+bV3VSve81YeEwlx0JO51uy7GKDEuOKZI1yn+60qrdK/s3UcHIBKsUde+RdljbOleC86OfgwqhxOrcI79Dy85rMgtATrQsz/za2pp1VxcN8l0Mbjy4vrXw1fyM6hVwthS2+68NMnoEM9qbjc6JAolNCJrH/cQQzD6Kl/sRJY0sJ5goP3YuS9TswvOCK3YeIRCgHmosvScbCVbOIZBcSVxuK8cPHb8dLnhTf2iyu+DthlgKDUmrs7JHvUZ0LtdxIRVSG4/8Q==";
        return payReq;
    }

    public static void startPay(String payJson) {
        try {
            // If the text does not parse, or payData or prepayInfo is absent, an exception is
            // thrown and reaches the catch below.
            JSONObject infoJsonObj = JSON.parseObject(payJson).getJSONObject("payData").getJSONObject("prepayInfo");
            // Updating the global id before sending means a later callback activity builds its
            // handle with this same id.
            String appId = WxConfig.appId = infoJsonObj.getString("appId");
            IWXAPI api = WXAPIFactory.createWXAPI(App.getAppContext(), appId);
            PayReq payReq = new PayReq();
            payReq.appId = appId;
            payReq.partnerId = infoJsonObj.getString("partnerId");
            payReq.prepayId = infoJsonObj.getString("prepayId");
            payReq.packageValue = infoJsonObj.getString("packageValue");
            payReq.nonceStr = infoJsonObj.getString("nonceStr");
            payReq.timeStamp = infoJsonObj.getString("timeStamp");
            payReq.sign = infoJsonObj.getString("sign");
            api.sendReq(payReq);
        } catch (Exception e) {
            // Any failure, including a null payload, only shows a short toast, and the caller gets
            // no signal.
            Toast.makeText(App.getAppContext(), "支付信息异常!", Toast.LENGTH_SHORT).show();
        }
    }

}
