// Stand-in for com.tencent.bugly.webank.crashreport.CrashReport, the crash reporter bundled inside the WeBank face SDK
// (a private copy of Bugly under another package; no registry serves it). A plain stand-in: it keeps the SDK's extra
// data and user data in memory and logs the init; nothing is sent anywhere.
package com.tencent.bugly.webank.crashreport;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class CrashReport {
    private static final Map<String, String> DATA = new HashMap<>();

    public static void setSdkExtraData(Context context, String appId, String version) {
        DATA.put("sdk:" + appId, version);
    }

    public static void putUserData(Context context, String key, String value) {
        DATA.put(key, value);
    }

    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
        Log.i("CrashReport", "webank crash report " + appId + " " + strategy.appPackageName + " " + strategy.appVersion
                + " " + strategy.appChannel + " " + DATA);
    }

    public static class UserStrategy {
        private String appChannel;
        private String appPackageName;
        private String appVersion;

        public UserStrategy(Context context) {
        }

        public void setAppChannel(String appChannel) {
            this.appChannel = appChannel;
        }

        public void setAppPackageName(String appPackageName) {
            this.appPackageName = appPackageName;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }
    }
}
