package com.branerio.sdk.facesign.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * 请求信封：{app_id, bussNo, timestamp, data, signInfo, noSignData:{files}}。
 * signInfo 为 "app_id=..&bussNo=..&data=<json>&timestamp=..&app_secret=.." 的 SHA-256 十六进制摘要，
 * 附件放在 noSignData 中，不参与签名。
 */
public final class RequestSigner {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private RequestSigner() {
    }

    public static Map<String, Object> sign(String appId, String appSecret, Map<String, Object> data, List<Map<String, Object>> files) {
        Map<String, Object> sortedData = data == null ? new TreeMap<String, Object>() : new TreeMap<>(data);
        String bussNo = UUID.randomUUID().toString();
        String timestamp = String.valueOf(System.currentTimeMillis());
        String dataJson = GSON.toJson(sortedData);

        String signSource = "app_id=" + appId
                + "&bussNo=" + bussNo
                + "&data=" + dataJson
                + "&timestamp=" + timestamp
                + "&app_secret=" + appSecret;

        Map<String, Object> envelope = new HashMap<>();
        envelope.put("app_id", appId);
        envelope.put("bussNo", bussNo);
        envelope.put("timestamp", timestamp);
        envelope.put("data", sortedData);
        envelope.put("signInfo", CryptoUtils.hash(signSource.getBytes()));
        if (files != null) {
            Map<String, Object> noSignData = new HashMap<>();
            noSignData.put("files", files);
            envelope.put("noSignData", noSignData);
        }
        return envelope;
    }
}
