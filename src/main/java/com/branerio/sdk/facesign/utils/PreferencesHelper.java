/*
 * Stores small app values in SharedPreferences in two ways. The static methods each open a named
 * private preferences file, read or write one fixed key, and write with a synchronous commit. So
 * the URL, uuid, date, pin pair and appId/secret pair live in separate files that can be cleared
 * whole. The instance side is a lazily created singleton over the default SharedPreferences. Its
 * putValue and getValue pick typed accessors by the value's boxed class and store any other
 * Serializable object as a Base64 string of its Java serialization, which readCachedObject
 * decodes; instance methods work only on an object from getInstance, since init supplies the
 * preferences.
 */
package com.branerio.sdk.facesign.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PreferencesHelper {

    /**
     * Names of separate private preferences files; each static method opens one of these and uses
     * its own fixed key inside.
     */
    public static final String URL_PREF = "sp_url";
    public static final String UUID_PREF = "sp_uuid";
    public static final String TIME_PREF = "sp_time";
    public static final String APPID_SECRET_PREF = "sp_appid_secret";
    public static final String PIN_PREF = "sp_pin";
    public static final String SELECTED_PREF = "sp_selected";
    public static final String COMMON_PREF = "sp_common";
    public static final String TOKEN_UUID_PREF = "sp_tokenUuid";
    public static final String SUPPORT_FACE_SWIPING_KEY = "key_is_support_face_swiping";
    public static final String FACE_SWIPING_SUCCEED_KEY = "key_is_face_swiping_succeed";
    public static final String FACE_COMPARE_SUCCEED_KEY = "key_is_face_compare_succeed";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully initialised helper
     * to other threads.
     */
    public static volatile PreferencesHelper instance;
    /**
     * Android 上下文的Preferences
     */
    private SharedPreferences preferences = null;
    /**
     * Preferences编辑器
     */
    private SharedPreferences.Editor editor = null;

    /**
     * Holds the last object readCachedObject deserialized; a failed read returns null but leaves
     * the previous object here.
     */
    private Object cachedObject;

    /**
     * 构造函数
     */
    private PreferencesHelper() {

    }

    public static void saveTime(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences(TIME_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Stores today's date in the device time zone as an eight-digit yyyyMMdd string, replacing
        // any earlier one.
        editor.putString("time",
                formatDate(System.currentTimeMillis()));
        // commit writes to disk before returning; its success flag is ignored.
        editor.commit();
    }

    /**
     * Overwrites the stored URL; getUrl returns an empty string until one is saved.
     */
    public static void saveUrl(Context mContext, String url) {
        SharedPreferences preferences = mContext.getSharedPreferences(URL_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("url",
                url);
        editor.commit();

    }

    public static void saveUuid(Context mContext, String uuid) {
        SharedPreferences preferences = mContext.getSharedPreferences(UUID_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("uuid",
                uuid);
        editor.commit();
    }

    /**
     * Creates a new SimpleDateFormat on each call, so concurrent callers share no formatter; time
     * is in epoch milliseconds and is formatted in the default time zone.
     */
    public static String formatDate(long time) {
        Date date = new Date(time);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        return dateFormat.format(date);
    }

    public static void clearPerson(Context mContext) {
        // The person file is named by a literal rather than a constant and is emptied entirely.
        SharedPreferences preferences = mContext.getSharedPreferences("sp_person", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Clears both pin and face_pin, since both keys live in the pin file.
     */
    public static void clearPin(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences(PIN_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }

    public static void clearSelected(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences(SELECTED_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Removes the saved date, so getTime then returns an empty string.
     */
    public static void clearTime(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences(TIME_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }

    public static void clearUuid(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences(UUID_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Returns a two-element array, appId first and secret second, with empty strings for values
     * never saved.
     */
    public static String[] getAppIdAndSecret(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(APPID_SECRET_PREF, Context.MODE_PRIVATE);
        String appId = preferences.getString("appId", "");
        String appSecret = preferences.getString("appSecret", "");
        return new String[]{appId, appSecret};
    }

    public static boolean getCommonBoolean(Context context, String key, boolean defValue) {
        SharedPreferences preferences = context.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defValue);
    }

    /**
     * face_pin wins when it is non-empty; otherwise the plain pin is used. Example: face_pin empty
     * and pin 1234 returns 1234, and both missing returns an empty string.
     */
    public static String getFacePin(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PIN_PREF, Context.MODE_PRIVATE);
        String facePin = preferences.getString("face_pin", "");
        if (TextUtils.isEmpty(facePin)) {
            String pin = preferences.getString("pin", "");
            return pin;
        } else {
            return facePin;
        }

    }

    /**
     * Double-checked locking: init runs on a local helper before it is published, so no thread
     * sees a helper without preferences. Only the first caller's context is used, and later
     * contexts are ignored.
     */
    public static PreferencesHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (PreferencesHelper.class) {
                if (instance == null) {
                    PreferencesHelper helper = new PreferencesHelper();
                    helper.init(context);
                    instance = helper;
                }
            }
        }
        return instance;
    }

    /**
     * Reads the string under key, Base64-decodes it and deserializes one object. A missing key
     * gives an empty string, so the stream has no header, ObjectInputStream throws, and null is
     * returned. Any other read or class failure inside the try also returns null.
     */
    private Object readCachedObject(String key) {
        // 从preference中读取字符串
        String personBase64 = preferences.getString(key, "");
        // 对之前保存的Base64字符串进行解码
        byte[] base64Bytes = Base64.decode(personBase64.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
        ObjectInputStream ois;
        try {
            ois = new ObjectInputStream(bais);
            cachedObject = ois.readObject();
            Log.d(getClass().getSimpleName(), "Get object success");
            return cachedObject;
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Get object is error");
            return null;
        }
    }

    /**
     * Reads only the plain pin key, unlike getFacePin.
     */
    public static String getPin(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences(PIN_PREF, Context.MODE_PRIVATE);
        String pin = preferences.getString("pin", "");
        return pin;
    }

    /**
     * Defaults to false when nothing was saved.
     */
    public static boolean isSelected(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences(SELECTED_PREF, Context.MODE_PRIVATE);
        return preferences.getBoolean("selected", false);
    }

    public static String getCommonString(Context context, String key, String defValue) {
        SharedPreferences preferences = context.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        return preferences.getString(key, defValue);
    }

    public static String getTime(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences(TIME_PREF, Context.MODE_PRIVATE);
        String timeStr = preferences.getString("time", "");
        return timeStr;
    }

    public static String getUrl(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences(URL_PREF, Context.MODE_PRIVATE);
        String url = preferences.getString("url", "");
        return url;
    }

    public static String getUuid(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences(UUID_PREF, Context.MODE_PRIVATE);
        String uuid = preferences.getString("uuid", "");
        return uuid;
    }

    /**
     * Both values go into one editor and are written by a single commit.
     */
    public static void saveAppIdAndSecret(Context context, String appId, String appSecret) {
        SharedPreferences preferences = context.getSharedPreferences(APPID_SECRET_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("appId", appId);
        editor.putString("appSecret", appSecret);
        editor.commit();
    }

    public static void saveCommonBoolean(Context context, String key, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void saveFacePin(Context mContext, String pin) {
        SharedPreferences preferences = mContext.getSharedPreferences(PIN_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Saved under face_pin so that getFacePin prefers it over the plain pin.
        editor.putString("face_pin", pin);
        editor.commit();
    }

    public static void savePin(Context mContext, String pin) {
        SharedPreferences preferences = mContext.getSharedPreferences(PIN_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("pin", pin);
        editor.commit();
    }

    public static void saveSelected(Context mContext, boolean isSelected) {
        SharedPreferences preferences = mContext.getSharedPreferences(SELECTED_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("selected", isSelected);
        editor.commit();
    }

    public static void saveCommonString(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(COMMON_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * 获取某一项保存,获取不到返回默认值
     *
     * @param key           键
     * @param defaultObject 默认值，为null时按序列化对象读取
     * @return 保存的值
     */
    public Object getValue(String key, Object defaultObject) {
        // A null default selects the serialized-object path, so getValue(key, null) returns an
        // object or null.
        if (defaultObject == null) {
            return readCachedObject(key);
        }

        // 获取要获取的值的类型
        String type = defaultObject.getClass().getSimpleName();

        // Dispatch is by the default's simple class name, matching putValue. Example: getValue(k,
        // 0) uses getInt, but getValue(k, 0.0) has type Double, so it reads a serialized object. A
        // typed getter throws ClassCastException if the key holds another type.
        if ("String".equals(type)) {
            return preferences.getString(key, (String) defaultObject);
        } else if ("Integer".equals(type)) {
            return preferences.getInt(key, (Integer) defaultObject);
        } else if ("Boolean".equals(type)) {
            return preferences.getBoolean(key, (Boolean) defaultObject);
        } else if ("Float".equals(type)) {
            return preferences.getFloat(key, (Float) defaultObject);
        } else if ("Long".equals(type)) {
            return preferences.getLong(key, (Long) defaultObject);
        } else {
            return readCachedObject(key);
        }
    }

    /**
     * 初始化
     *
     * @param context context
     */
    public void init(Context context) {
        // Uses the application context, so the singleton does not keep an Activity alive.
        preferences = PreferenceManager.getDefaultSharedPreferences(
                context.getApplicationContext());
    }

    /**
     * 清除某一个字段的值
     *
     * @param key 键
     */
    public synchronized void remove(String key) {
        // One editor is created lazily and reused by remove and putValue; synchronized keeps their
        // edits and commits from interleaving.
        if (editor == null) {
            editor = preferences.edit();
        }

        editor.remove(key);
        editor.commit();
    }

    /**
     * Writes one value and commits it. A null value throws NullPointerException at getClass. The
     * boxed types get typed setters, and anything else must be Serializable.
     */
    public synchronized void putValue(String key, Object value) {
        if (editor == null) {
            editor = preferences.edit();
        }

        // 获取要保存的类型
        String type = value.getClass().getSimpleName();
        // 保存
        if ("String".equals(type)) {
            editor.putString(key, (String) value);
        } else if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) value);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) value);
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) value);
        } else if ("Long".equals(type)) {
            editor.putLong(key, (Long) value);
        } else {
            // Example: a Double or an ArrayList is stored as a Base64 string, which getValue reads
            // back only through the object path.
            if (value instanceof Serializable) {
                // 创建一个内存输出流
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // 创建一个对象输出流，并包装字节输出流
                ObjectOutputStream oos;
                try {
                    oos = new ObjectOutputStream(baos);
                    // 写对象
                    oos.writeObject(value);
                    // 用Base64将字节数组转换为String，并保存到SP中去
                    String personBase64 = Base64.encodeToString(
                            baos.toByteArray(), Base64.DEFAULT);
                    // Base64.DEFAULT output may contain line breaks, which Base64.decode in
                    // readCachedObject accepts.
                    editor.putString(key, personBase64);
                    Log.d(getClass().getSimpleName(), "save object success");
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(getClass().getSimpleName(), "save object error");
                    // A serialization failure, such as a field that cannot be serialized, surfaces
                    // as IllegalArgumentException, and nothing from this call is committed.
                    throw new IllegalArgumentException(
                            value.getClass().getName() + " 无法序列化", e);
                }
            } else {
                // Non-Serializable values are refused before anything is put into the editor.
                throw new IllegalArgumentException(
                        value.getClass().getName() + " 必须实现Serializable接口!");
            }
        }

        // Commits this value together with any earlier pending edits.
        editor.commit();
    }
}
