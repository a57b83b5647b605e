package com.branerio.sdk.facesign.utils;

import android.content.Context;

import com.branerio.sdk.facesign.model.CloudBizInfo;

/**
 * 本地保存的状态，存取交给 PreferencesHelper
 */
public final class CertTimeUtils {

    private CertTimeUtils() {
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return PreferencesHelper.getCommonBoolean(context, key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        PreferencesHelper.saveCommonBoolean(context, key, value);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        PreferencesHelper.saveCommonBoolean(context, key, value);
    }

    public static void saveTime(Context context) {
        PreferencesHelper.saveTime(context);
    }

    public static String getSavedTime(Context context) {
        return PreferencesHelper.getTime(context);
    }

    public static String formatTime(long time) {
        return PreferencesHelper.formatDate(time);
    }

    /**
     * 登录数据：记住的PIN码与令牌
     */
    public static void clearLoginData(Context context) {
        PreferencesHelper.clearPin(context);
        PreferencesHelper.getInstance(context).remove(PreferencesHelper.TOKEN_UUID_PREF);
    }

    public static void clearUserData(Context context) {
        PreferencesHelper.clearPerson(context);
    }

    public static void clearSessionData(Context context) {
        PreferencesHelper.clearTime(context);
        PreferencesHelper.clearSelected(context);
    }

    /**
     * 当前绑定的编号：[0] 绑定流水号，[1] 工号业务号
     */
    public static String[] getCertNumbers(Context context) {
        CloudBizInfo bizInfo = CloudBizInfo.getInstance(context);
        return new String[]{bizInfo.getSerailNo(), bizInfo.getRelBizNo()};
    }
}
