package com.branerio.pdf.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

/**
 * Where a downloaded PDF goes: a folder under the app's cache, and a file name from the url's hash.
 */
public class DownloadUtils {

    public static String getDownloadFolder(String url) {
        File folder = new File(ContextUtil.getContext().getCacheDir(), "pdf");
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    public static String getFileName(String url) {
        return HashUtils.hash(url) + ".pdf";
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
