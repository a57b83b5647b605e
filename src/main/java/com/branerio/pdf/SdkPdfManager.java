package com.branerio.pdf;

import android.content.Context;

import com.e.a.a.a.b.c_2;
import com.e.a.b.a.g;
import com.e.a.b.d_2;
import com.e.a.b.e_2;
import com.branerio.pdf.ui.PdfActivity;
import com.branerio.pdf.util.ContextUtil;
import com.fenvora.GDCA_CM_Native;

/**
 * Static holder for the SDK's navigation bar colours; the values are read as colour strings, and
 * init(context, ...) overwrites both.
 */
public class SdkPdfManager {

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

        // Assigned after native and image-loader setup, so a failure in those steps leaves the
        // previous colours in place.
        SdkPdfManager.navBarColor = navBarColor;
        SdkPdfManager.navBarTitleColor = navBarTitleColor;
    }

    private static void initImageLoader(Context context) {
        e_2.a_2 config = new e_2.a_2(context);
        config.b(3);
        config.a();
        config.b(new c_2());
        config.f(50 * 1024 * 1024);
        // The most recently queued image task runs first, so thumbnails scrolled into view load
        // before older requests.
        config.a(g.LIFO);
        config.b();
        d_2.a().a(config.c());
    }


    //加载so库
    private static void initNative(Context context) {
        String libPath = context.getApplicationInfo().nativeLibraryDir + "/";
        // The native library gets the app's native library directory with a trailing slash, as raw
        // bytes; the return code is only printed and never checked.
        int ret = GDCA_CM_Native.GDCA_CM_Initialize(libPath.getBytes());
        System.out.println("sm2 ret：" + ret);
    }

    /**
     * 显示pdf
     */
    public static void openPdf(Context context, String pdfPath, String userPwd) {
        PdfActivity.start(context, pdfPath, userPwd);
    }
}
