package com.branerio.sdk.facesign.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.branerio.sdk.facesign.model.AccountBean;
import com.branerio.sdk.facesign.utils.AppContext;
import com.google.gson.Gson;

/**
 * H5 登录方式的本地数据（SharedPreferences）。
 * 是否为 H5 登录方式取保存值，未保存时取系统属性 sdk.login.h5。
 */
public class H5DataStore {

    private static final String PREF_NAME = "sp_h5_data";
    private static final String KEY_LOGIN_TYPE_H5 = "login_type_h5";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_PIN_STR = "pin_str";
    private static final String KEY_AGREE = "privacy_agree";
    private static final String KEY_H5_LOGIN_URL = "h5_login_url";
    private static final String KEY_PC_FACE_ID_LOGIN = "pc_face_id_login";
    private static final String KEY_CHANNEL_SELECTED = "channel_selected";

    private static SharedPreferences prefs() {
        return AppContext.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isLoginTypeH5() {
        return prefs().getBoolean(KEY_LOGIN_TYPE_H5, Boolean.getBoolean("sdk.login.h5"));
    }

    public static AccountBean getAccount() {
        String json = prefs().getString(KEY_ACCOUNT, "");
        if (TextUtils.isEmpty(json)) {
            return new AccountBean();
        }
        return new Gson().fromJson(json, AccountBean.class);
    }

    /**
     * H5 页面登录后保存账号（JSON）和 PC 登录是否用生物识别确认（1 为是）
     */
    public static void saveAccount(String accountJson, int pcFaceIdLogin) {
        prefs().edit().putString(KEY_ACCOUNT, accountJson).putInt(KEY_PC_FACE_ID_LOGIN, pcFaceIdLogin).apply();
    }

    private static AccountBean.Token.UserInfo getUserInfo() {
        AccountBean.Token token = getAccount().getToken();
        return token == null ? null : token.getUserInfo();
    }

    public static String getPhoneNumber() {
        AccountBean.Token.UserInfo userInfo = getUserInfo();
        return userInfo == null ? "" : userInfo.getPhoneNo();
    }

    public static String getRelBizNo2() {
        AccountBean.Token.UserInfo userInfo = getUserInfo();
        return userInfo == null ? "" : userInfo.getRelBizNo();
    }

    public static int getBindId2() {
        AccountBean.Token token = getAccount().getToken();
        return token == null ? 0 : token.getBindId();
    }

    public static void savePinStr(String pin) {
        prefs().edit().putString(KEY_PIN_STR, pin).apply();
    }

    public static String getPinStr2() {
        return prefs().getString(KEY_PIN_STR, "");
    }

    public static String getPin() {
        return getPinStr2();
    }

    public static boolean hasPin() {
        return !TextUtils.isEmpty(getPinStr2());
    }

    public static boolean isAgree() {
        return prefs().getBoolean(KEY_AGREE, false);
    }

    public static void setAgree(boolean agree) {
        prefs().edit().putBoolean(KEY_AGREE, agree).apply();
    }

    /**
     * 应用版本不低于 version 时为 true
     */
    public static boolean checkVersion(String version) {
        try {
            Context context = AppContext.getInstance();
            String current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return compareVersion(current, version) >= 0;
        } catch (Exception e) {
            return false;
        }
    }

    private static int compareVersion(String a, String b) {
        String[] pa = (a == null ? "" : a).split("\\.");
        String[] pb = (b == null ? "" : b).split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int va = i < pa.length ? parseInt(pa[i]) : 0;
            int vb = i < pb.length ? parseInt(pb[i]) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D.*$", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getH5LoginUrl() {
        return prefs().getString(KEY_H5_LOGIN_URL, "");
    }

    public static void saveH5LoginUrl(String url) {
        prefs().edit().putString(KEY_H5_LOGIN_URL, url).apply();
    }

    public static int getPcFaceIdLogin() {
        return prefs().getInt(KEY_PC_FACE_ID_LOGIN, 0);
    }

    public static void saveChannelSelected(String appId) {
        prefs().edit().putString(KEY_CHANNEL_SELECTED, appId).apply();
    }
}
