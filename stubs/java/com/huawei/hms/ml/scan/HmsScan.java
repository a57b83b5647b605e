/*
 * Stand-in for Huawei HMS Scan Kit's com.huawei.hms.ml.scan.HmsScan (one decoded code). Only the
 * members the app reads: the decoded text.
 */
package com.huawei.hms.ml.scan;

public class HmsScan {
    public String originalValue;

    public HmsScan(String originalValue) {
        this.originalValue = originalValue;
    }

    public String getOriginalValue() {
        return originalValue;
    }
}
