/*
 * Keeps an append-only log file and reads it back. Each line holds one JSON LogBean, AES-encrypted
 * and then Base64-encoded. The static logFilePath is shared state: initLogFile sets a new path,
 * writeLog calls initLogFile when the path is empty, and resetLogFile clears it. All file cleanup,
 * writes and reads run on one single-thread executor, so they run in the order they were queued,
 * and a read queued after a write sees that write. Callbacks are invoked on that background
 * thread, not on the caller's.
 */
package com.branerio.app.utils;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.PathUtils;
import com.branerio.app.base.App;
import com.branerio.app.bean.LogBean;
import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.utils.PreferencesHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class LogUtil {
    public static String logFilePath = "";
    private static final String TAG = "LOG_UTIL";
    private static final String ENCRYPT_KEY = "LOG_KEY_16_BYTES";
    /**
     * With a single worker, appends from different callers can never interleave within the file.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    public interface LogCallback {
        void onSuccess(List<String> logs);

        void onError(String msg);
    }

    /**
     * Reverses encrypt: decodes the Base64 text, then decrypts it with the key's bytes in the
     * platform default charset. A line that was not produced by encrypt throws, and the callers
     * turn that into onError.
     */
    private static String decrypt(String encryptedText, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), "AES");
        cipher.init(Cipher.DECRYPT_MODE, secretKey);

        byte[] decodedBytes = Base64.decode(encryptedText, Base64.NO_WRAP);
        byte[] decryptedBytes = cipher.doFinal(decodedBytes);

        return new String(decryptedBytes);
    }

    private static String encrypt(String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), "AES");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);

        byte[] encryptedBytes = cipher.doFinal(text.getBytes());

        // NO_WRAP keeps each ciphertext free of line breaks, which is what lets the readers split
        // the file on "\n".
        return new String(Base64.encode(encryptedBytes, Base64.NO_WRAP));
    }

    public static void initLogFile() {
        String rootDir = "";
        // On Android 11 and later, with all-files access granted, logs go to shared external
        // storage. Otherwise they go to the app's external files directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                rootDir = PathUtils.getExternalStoragePath();
            }
        }
        if (TextUtils.isEmpty(rootDir)) {
            rootDir = App.getInstance().getExternalFilesDir("").getAbsolutePath();
        }
        // Each call names a fresh file after the current time in milliseconds, so every
        // initLogFile starts a new log.
        logFilePath = rootDir + File.separator + "app_log" + File.separator + System.currentTimeMillis() + ".log";
        String logRoot = rootDir;
        // 日志文件超过200个时删除前150个
        executor.execute(() -> {
            try {
                String dir = logRoot + File.separator + "app_log";
                File root = new File(dir);
                if (root.exists() && root.isDirectory()) {
                    File[] listFiles = root.listFiles();
                    if (listFiles != null && listFiles.length > 200) {
                        // Sorting oldest first makes the 150 deleted files the oldest. For
                        // example, 201 files leave the 51 newest. The new file does not exist yet
                        // at this point, so it is not counted.
                        Arrays.sort(listFiles, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
                        for (int i = 0; i < 150; i++) {
                            listFiles[i].delete();
                        }
                    }
                }
            } catch (Exception ignored) {
                //ignored
            }
        });
    }

    /**
     * Returns every decrypted line, newest first, as raw JSON strings. If no path is set, it
     * returns without calling the listener. Any exception reports the same fixed message through
     * onError and discards the lines already read.
     */
    public static void readLogs(final LogCallback listener) {
        if (TextUtils.isEmpty(logFilePath)) {
            Log.w(TAG, "文件名为空");
            return;
        }
        executor.execute(() -> {
            try {
                byte[] bytes = FileIOUtils.readFile2BytesByStream(logFilePath);
                // If the file is missing, bytes is null, so this throws and the task ends in
                // onError.
                String str = new String(bytes);
                String[] split = str.split("\n");
                List<String> logs = new ArrayList<>();
                for (String s : split) {
                    String un = decrypt(s, ENCRYPT_KEY);
                    logs.add(un);
                }
                if (!logs.isEmpty()) {
                    Collections.reverse(logs);
                }
                if (listener != null) {
                    listener.onSuccess(logs);
                }
            } catch (Exception e) {
                if (listener != null) {
                    listener.onError("暂无日志");
                }
            }
        });
    }

    /**
     * Returns only the values of the last three entries, newest first. For example, entries A to E
     * give [E, D, C]. An empty or missing file reports the fixed message, while a decrypt or parse
     * failure reports the exception's own message.
     */
    public static void readRecentLogs(final LogCallback listener) {
        if (TextUtils.isEmpty(logFilePath)) {
            Log.w(TAG, "文件名为空");
            return;
        }
        executor.execute(() -> {
            byte[] bytes = FileIOUtils.readFile2BytesByStream(logFilePath);
            if (bytes == null || bytes.length == 0) {
                if (listener != null) {
                    listener.onError("暂无日志");
                }
            } else {
                String str = new String(bytes);
                String[] split = str.split("\n");
                List<String> logs = new ArrayList<>();
                try {
                    for (String s : split) {
                        String un = decrypt(s, ENCRYPT_KEY);
                        LogBean logBean = GsonUtils.fromJson(un, LogBean.class);
                        logs.add(logBean.getValue());
                        // Dropping the head whenever the list exceeds three keeps a sliding window
                        // of the most recent entries.
                        if (logs.size() > 3) {
                            logs.remove(0);
                        }
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onError(e.getMessage());
                    }
                    return;
                }
                if (!logs.isEmpty()) {
                    Collections.reverse(logs);
                }
                if (listener != null) {
                    listener.onSuccess(logs);
                }
            }
        });
    }

    /**
     * With the path empty, the next writeLog starts a new file. Until that write, both readers
     * return early without calling back.
     */
    public static void resetLogFile() {
        logFilePath = "";
    }

    public static void logError(String msg, boolean isH5) {
        writeLog(msg, isH5, "Error");
    }

    /**
     * initLogFile runs on the caller's thread, so its cleanup task is queued ahead of this write.
     * The entry's time is taken when the task runs, not when writeLog is called. Write failures
     * are only printed.
     */
    public static void writeLog(String msg, boolean isH5, String type) {
        if (TextUtils.isEmpty(logFilePath)) {
            initLogFile();
        }
        executor.execute(() -> {
            try {
                LogBean logBean = new LogBean(isH5, TimeUtils.formatTime(System.currentTimeMillis()), type, msg);
                String json = GsonUtils.toJson(logBean);
                String en = encrypt(json, ENCRYPT_KEY);
                String log = en + "\n";
                FileIOUtils.writeFileFromString(logFilePath, log, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public static void logWebViewError(String url, int errorCode, String description) {
        // Combines the app id, the stored server URL and the WebView error into one
        // semicolon-separated message, logged as type "WebView" with isH5 false.
        String api = PreferencesHelper.getUrl(App.getInstance());
        LogUtil.writeLog("AppId: " + SdkManager.getApp_id() + ";" +
                "ServerApi: " + api + ";" +
                "H5 url: " + url + ";" +
                "H5 WebView Error Code : " + errorCode + ";" +
                "H5 WebView Des : " + description + ";", false, "WebView");
    }
}
