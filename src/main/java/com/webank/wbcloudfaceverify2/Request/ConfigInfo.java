/*
 * Plain data holder for a configuration record: a name and version, lists of Android and SDK
 * versions, a recording flag kept as a String, and an array of PhoneControlInfo entries that each
 * pair a Phone with its control flag.
 */
package com.webank.wbcloudfaceverify2.Request;

public class ConfigInfo {
    private String[] androidVersionForAll;
    private String isRecordWhileProcess;
    private String name;
    private PhoneControlInfo[] phoneList;
    private String[] sdkVersionForAll;
    private String version;

    /**
     * Getters return the stored array itself, not a copy, so any change a caller makes to it shows
     * up in this object.
     */
    public String[] getAndroidVersionForAll() {
        return androidVersionForAll;
    }

    public String getIsRecordWhileProcess() {
        return isRecordWhileProcess;
    }

    public String getName() {
        return name;
    }

    public PhoneControlInfo[] getPhoneList() {
        return phoneList;
    }

    public String[] getSdkVersionForAll() {
        return sdkVersionForAll;
    }

    public String getVersion() {
        return version;
    }

    public void setAndroidVersionForAll(String[] androidVersionForAll) {
        this.androidVersionForAll = androidVersionForAll;
    }

    public void setIsRecordWhileProcess(String isRecordWhileProcess) {
        this.isRecordWhileProcess = isRecordWhileProcess;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Stores the given array reference as it is, and null is accepted.
     */
    public void setPhoneList(PhoneControlInfo[] phoneList) {
        this.phoneList = phoneList;
    }

    public void setSdkVersionForAll(String[] sdkVersionForAll) {
        this.sdkVersionForAll = sdkVersionForAll;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
