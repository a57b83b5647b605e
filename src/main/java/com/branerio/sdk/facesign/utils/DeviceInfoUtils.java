/*
 * Collects display, build, identity, storage, CPU and memory facts about the running Android
 * device into public static fields, and offers unit conversions that read some of them.
 * initDeviceInfo fills most fields in one pass and must run before the int px/dp/sp helpers, which
 * use density and scaledDensity, both zero until then. A persistent device id lives in the private
 * preferences file sp_device: getDeviceId2 reads it through getStoredDeviceId and, when it is
 * empty, derives one and stores it through saveDeviceId, so later calls return the same value.
 */
package com.branerio.sdk.facesign.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DeviceInfoUtils {
    public static double screenHeight;
    public static double screenWidth;
    public static double xdpi;
    public static double ydpi;

    public static String serialNumber;

    public static String androidId;
    public static String macAddress;
    public static String imei;


    public static int cpuCount;
    public static int maxMemory;

    /**
     * getStoredDeviceId and saveDeviceId share this file and key, so renaming either loses ids
     * stored earlier.
     */
    public static final String SP_DEVICE_FILE = "sp_device";
    public static final String KEY_DEVICE_ID = "key_device_id";

    public static int sdkVersion;

    public static double density;
    public static double densityDpi;
    public static double scaledDensity;

    public static int statusBarHeight;

    public static String sdcardRoot;
    public static String appDataDir;
    public static String externalStorageDir;
    public static String externalCacheDir;
    public static String externalFilesDir;
    public static String cacheDir;
    public static String cameraDir;
    public static String[] storageDirs;

    public static String getOsVersion() {
        return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
    }

    /**
     * Returns the stored id, or on first use builds one from the android id, serial and build
     * properties, then hashes it, lower-cases it and persists it.
     */
    public static String getDeviceId2(Context context) {

        String deviceId = getStoredDeviceId(context);
        if (StringUtils.isEmpty(deviceId)) {
            // No stored id yet: derive one from the android id, serial and build properties
            String androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String serialStr = Build.SERIAL;
            // The string is "35" followed by five digits, each being a property's length mod 10;
            // for example, a BOARD of length 12 adds the digit 2.
            String id = "35" + Build.BOARD.length()%10 + Build.BRAND.length()%10 + Build.CPU_ABI.length()%10 + Build.FINGERPRINT.length()%10 + Build.DEVICE.length()%10;

            deviceId = CryptoUtils.hash(androidId + serialStr + id).toLowerCase();
            saveDeviceId(context, deviceId);
        }

        return deviceId;
    }

    /**
     * Overwrites every static field it touches on each call, so repeated calls refresh values
     * rather than accumulate them.
     */
    public static void initDeviceInfo(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        xdpi = dm.xdpi;
        ydpi = dm.ydpi;
        density = dm.density;
        densityDpi = dm.densityDpi;
        scaledDensity = dm.scaledDensity;

        sdkVersion = Build.VERSION.SDK_INT;

        serialNumber = Build.SERIAL;


        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        macAddress = getMacAddress(context);

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Reading the IMEI needs a phone permission; without it the SecurityException is swallowed
        // and imei keeps its previous value, null on first run.
        try {
            imei = telephonyManager.getDeviceId();
        } catch (SecurityException ignored) {

        }


        List<String> storageDirCollections = new ArrayList<>();

        externalStorageDir = Environment.getExternalStorageDirectory().getPath();
        if (context.getExternalCacheDir() != null) {
            externalCacheDir = context.getExternalCacheDir().getPath();

            // Set only when external cache storage is available; otherwise cameraDir and
            // externalCacheDir stay null.
            cameraDir = context.getExternalCacheDir().getParent() + "/" + "camera";
        }
        if (context.getExternalFilesDir(null) != null)
            externalFilesDir = context.getExternalFilesDir(null).getPath();

        cacheDir = context.getCacheDir().getPath();

        storageDirCollections.add(externalStorageDir);

        // The primary external directory always comes first, followed by each colon-separated
        // entry; for example, "/a:/b" yields [primary, "/a", "/b"].
        String secondaryStorageDirList = System.getenv("SECONDARY_STORAGE");
        if (!TextUtils.isEmpty(secondaryStorageDirList)) {
            String[] secondaryStorageDirArray = secondaryStorageDirList.split(":");
            for (String secondaryStorageDir : secondaryStorageDirArray)
                storageDirCollections.add(secondaryStorageDir);
        }

        storageDirs = storageDirCollections.toArray(new String[storageDirCollections.size()]);

        cpuCount = Runtime.getRuntime().availableProcessors();
        maxMemory = (int) Runtime.getRuntime().maxMemory();

        // Creates a NenoData folder beside the cache dir under the app's data directory if it is
        // not already present.
        File dataDir = new File(context.getCacheDir().getParent(), "NenoData");
        if (!dataDir.exists())dataDir.mkdirs();
        appDataDir = dataDir.getPath();

        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimen, leaving statusBarHeight at
        // 0.
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
    }



    public static boolean hasMultiTouch(Context context) {
        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
    }

    public static String getStoredDeviceId(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(SP_DEVICE_FILE, Context.MODE_PRIVATE);
        // An empty string, not null, signals that no id has been saved, which is what getDeviceId2
        // tests for.
        return sharedPrefs.getString(KEY_DEVICE_ID, "");
    }

    public static void saveDeviceId(Context context, String model) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(SP_DEVICE_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();

        editor.putString(KEY_DEVICE_ID, model);

        // commit writes synchronously, so a following getStoredDeviceId already sees the new
        // value.
        editor.commit();
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        String model = Build.MODEL;
        if (model != null) {
            // Removes all whitespace, not just the ends; for example, "Pixel 7 Pro" becomes
            // "Pixel7Pro".
            model = model.trim().replaceAll("\\s*", "");
        } else {
            model = "";
        }
        return model;
    }

    public static long getTotalMemory() {
        String memInfoPath = "/proc/meminfo";
        String firstLine = "";
        String[] fields;
        long initial_memory = 0;
        try {
            FileReader fileReader = new FileReader(memInfoPath);
            BufferedReader bufferedReader = new BufferedReader(
                    fileReader, 8192);
            firstLine = bufferedReader.readLine();

            fields = firstLine.split("\\s+");
            // The first line looks like "MemTotal: 3844000 kB", so fields[1] is the size in kB;
            // times 1024L gives 3936256000 bytes, computed in long to avoid int overflow.
            initial_memory = Integer.valueOf(fields[1]).intValue() * 1024L;
            bufferedReader.close();

        } catch (IOException e) {
        }
        // Returns 0 when the file cannot be read.
        return initial_memory;
    }

    public static boolean isExternalStorageMounted() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            return true;

        return false;
    }

    private static String getMacAddress(Context context) {
        String macAddress = "";

        try {
            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // Returns "" when there is no WifiManager or no connection info, or when any exception
            // occurs.
            WifiInfo wifiInfo = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
            if (null != wifiInfo) {
                macAddress = wifiInfo.getMacAddress();
            }
        } catch (Exception ignored) {

        }
        return macAddress;
    }

    /**
     * Adding 0.5 before truncating rounds positive results to nearest; for example, px 75 at
     * density 2.0 gives 37.5 + 0.5, which becomes 38.
     */
    public static int pxToDp(int px) {
        return (int) (px / density + 0.5);
    }

    public static int dpToPx(int dp) {
        return (int) (dp * density + 0.5);
    }

    public static int pxToSp(int px) {
        return (int) (px / scaledDensity + 0.5);
    }

    public static int spToPx(int sp) {
        return (int) (sp * scaledDensity + 0.5);
    }

    /**
     * Reads density from the context on each call, so unlike the int overloads it works before
     * initDeviceInfo has run.
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
