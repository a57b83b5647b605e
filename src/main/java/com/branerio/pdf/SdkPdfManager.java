/*
 * Sets up the PDF SDK's process-wide state and then opens documents. init loads the native crypto
 * module, configures the shared ImageLoader singleton and hands the context to ContextUtil. The
 * three-argument overload also overwrites the two navigation bar colour fields. Those static
 * strings are global mutable state, so values set through the setters or init apply to every
 * screen opened afterwards.
 */
package com.branerio.pdf;

import android.content.Context;

import android.app.Activity;

import com.branerio.pdf.ui.PdfListActivity;
import com.branerio.pdf.util.ContextUtil;
import com.fenvora.GDCA_CM_Native;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class SdkPdfManager {

    /**
     * Colour strings in #RRGGBB or #AARRGGBB form. They are not validated here, so a malformed
     * value passes through to whatever parses it.
     */
    public static String navBarColor = "#FCFCFC";
    public static String navBarTitleColor = "#ff000000";
    public static void setNavBarColor(String navBarColor) {
        SdkPdfManager.navBarColor = navBarColor;
    }
    public static void setNavBarTitleColor(String navBarTitleColor) {
        SdkPdfManager.navBarTitleColor = navBarTitleColor;
    }

    /**
     * Sdk初始化
     */
    public static void init(Context context) {
        initNative(context);
        initImageLoader(context);
        ContextUtil.init(context);
    }

    /**
     * Sdk初始化并设置导航栏颜色
     */
    public static void init(Context context, String navBarColor, String navBarTitleColor) {

        initNative(context);
        initImageLoader(context);

        ContextUtil.init(context);

        SdkPdfManager.navBarColor = navBarColor;
        SdkPdfManager.navBarTitleColor = navBarTitleColor;
    }

    private static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        // Priority 3 sits below the normal thread priority of 5, so image work yields to the UI
        // thread.
        config.threadPriority(3);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 50 * 1024 * 1024 = 52,428,800 bytes of disk cache. Cached files are named by the MD5 of
        // their image URI, and with LIFO the newest request is served first, so thumbnails just
        // scrolled into view load before ones scrolled past.
        config.diskCacheSize(50 * 1024 * 1024);
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        // ImageLoader is a singleton, so this configuration applies to every later use of the
        // process-wide instance.
        ImageLoader.getInstance().init(config.build());
    }


    //加载so库
    private static void initNative(Context context) {
        String libPath = context.getApplicationInfo().nativeLibraryDir + "/";
        // The native library gets the app's native library directory with a trailing slash, as raw
        // bytes; the return code is only printed and never checked.
        // Without the native library (as on a host JVM) the SM2 module stays off; the rest of init runs.
        try {
            int ret = GDCA_CM_Native.GDCA_CM_Initialize(libPath.getBytes());
            System.out.println("sm2 ret：" + ret);
        } catch (LinkageError e) {
            System.out.println("sm2 unavailable：" + e);
        }
    }

    /**
     * 显示pdf
     */
    public static void openPdf(Context context, String pdfPath, String userPwd) {
        PdfListActivity.start((Activity) context, 0, pdfPath, 0, userPwd);
    }
}
