/*
 * Application class that records live activities, detects when the app returns from the
 * background, and starts the SDK, push, crash-report and X5 web view services. `onCreate`
 * publishes the singleton and main-thread handler. It then calls `initServices` only in the
 * `cn.com.branerio.hospital` process and only once `H5DataStore.isAgree()` is true. The lifecycle
 * callbacks are registered in that process by `onCreate`, before any activity starts. They keep
 * `activityRefs` and the two counters current, and they drive the `loginCheckPending` flag. That
 * flag makes the next started activity open the PC login screen when the stored business info is
 * complete.
 */
package com.branerio.app.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.common.controls.dialog.ICommonDialog;
import com.branerio.app.AuthPCLoginActivity;
import com.branerio.app.utils.LogInterceptor;
import com.branerio.pdf.SdkPdfManager;
import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.model.CloudBizInfo;
import com.branerio.sdk.facesign.storage.H5DataStore;
import com.branerio.sdk.facesign.utils.AppContext;
import com.branerio.sdk.facesign.utils.CrashLogger;
import com.branerio.sdk.facesign.utils.PreferencesHelper;
import com.branerio.sdk.facesign.utils.StringUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;

import java.lang.ref.SoftReference;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class App extends Application {
    /**
     * Assigned in `onCreate`, so `getInstance` and `initSdk` see null before the application has
     * been created.
     */
    private static App instance;
    private static Handler mainHandler;
    /**
     * Keyed by each activity's `toString()`; soft references let a finished activity be collected
     * even if its destroy callback has not yet removed the entry.
     */
    private Map<String, SoftReference<Activity>> activityRefs = new HashMap<>();
    private ICommonDialog commonDialog;
    /**
     * Both counters change only inside the lifecycle callbacks, which `onCreate` registers before
     * any activity starts, so they equal the created and started activities.
     */
    private int createdActivityCount;
    private int startedActivityCount;
    /**
     * Set when the started count falls to 0, and cleared by the next `onActivityStarted`, which
     * then runs the PC login check once.
     */
    private boolean loginCheckPending;
    private boolean servicesReady;

    public static int getActivityCount() {
        if (instance == null) {
            return 0;
        }
        return instance.createdActivityCount;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance == null ? null : instance.getApplicationContext();
    }

    /**
     * True once `initServices` has run.
     */
    public boolean isReady() {
        return servicesReady;
    }

    private boolean isAppDebug() {
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private void initX5WebView() {
        // 在调用TBS初始化、创建WebView之前进行如下配置
        //x5内核允许非WiFi下载
        QbSdk.setDownloadWithoutWifi(true);

        // Pre-initialisation is skipped when the TBS core is already initialised.
        if (!QbSdk.isTbsCoreInited()) {

            QbSdk.preInit(getApplicationContext(), null);
        }
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
            }

            @Override
            public void onViewInitFinished(boolean b) {
                if (b)
                    QbSdk.forceSysWebView();
                Log.d("App", "x5内核使用：" + b);
            }

        };

        //初始化X5内核
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("use_speedy_classloader", true);
        map.put("use_private_classloader", true);
        map.put("use_dexloader_service", true);
        // The settings map is applied before `initX5Environment` so the loader options are in
        // place when the core loads.
        QbSdk.initTbsSettings(map);
        Log.d("App", "initX5WebView：---");
        //x5内核初始化接口
        QbSdk.initX5Environment(getApplicationContext(), cb);
        QbSdk.forceSysWebView();
    }

    private void markLoginCheckPending(Activity activity) {
        loginCheckPending = true;
    }

    private void markLoginChecked(Activity activity) {
        loginCheckPending = false;
    }

    private void registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                // Lifecycle callbacks run on the main thread, so these plain int counters and the
                // HashMap are not updated concurrently.
                createdActivityCount++;
                activityRefs.put(activity.toString(), new SoftReference<>(activity));
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                createdActivityCount--;
                activityRefs.remove(activity.toString());
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // During a switch from A to B, B starts before A stops, so the count goes 1 → 2 →
                // 1 and never hits 0; only leaving the app drops it to 0.
                startedActivityCount++;
                if (loginCheckPending) {
                    // The flag is cleared before the checks, so a return to the foreground
                    // triggers at most one launch even when the conditions fail.
                    markLoginChecked(activity);
                    CloudBizInfo bizInfo = CloudBizInfo.getInstance(activity);
                    // PC login starts only if the user has agreed and both the relBizNo and the
                    // jpushUuid are non-empty.
                    if(H5DataStore.isAgree() && !StringUtils.isEmpty(bizInfo.getRelBizNo()) && !StringUtils.isEmpty(bizInfo.getJpushUuid())) {
                        Log.w("Activ", "onActivityStarted: ");
                        JPushInterface.clearAllNotifications(getApplicationContext());
                        AuthPCLoginActivity.launchPcLogin(activity, bizInfo.getRelBizNo(), bizInfo.getJpushUuid());
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivityCount--;
                // 应用切到后台
                if (startedActivityCount == 0) {
                    markLoginCheckPending(activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }
        });
    }

    /**
     * Does nothing until a site URL has been saved in preferences; the self site is set before
     * `SdkManager.init` is called.
     */
    public static void initSdk() {
        String siteUrl = PreferencesHelper.getUrl(getInstance());
        if (!TextUtils.isEmpty(siteUrl)) {
            SdkManager.setSelfSite(getInstance(), siteUrl);
            SdkManager.init(getInstance(), "YOUR_APP_ID", "YOUR_APP_SECRET");
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before classes in secondary dex files are touched by
        // `onCreate`.
        MultiDex.install(this);

    }

    /**
     * Finishes every tracked activity whose simple class name differs from that of `tClass`, then
     * rebuilds the map with only the kept instance. Matching is by simple name, so same-named
     * classes in other packages are also kept. If several instances match, none is finished, but
     * only the last one iterated stays tracked.
     */
    public final <T> void backToActivity(Class<T> tClass) {
        Activity activity = null;
        for (Map.Entry<String, SoftReference<Activity>> next : activityRefs.entrySet()) {
            SoftReference<Activity> activityRef = next.getValue();

            // A cleared soft reference is skipped; its activity is already unreachable.
            Activity tempActivity = activityRef.get();
            if (tempActivity != null) {
                String tempActivityName = tempActivity.getClass().getSimpleName();
                String exceptActivityName = tClass.getSimpleName();
                if (!tempActivityName.equals(exceptActivityName)) {
                    tempActivity.finish();
                } else {
                    activity = tempActivity;
                }
            }
        }
        activityRefs.clear();
        if (activity != null) {
            SoftReference<Activity> softReference = new SoftReference<>(activity);
            activityRefs.put(activity.toString(), softReference);
        }
    }

    public void initServices() {
        SdkManager.setInterceptor(new LogInterceptor());
        SdkManager.setPublicSite(true);
        SdkManager.setNavBarColor("#FCFCFC");
        SdkManager.setNavBarTitleColor("#000000");
        SdkPdfManager.init(this, "#FCFCFC", "#000000");
        JPushInterface.init(this);

        // When the app is debuggable, SDK HTTP debugging and JPush debug mode are turned on, and
        // the same value is passed to `initCrashReport`.
        if (isAppDebug()) {
            SdkManager.setHttpDebug(true);
            JPushInterface.setDebugMode(true);
        }

        //初始化bugly错误收集
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        strategy.setDeviceID("definedId");
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", isAppDebug(), strategy);

        //初始化x5内核
        initX5WebView();
        servicesReady = true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The handler and the instance are set first so that the static accessors work for
        // everything started below.
        mainHandler = new Handler(Looper.getMainLooper());
        instance = this;
        AppContext.init(this);
        String processName = getCurrentProcessName();

        // Services start only in the process with this exact name and after agreement. A null
        // process name never matches, so it skips them too.
        if ("cn.com.branerio.hospital".equals(processName)) {
            registerActivityCallbacks();
            if (H5DataStore.isAgree()) {
                initServices();
            }
        }

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        CrashLogger.logThrottled("App_onLowMemory()_低内存");
    }

    public boolean isLoginCheckPending() {
        return loginCheckPending;
    }

    public String getCurrentProcessName() {
        // API 28+ exposes the process name directly; older versions read it from
        // `ActivityThread.currentProcessName` through reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        String processName = null;
        try {
            Class<?> cls = Class.forName("android.app.ActivityThread", false, Application.class.getClassLoader());
            Method declaredMethod = cls.getDeclaredMethod("currentProcessName");
            declaredMethod.setAccessible(true);
            Object invoke = declaredMethod.invoke(null);
            if (invoke instanceof String) {
                processName = (String) invoke;
            }
        } catch (Throwable e) {
        }
        return processName;
    }
}
