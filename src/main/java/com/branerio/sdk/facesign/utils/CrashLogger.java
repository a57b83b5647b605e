/*
 * Sends diagnostic messages to the crash-report SDK. Every kept message goes to its log buffer and
 * is counted, and it can also be posted at once as a caught exception. logThrottled posts at most
 * one report per five minutes while counted messages are pending. setUserData tags reports with
 * the phone number and business number held in H5DataStore.
 */
package com.branerio.sdk.facesign.utils;

import android.text.TextUtils;

import com.branerio.sdk.facesign.storage.H5DataStore;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

public class CrashLogger {

    public static final int LOG_CODE = 217177;

    public static final int NO_VALUE = -1;

    /**
     * logAndUpload and logThrottled share these: logAndUpload raises pendingCount, and
     * logThrottled resets it to zero after a successful post and moves lastLogTime forward.
     */
    public static long lastLogTime;
    public static long pendingCount;

    public static void setUserData() {
        final String phoneNumberWrapper = H5DataStore.getPhoneNumber();
        final String relBizNo2Wrapper = H5DataStore.getRelBizNo2();

        CrashReport.setUserId(phoneNumberWrapper);
        CrashReport.putUserData(AppContext.getInstance(), "phoneNo", phoneNumberWrapper);
        CrashReport.putUserData(AppContext.getInstance(), "relBizNo", relBizNo2Wrapper);
    }


    public static void log(String detailMsg) {
        logAndUpload(detailMsg, false);
    }

    public static void logAndUpload(String detailMsg, boolean shouldThrowException) {

        // Messages with this exact prefix for code 30007 are dropped before counting, so they
        // neither reach the log nor add to pendingCount.
        if (!TextUtils.isEmpty(detailMsg) && detailMsg.startsWith("OkHttpUtils_sendSuccessResultCallback_请求服务器_业务_失败_code:"+"30007")) {
            return;
        }
        ++pendingCount;
        BuglyLog.i("MyLogTAG", detailMsg);

        if (shouldThrowException) {
            CrashReport.postCatchedException(new LogException(detailMsg));
        }
    }

    public static void logThrottled(String detailMsg) {
        if (pendingCount == 0) {
            return;
        }

        // lastLogTime starts at 0, so the first call passes. After that, a call 4 minutes later is
        // ignored and a call 6 minutes later posts. Math.abs also lets the check pass when the
        // clock has moved back by more than five minutes.
        if (Math.abs(System.currentTimeMillis() - lastLogTime) > 5 * 60 * 1000) {
            if (pendingCount > 0) {
                try {
                    BuglyLog.i("MyLogTAG", detailMsg);
                    CrashReport.postCatchedException(new LogException(detailMsg));
                    pendingCount = 0;
                } catch (Exception ignored) {
                }
            }

            lastLogTime = System.currentTimeMillis();
        }
    }

    /**
     * Extends Throwable so it can be handed to postCatchedException, with the logged message as
     * its text.
     */
    public static class LogException extends Throwable {
        public LogException(String detailMsg) {
            super(detailMsg);
        }
    }
}
