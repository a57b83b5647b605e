// Stand-in for com.webank.mbank.wehttp.WeHttp, the HTTP client of the WeBank face SDK (no registry serves it).
// One shared configuration; post(url) starts a request that WeReq sends with OkHttp 3.
package com.webank.mbank.wehttp;

public class WeHttp {
    private static final WeConfig CONFIG = new WeConfig();

    public static WeConfig config() {
        return CONFIG;
    }

    public static WeReq post(String url) {
        return new WeReq(CONFIG, url);
    }
}
