/*
 * Builds the signed JSON request body for the cloud sign service and checks whether the device has
 * a usable network. buildSignedParams stamps the current time, puts the fields into a JSONObject,
 * then hashes a query-style string of the same values with CryptoUtils.digest and stores the hash
 * under signInfo.
 */
package com.branerio.sdk.facesign.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.branerio.sdk.facesign.SdkConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiUtils {

    /**
     * Public and not final, so any caller can point it at another server at runtime; it starts as
     * SdkConfig.CLOUD_SIGN_URL.
     */
    public static String baseUrl = SdkConfig.CLOUD_SIGN_URL;
    public static JSONObject buildSignedParams(String bussNo, String data) throws JSONException {
        JSONObject params = new JSONObject();
        // The timestamp is made once and reused in both the JSON and the signed string, so the two
        // always carry the same value.
        String timestamp = String.valueOf(System.currentTimeMillis());
        params.put("timestamp" , timestamp);
        params.put("bussNo", bussNo);
        params.put("app_id", "YOUR_APP_ID");
        params.put("data", data);

        // The string is built as app_id, bussNo, data, timestamp and then app_secret. bussNo is
        // left out when it is null or empty, although the JSON still carries it. Example:
        // app_id=X&data=D&timestamp=T&app_secret=S.
        StringBuilder buffer = new StringBuilder();
        buffer.append("app_id=").append("YOUR_APP_ID");

        if (null != bussNo && bussNo.length() > 0) {
            buffer.append("&bussNo=").append(bussNo);
        }
        buffer.append("&data=").append(data)
                .append("&timestamp=").append(timestamp)
                .append("&app_secret=").append("YOUR_APP_SECRET")
                ;

        // getBytes() uses the platform default charset, which is UTF-8 on Android, so non-ASCII
        // data is hashed as UTF-8 bytes.
        byte[] bussNoBytes = buffer.toString().getBytes();

        String signInfo = CryptoUtils.digest(bussNoBytes);
        params.put("signInfo", signInfo);
        return params;
    }

    /**
     * Returns false for a null context or when there is no active network; otherwise returns
     * whether the active network is available.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo info = mgr.getActiveNetworkInfo();
            if (info != null) {
                return info.isAvailable();
            }
        }
        return false;
    }


}
