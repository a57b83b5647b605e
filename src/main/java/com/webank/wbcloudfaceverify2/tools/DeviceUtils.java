package com.webank.wbcloudfaceverify2.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Device facts the verification needs: device id, network type, dp conversion, frame rotation and
 * a Base64 check of the source photo.
 */
public class DeviceUtils {

    /**
     * True when s is non-empty standard Base64: alphabet A-Z a-z 0-9 + /, length a multiple of 4,
     * at most two '=' and only at the end.
     */
    public static boolean isBase64(String s) {
        if (s == null || s.length() == 0 || s.length() % 4 != 0) {
            return false;
        }
        int len = s.length();
        for (int i = 0; i < len; i++) {
            char c = s.charAt(i);
            boolean ok = (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
                    || c == '+' || c == '/' || (c == '=' && i >= len - 2 && (i == len - 1 || s.charAt(len - 1) == '='));
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /**
     * The IMEI when the app may read it, otherwise the Android id.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm != null ? tm.getDeviceId() : null;
            if (imei != null && imei.length() > 0) {
                return imei;
            }
        } catch (Exception e) {
            // no permission, or no phone: fall back to the Android id
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * "NETWORN_NONE", "NETWORN_WIFI", "NETWORN_2G", "NETWORN_3G", "NETWORN_4G", "NETWORN_5G" or
     * "NETWORN_MOBILE" (other mobile types).
     */
    @SuppressWarnings("deprecation")
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return "NETWORN_NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return "NETWORN_WIFI";
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "NETWORN_MOBILE";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "NETWORN_2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "NETWORN_3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "NETWORN_4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "NETWORN_5G";
            default:
                return "NETWORN_MOBILE";
        }
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Turns an NV21 frame of width x height by 90 degrees clockwise; the result is height x width.
     */
    public static byte[] rotateNv21(byte[] data, int width, int height) {
        byte[] out = new byte[data.length];
        int i = 0;
        for (int x = 0; x < width; x++) {
            for (int y = height - 1; y >= 0; y--) {
                out[i++] = data[y * width + x];
            }
        }
        int frame = width * height;
        for (int x = 0; x < width; x += 2) {
            for (int y = height / 2 - 1; y >= 0; y--) {
                out[i++] = data[frame + y * width + x];
                out[i++] = data[frame + y * width + x + 1];
            }
        }
        return out;
    }
}
