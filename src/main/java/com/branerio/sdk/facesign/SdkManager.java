/*
 * Serves as the single entry point of the signing SDK. A lazily created singleton holds
 * process-wide static settings: app credentials, base URL, voucher id, SMS uuid and bar colors. It
 * also holds per-instance state: the initialized flag, the PIN mode, a retry counter and one-shot
 * listeners. init or init2 must run first, because many flows report SDK_CHECK_ERROR until one of
 * them sets initialized. Each flow sends a request through an API helper with a RequestCallBack,
 * parses the ResponseContent body with Gson or JsonUtils, and often checks for a local key file
 * through KeyManager. It then hands off to a PIN, sign-flow or login manager, and turns that
 * manager's integer result (1 meaning success) into the caller's listener call.
 */
package com.branerio.sdk.facesign;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.branerio.sdk.facesign.activate.SetupCertActivity;
import com.branerio.sdk.facesign.activate.WorkerIDInputActivity;
import com.branerio.sdk.facesign.api.CertApi;
import com.branerio.sdk.facesign.api.FileSignApi;
import com.branerio.sdk.facesign.api.PushLoginApi;
import com.branerio.sdk.facesign.api.SignRequests;
import com.branerio.sdk.facesign.calogin.CaLoginManager;
import com.branerio.sdk.facesign.certification.CertificationManager;
import com.branerio.sdk.facesign.vivo.VivoFaceVerifier;
import com.branerio.sdk.facesign.t.FaceVerifyFacade;
import com.branerio.sdk.facesign.identity.GdcaIdentityCompareListener;
import com.branerio.sdk.facesign.identity.GdcaIdentityOcrListener;
import com.branerio.sdk.facesign.identity.IdentityManager;
import com.branerio.sdk.facesign.model.AppearanceInfo;
import com.branerio.sdk.facesign.model.AuthInfo;
import com.branerio.sdk.facesign.model.CaTaskData;
import com.branerio.sdk.facesign.model.CloudCert;
import com.branerio.sdk.facesign.model.GdcaCertModel;
import com.branerio.sdk.facesign.model.MutipleSignData;
import com.branerio.sdk.facesign.model.PersonAuthInfo;
import com.branerio.sdk.facesign.model.ProtocolSignHash;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.model.SignP7;
import com.branerio.sdk.facesign.model.SignSerial;
import com.branerio.sdk.facesign.pin.PinManager;
import com.branerio.sdk.facesign.pin.PinProtocolType;
import com.branerio.sdk.facesign.w.b.SignFlowManager;
import com.branerio.sdk.facesign.utils.ApiUtils;
import com.branerio.sdk.facesign.utils.DeviceInfoUtils;
import com.branerio.sdk.facesign.utils.JsonUtils;
import com.branerio.sdk.facesign.utils.KeyManager;
import com.branerio.sdk.facesign.utils.LoadingDialogHelper;
import com.branerio.sdk.facesign.utils.PreferencesHelper;
import com.branerio.sdk.facesign.utils.StringUtils;
import com.branerio.sdk.facesign.writing.HandwritingSignatureActivity;
import com.branerio.pdf.SdkPdfManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.lzy.okgo.model.HttpHeaders;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PushLoginApi.PushLoginService so the push-login calls run on this same singleton.
 * confirmLogin, cancelJpush, checkJpush and the jpushUuid variant of getAuthInfo pass the raw
 * ResponseContent to the callback on any onSuccess without testing isSuccess, so their callers
 * must read the body code themselves. registerJpush is the only push call that tests isSuccess,
 * and it retries through queryWithRetry.
 */
public class SdkManager implements PushLoginApi.PushLoginService {

    /**
     * Log tag used by init, init2 and setSelfSite when they print the chosen app_id or base URL.
     */
    public static String TAG = "com.branerio.sdk.facesign.SdkManager";

    /**
     * Declared volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed object rather than a partly built one.
     */
    private volatile static SdkManager instance;
    /**
     * app_id and app_secret are static and are set by init, init2 or restoreSite. A non-empty app
     * id saved in preferences wins over the arguments passed to init.
     */
    public static String app_id;
    public static String app_secret;
    /**
     * Process-wide and overwritten at the start of signFile, signFiles, signHash, signHashs,
     * createCert, both caLogin entry points and the bizNo-based flows. A second flow started
     * before the first finishes replaces the value the first one set.
     */
    public static String voucherId;
    /**
     * Filled by startCertApply with the resultMsg of a successful SMS verification, before the PIN
     * or non-PIN certificate step runs.
     */
    public static String smsCodeValidUuid;
    /**
     * 查询证书时的 checkPinProtocol：1 表示同时校验免PIN协议（未签协议时服务端返回 710002）
     */
    private String protocolId = "1";
    public static boolean enabledFlag = false;
    /**
     * Kept as plain strings. setNavBarColor and setNavBarTitleColor replace them as given, and
     * nothing here checks the format.
     */
    public static String navBarColor = "#FFd61400";//导航栏背景色
    public static String navBarTitleColor = "#ffffff";//导航标题字体色
    /**
     * 微众人脸核身登录进行中
     */
    public static boolean g = false;

    /**
     * Read only inside init when the OkHttp client is built. setHttpDebug must therefore be called
     * before init for the body-level logging interceptor to be added.
     */
    public static boolean httpDebug = false;

    /**
     * Set by setSelfSite and never cleared in this class. Once it is true, setPublicSite returns
     * without touching ApiUtils.baseUrl, so a self-hosted site cannot be switched back by that
     * call.
     */
    static boolean siteSelected = false;
    /**
     * Instance flag set to true by both init and init2. Many public flows, and signHashFlow,
     * signSerialFlow and signSingleFlow, test it before sending any request.
     */
    private boolean initialized = false;
    /**
     * Counts registerJpush retries in queryWithRetry. It is an instance field, so all calls on the
     * singleton share it. It is reset to 0 when registerJpush starts and after the retry limit is reached.
     */
    private int retryCount = 0;

    /**
     * Static and read only while init builds the client. It must be set with setInterceptor before
     * init, or it is never added.
     */
    private static Interceptor interceptor;

    /**
     * Starts as the HAND_PIN type, and signInternal overwrites it with the status it receives.
     * signHashFlow and signSingleFlow compare it with AUTO_PIN to choose automatic signing or the
     * PIN dialog, and getmProtocolStatus returns it.
     */
    int pinType = PinProtocolType.HAND_PIN.getType();
    boolean flagUnused = false;

    /**
     * 双重校验加锁的单例模式
     *
     * @return
     */
    public static SdkManager getInstance() {
        // The first check runs without a lock, so calls after creation skip synchronization. The
        // second check inside the lock stops two threads that both saw null from building two
        // instances.
        if (instance == null) {
            synchronized (SdkManager.class) {
                if (instance == null) {
                    instance = new SdkManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化OKGo 和 核心工具
     * @param ctx
     * @param appId
     * @param secret
     */
    public static void init(Application ctx, String appId, String secret) {
        // PreferencesHelper returns a two-element array: index 0 is the saved app id and index 1
        // the saved secret.
        final String[] cachedData = PreferencesHelper.getAppIdAndSecret(ctx);
        final String savedAppId = cachedData[0];
        final String savedAppSecret = cachedData[1];
        // Only the saved id is tested. When it is non-empty, the saved secret is taken as it is,
        // even if empty. When it is empty, both method arguments are used instead.
        if (!TextUtils.isEmpty(savedAppId)) {
            app_id = savedAppId;
            app_secret = savedAppSecret;
        } else {
            app_id = appId;
            app_secret = secret;
        }
        Log.d(TAG, "---init app_id=" + app_id);
        // Prepares the key directory before any flow asks KeyManager.hasKeyFile whether this
        // device holds a certificate key.
        KeyManager.initKeyDir(ctx);
        // Set before the HTTP setup, so an exception in the try block below still leaves the SDK
        // marked initialized; that exception is only printed.
        getInstance().initialized = true;

        try {
            // These become OkGo common headers on every request: mediumType fixed to "1", the
            // device id, the OS version, manufacturer and model joined by one space, and the host
            // app's versionName. getPackageInfo can throw NameNotFoundException, which the catch
            // below absorbs.
            HttpHeaders headers = new HttpHeaders();
            headers.put("mediumType", "1");
            headers.put("medium", DeviceInfoUtils.getDeviceId2(ctx));
            headers.put("sysVersion", DeviceInfoUtils.getOsVersion());
            headers.put("phoneModel", DeviceInfoUtils.getManufacturer() + " " + DeviceInfoUtils.getModel());
            headers.put("appVersion", ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName);

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // 30000 ms, that is 30 seconds, each for read, write and connect, so one stalled
            // request can hold a flow for up to half a minute per phase before onTimeout or
            // onError fires.
            builder.readTimeout(30000, TimeUnit.MILLISECONDS);
            builder.writeTimeout(30000, TimeUnit.MILLISECONDS);
            builder.connectTimeout(30000, TimeUnit.MILLISECONDS);
            // The logger prints whole request and response bodies at BODY level, and only if
            // httpDebug was already true when init ran.
            if (httpDebug) {
                HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor("sdk");
                //log打印级别，决定了log显示的详细程度
                logInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);
                //log颜色级别，决定了log在控制台显示的颜色
                logInterceptor.setColorLevel(Level.INFO);
                builder.addInterceptor(logInterceptor);
            }
            // OkHttp runs application interceptors in the order they were added, so with both
            // present the logging interceptor runs before the custom one.
            if (interceptor != null) {
                builder.addInterceptor(interceptor);
            }

            // NO_CACHE together with a retry count of 0 means OkGo neither serves cached replies
            // nor retries failed calls. registerJpush does its own retries in queryWithRetry.
            OkGo.getInstance().init(ctx) //必须调用初始化
                    .setOkHttpClient(builder.build())
                    .setCacheMode(CacheMode.NO_CACHE) //全局统一缓存模式，不使用缓存
                    .setCacheTime(-1)   //全局统一缓存时间，永不过期
                    .setRetryCount(0)   //全局统一超时重连次数，不重连
                    .addCommonHeaders(headers);
        } catch (Exception ex) {
            // Failures while building headers or the client are printed and not reported. The
            // caller of init gets no sign that OkGo may be unconfigured.
            ex.printStackTrace();
        }
    }

    /**
     * 仅初始化核心工具
     *
     * @param ctx
     * @param appId
     * @param secret
     */
    public static void init2(Application ctx, String appId, String secret) {
        // Same credential choice and key directory setup as init, and it also sets initialized. It
        // leaves OkGo, the timeouts and the common headers as they are.
        final String[] cachedData = PreferencesHelper.getAppIdAndSecret(ctx);
        final String savedAppId = cachedData[0];
        final String savedAppSecret = cachedData[1];
        if (!TextUtils.isEmpty(savedAppId)) {
            app_id = savedAppId;
            app_secret = savedAppSecret;
        } else {
            app_id = appId;
            app_secret = secret;
        }
        Log.d(TAG, "---init app_id=" + app_id);
        KeyManager.initKeyDir(ctx);
        getInstance().initialized = true;
    }

    //已保存的地址不是云签地址时，切换到该地址并恢复保存的app_id、app_secret
    public static void restoreSite(Context context) {
        String savedUrl = PreferencesHelper.getUrl(context);
        // The comparison ignores case. When the saved URL equals the cloud URL, nothing changes at
        // all, neither the base URL nor the credentials.
        if (!savedUrl.equalsIgnoreCase(SdkConfig.CLOUD_SIGN_URL)) {
            // setSelfSite also sets siteSelected, so setPublicSite calls made after a restore
            // leave the base URL alone.
            setSelfSite(context, savedUrl);
            final String[] cachedData = PreferencesHelper.getAppIdAndSecret(context);
            final String savedAppId = cachedData[0];
            final String savedAppSecret = cachedData[1];
            // Unlike init, an empty saved id leaves the current app_id and app_secret untouched
            // rather than replacing them.
            if (!TextUtils.isEmpty(savedAppId)) {
                app_id = savedAppId;
                app_secret = savedAppSecret;
            }
        }
    }

    /**
     * 是否打印网络请求日志
     *
     * @param isDebug
     */
    public static void setHttpDebug(boolean isDebug) {
        httpDebug = isDebug;
    }

    public static void setInterceptor(Interceptor interceptor) {
        SdkManager.interceptor = interceptor;
    }

    public static void setNavBarColor(String color) {
        navBarColor = color;
    }

    public static void setNavBarTitleColor(String color) {
        navBarTitleColor = color;
    }


    /**
     * @param isDebug
     */
    public static void setPublicSite(boolean isDebug) {
        if (siteSelected) {
            return;
        }
        // isDebug true selects CLOUD_SIGN_URL and false selects HOSPITAL_BASE_URL, with no
        // "getway/" suffix added, unlike setSelfSite.
        ApiUtils.baseUrl = isDebug ? SdkConfig.CLOUD_SIGN_URL : SdkConfig.HOSPITAL_BASE_URL;
    }

    public static void setSelfSite(Context context, String domainBase) {
        // Set first so setPublicSite can no longer override the base. This holds even when the URL
        // chosen below comes from preferences rather than from domainBase.
        siteSelected = true;
        // A saved URL takes precedence, and domainBase is used only when nothing is saved. In both
        // cases exactly one slash joins the base and "getway/": a base "x/app/" becomes
        // "x/app/getway/", and "x/app" also becomes "x/app/getway/".
        if (TextUtils.isEmpty(PreferencesHelper.getUrl(context))) {
            if (domainBase.endsWith("/")) {
                ApiUtils.baseUrl = domainBase + "getway/";
            } else {
                ApiUtils.baseUrl = domainBase + "/getway/";
            }
        } else {
            if (PreferencesHelper.getUrl(context).endsWith("/")) {
                ApiUtils.baseUrl = PreferencesHelper.getUrl(context) + "getway/";
            } else {
                ApiUtils.baseUrl = PreferencesHelper.getUrl(context) + "/getway/";
            }
        }
        Log.d(TAG, "---setSelfSite=" + ApiUtils.baseUrl);
    }

    public static void setSmsCodeValidUuid(String smsCodeValidUuid) {
        SdkManager.smsCodeValidUuid = smsCodeValidUuid;
    }

    public static void setVoucherId(String voucherId) {
        SdkManager.voucherId = voucherId;
    }

    /**
     * 提供 app的id 和 Sign值
     *
     * @return
     */
    public static String getApp_id() {
        return app_id;
    }

    public static String getApp_secret() {
        return app_secret;
    }

    /**
     * 获取证书
     *
     * @param context
     * @param voucherId
     * @param callBack
     */
    public void getCertInfo(final Context context, final String voucherId, final GdcaCertResultListener callBack) {
        // Shows the loading dialog in onBefore and hides it in onAfter. Every outcome, including a
        // thrown exception, goes to the listener, and the listener may be null throughout.
        try {
            SignRequests.queryCertInfo(context, voucherId, new RequestCallBack() {
                @Override
                public void onBefore() {
                    LoadingDialogHelper.getInstance().showLoading(context);
                }

                @Override
                public void onAfter() {
                    LoadingDialogHelper.getInstance().dismissLoading();
                }

                @Override
                public void onError(int code, Call call, Exception e) {
                    if (callBack != null) {
                        callBack.onResultError(code, e.getMessage());
                    }
                }

                @Override
                public void onFail(int code, String msg) {
                    if (callBack != null) {
                        callBack.onResultError(code, msg);
                    }
                }

                @Override
                public void onSuccess(ResponseContent body) throws JSONException {
                    // A failed body forwards the server's own code and message, while transport
                    // problems arrive through onError or onFail instead.
                    if (body.isSuccess()) {
                        CloudCert certInfo = JsonUtils.getInstance().fromJson(body.getContent(), CloudCert.class);
                        // An empty parsed certificate is reported as an error even though the
                        // request succeeded.
                        if (certInfo != null) {
                            if (callBack != null) {
                                callBack.onResultSuccess(certInfo);
                            }
                        } else {
                            if (callBack != null) {
                                callBack.onResultError(CaErrorCode.OTHER_ERROR.getErrorCode(), "获取信息为空");
                            }
                        }
                    } else {
                        if (callBack != null) {
                            callBack.onResultError(body.getCode(), body.getMessage());
                        }
                    }
                }

                @Override
                public void onTimeout(boolean needRetry, String reason) {
                    // Calls the base onTimeout first, then reports NETWORK_TIMEOUT_ERROR with that
                    // code's standard message.
                    super.onTimeout(needRetry, reason);
                    if (callBack != null) {
                        callBack.onResultError(CaErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), CaErrorCode.NETWORK_TIMEOUT_ERROR.getMsg());
                    }
                }
            });
        } catch (Exception e) {
            // An exception thrown while the request is being built is reported as OTHER_ERROR with
            // the exception message.
            if (callBack != null) {
                callBack.onResultError(CaErrorCode.OTHER_ERROR.getErrorCode(), e.getMessage());
            }
        }
    }


    /**
     * 查询工号证书授权时效及使用量
     *
     * @param context    应用程序上下文
     * @param voucherId  工号凭证
     * @param callBack   获取回调
     */
    public void getAuthInfo(Context context, String voucherId, final AuthInfoCallback callBack) {
        // callBack is used without null checks, so callers must pass one. Only JSONException is
        // caught around the request call.
        try {
            SignRequests.queryAuthEabTimeAndCount(context, voucherId, new RequestCallBack() {
                @Override
                public void onError(int code, Call call, Exception e) {
                    callBack.onError(code, e.getMessage());
                }

                @Override
                public void onFail(int code, String msg) {
                    callBack.onError(code, msg);
                }

                @Override
                public void onSuccess(ResponseContent body) throws JSONException {
                    // Three outcomes. A success parses AuthInfo and calls onResult(true, info).
                    // Server code 1 calls onResult(false, null) rather than onError. Any other
                    // code goes to onError with the server's code and message.
                    if (body.isSuccess()) {
                        AuthInfo authInfo = JsonUtils.getInstance().fromJson(body.getContent(), AuthInfo.class);
                        callBack.onResult(true, authInfo);
                    } else {
                        if (body.getCode() == 1) {
                            //没有授权
                            callBack.onResult(false, null);
                        } else {
                            callBack.onError(body.getCode(), body.getMessage());
                        }
                    }
                }


                @Override
                public void onTimeout(boolean needRetry, String reason) {
                    super.onTimeout(needRetry, reason);
                    // A timeout becomes onError with NETWORK_TIMEOUT_ERROR after the base
                    // onTimeout has run.
                    callBack.onError(CaErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), CaErrorCode.NETWORK_TIMEOUT_ERROR.getMsg());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            callBack.onError(CaErrorCode.OTHER_ERROR.getErrorCode(), e.getMessage());
        }
    }

    /**
     * 获取个人手写签名信息
     *
     * @param context  应用程序上下文
     */
    public void getSignImage(final Context context, String voucherId, final SignImageCallback callBack) {
        try {
            // Wraps the request in the loading dialog. callBack has no null checks, so it must be
            // non-null.
            SignRequests.queryMyAppearance(context, voucherId, new RequestCallBack() {
                @Override
                public void onError(int code, Call call, Exception e) {
                    callBack.onError(code, e.getMessage());
                }

                @Override
                public void onFail(int code, String msg) {
                    callBack.onError(code, msg);
                }

                @Override
                public void onSuccess(ResponseContent body) {
                    if (body.isSuccess()) {
                        AppearanceInfo info = JsonUtils.getInstance().fromJson(body.getContent(), AppearanceInfo.class);
                        // Only the fileBase64Data of the parsed AppearanceInfo reaches the caller;
                        // the other fields of the reply are dropped.
                        callBack.onSuccess(info.getFileBase64Data());
                    } else {
                        callBack.onError(body.getCode(), body.getMessage());
                    }
                }

                @Override
                public void onBefore() {
                    LoadingDialogHelper.getInstance().showLoading(context);
                }

                @Override
                public void onAfter() {
                    LoadingDialogHelper.getInstance().dismissLoading();
                }

                @Override
                public void onTimeout(boolean needRetry, String reason) {
                    super.onTimeout(needRetry, reason);
                    callBack.onError(CaErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), CaErrorCode.NETWORK_TIMEOUT_ERROR.getMsg());
                }
            });
        } catch (Exception e) {
            callBack.onError(CaErrorCode.OTHER_ERROR.getErrorCode(), e.getMessage());
        }
    }


    /**
     * 校验工号是否已授权
     * @param context          应用程序上下文
     * @param voucherId        工号
     * @param resultListener   回调
     */
    public void checkAuthorized(final Context context,String voucherId,final GdcaResultListener resultListener) {
        try {
            // onBefore and onAfter are empty, so this check shows no loading dialog. On success
            // the raw content string is passed on without parsing.
            SignRequests.isAuthorized(context, voucherId, new RequestCallBack() {
                @Override
                public void onError(int code, Call call, Exception e) {
                    resultListener.onResultError(code, e.getMessage());
                }

                @Override
                public void onFail(int code, String msg) {
                    resultListener.onResultError(code, msg);
                }

                @Override
                public void onSuccess(ResponseContent body) throws JSONException {
                    if (body.isSuccess()) {
                        resultListener.onResultSuccess(body.getContent());
                    } else {
                        resultListener.onResultError(body.getCode(), body.getMessage());
                    }
                }

                @Override
                public void onTimeout(boolean needRetry, String reason) {
                    super.onTimeout(needRetry, reason);
                    resultListener.onResultError(CaErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), CaErrorCode.NETWORK_TIMEOUT_ERROR.getMsg());
                }

                @Override
                public void onBefore() {
                }

                @Override
                public void onAfter() {
                }
            });
        } catch (Exception e) {
            resultListener.onResultError(CaErrorCode.OTHER_ERROR.getErrorCode(), e.getMessage());
        }
    }

    /**
     * 更新证书类型
     *
     * @param context          应用程序上下文
     * @param voucherId        工号
     * @param certType         证书类型
     * @param resultListener   回调
     */
    public void updateCertType(final Context context, final String voucherId, int certType, final GdcaResultListener resultListener) {
        try {
            // certType goes to SignRequests.queryCertOverdue. A success carries an empty string,
            // so callers should rely on which callback fires, not its text.
            SignRequests.queryCertOverdue(context, voucherId, certType, new RequestCallBack() {
                @Override
                public void onError(int code, Call call, Exception e) {
                    resultListener.onResultError(code, e.getMessage());
                }

                @Override
                public void onFail(int code, String msg) {
                    resultListener.onResultError(code, msg);
                }

                @Override
                public void onSuccess(ResponseContent body) throws JSONException {
                    if (body.isSuccess()) {
                        resultListener.onResultSuccess("");
                    } else {
                        resultListener.onResultError(body.getCode(), body.getMessage());
                    }
                }

                @Override
                public void onTimeout(boolean needRetry, String reason) {
                    super.onTimeout(needRetry, reason);
                    resultListener.onResultError(CaErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), CaErrorCode.NETWORK_TIMEOUT_ERROR.getMsg());
                }

                @Override
                public void onAfter() {
                }

                @Override
                public void onBefore() {
                }
            });
        } catch (Exception e) {
            resultListener.onResultError(CaErrorCode.OTHER_ERROR.getErrorCode(), e.getMessage());
        }
    }

    /**
     * 取消授权
     *
     * @param context        应用程序上下文
     * @param voucherId      工号
     * @param resultListener 回调
     */
    public void cancelAuthorization(final Context context, String voucherId, final GdcaResultListener resultListener) {
        try {
            // Unlike the other query wrappers, both hooks call their base versions before showing
            // or hiding the loading dialog.
            SignRequests.removeSignAuth(context, voucherId, new RequestCallBack() {
                @Override
                public void onAfter() {
                    super.onAfter();
                    LoadingDialogHelper.getInstance().dismissLoading();
                }

                @Override
                public void onError(int code, Call call, Exception e) {
                    resultListener.onResultError(code, e.getMessage());
                }

                @Override
                public void onBefore() {
                    super.onBefore();
                    LoadingDialogHelper.getInstance().showLoading(context);
                }

                @Override
                public void onFail(int code, String msg) {
                    resultListener.onResultError(code, msg);
                }

                @Override
                public void onSuccess(ResponseContent body) throws JSONException {
                    if (body.isSuccess()) {
                        // A success reports a fixed text; the content of the body is not read.
                        resultListener.onResultSuccess("取消授权成功");
                    } else {
                        resultListener.onResultError(body.getCode(), body.getMessage());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            resultListener.onResultError(CaErrorCode.OTHER_ERROR.getErrorCode(), e.getMessage());
        }
    }

    /**
     * 授权
     *
     * @param context        应用程序上下文
     * @param voucherId      工号
     * @param resultCallback 回调
     */
    public void authorize(Context context, String voucherId, GdcaResultListener resultCallback) {
        // Convenience overload that always asks for the face scan.
        authorize(context, voucherId, true, resultCallback);
    }

    /**
     * 授权
     *
     * @param context        应用程序上下文
     * @param voucherId      工号
     * @param isShowFaceScan 是否显示人脸识别
     * @param resultCallback 回调
     */
    public void authorize(Context context, String voucherId, boolean isShowFaceScan, final GdcaResultListener resultCallback) {
        // Uses the SignFlowManager imported from the w.b package. resultCode 1 maps to a fixed
        // success text, and anything else forwards errorCode and msg unchanged.
        SignFlowManager.getInstance().requestPinWithFace(context, voucherId, true, isShowFaceScan, new SignFlowManager.ResultListener() {
            @Override
            public void onResult(int resultCode, int errorCode, String msg) {
                if (resultCode == 1) {
                    if (resultCallback != null) {
                        resultCallback.onResultSuccess("授权成功");
                    }
                } else {
                    if (resultCallback != null) {
                        resultCallback.onResultError(errorCode, msg);
                    }
                }
            }
        });
    }

    /**
     * 重置证书
     *
     * @param context       上下文
     * @param voucherId     工号
     * @param callBack      回调
     */
    public void resetCert(final Context context, final String voucherId, final GdcaResultListener callBack) {
        // Two steps in order: SMS verification, then a PIN setting screen that can be skipped. The
        // second step starts only when the first returns 1.
        PinManager.getInstance().startSmsVerify(context, voucherId, new PinManager.SmsCodeListener() {
            @Override
            public void onResult(int resultCode, String resultMsg, ResponseContent resultData) {
                if (resultCode == 1) {
                    PinManager.getInstance().openPinSettingSkippable(context, voucherId, new PinManager.SettingListener() {
                        @Override
                        public void onError3(int resultCode, int errorCode, String msg) {
                            if (resultCode == 1) {
                                // The loading dialog is dismissed on both outcomes of the PIN
                                // setting step before the listener is told.
                                LoadingDialogHelper.getInstance().dismissLoading();
                                if (callBack != null) {
                                    callBack.onResultSuccess("证书重置成功");
                                }
                            } else {
                                LoadingDialogHelper.getInstance().dismissLoading();
                                if (callBack != null) {
                                    callBack.onResultError(errorCode, msg);
                                }
                            }

                        }
                    });
                } else {
                    // Any SMS result other than 1 is reported as USER_CANCEL_CODE, whatever
                    // resultMsg says.
                    LoadingDialogHelper.getInstance().dismissLoading();
                    if (callBack != null) {
                        callBack.onResultError(CaErrorCode.USER_CANCEL_CODE.getErrorCode(), CaErrorCode.USER_CANCEL_CODE.getMsg());
                    }
                }
            }
        });
    }

    /**
     * 修改PIN码
     *
     * @param context       上下文
     * @param voucherId     工号
     * @param callBack      回调
     */
    public void changePin(final Context context, String voucherId, final GdcaResultListener callBack) {
        // openPinCheck reports only a result code. 1 becomes a success text, and every other value
        // is reported as a user cancel.
        PinManager.getInstance().openPinCheck(context, voucherId, new PinManager.ResetFinishListener() {
            @Override
            public void onFinish(int resultCode) {
                if (resultCode == 1) {
                    if (callBack != null) {
                        callBack.onResultSuccess("修改PIN码成功");
                    }
                } else {
                    if (callBack != null) {
                        callBack.onResultError(CaErrorCode.USER_CANCEL_CODE.getErrorCode(), CaErrorCode.USER_CANCEL_CODE.getMsg());
                    }
                }
            }
        });
    }

    /**
     * @param context       上下文
     * @param voucherId     工号
     * @param jpushUuid     推送的uuid
     * @param callback      回调
     */
    @Override
    public void registerJpush(Context context, String voucherId, String jpushUuid, final ResultCallback<ResponseContent> callback) {
        // TextUtils.isEmpty treats null and "" alike. Each missing argument is reported with its
        // own message before any request is sent.
        if (TextUtils.isEmpty(voucherId)) {
            if (callback != null) {
                callback.onError(CaErrorCode.OTHER_ERROR.getErrorCode(), "工号不能为空");
            }
            return;
        }
        if (TextUtils.isEmpty(jpushUuid)) {
            if (callback != null) {
                callback.onError(CaErrorCode.OTHER_ERROR.getErrorCode(), "jpushUuid不能为空");
            }
            return;
        }
        // 注册失败时经 queryWithRetry 重试
        retryCount = 0;
        // The counter is cleared first so an earlier registration's retries do not shorten this
        // one's budget.
        queryWithRetry(context, voucherId, jpushUuid, callback);
    }

    /**
     * 确认推送登录
     *
     * @param context       上下文
     * @param voucherId     工号
     * @param callback      回调
     */
    @Override
    public void confirmLogin(Context context, String voucherId, String pinEnc, String identifyUuid, String taskUuid, String appUuid, int resStatus, String bindId, String loginSignText, final ResultCallback<ResponseContent> callback) {
        // Only voucherId is validated. pinEnc, the uuids, resStatus, bindId and loginSignText go
        // to PushLoginApi.checkLogin as given.
        if (TextUtils.isEmpty(voucherId)) {
            if (callback != null) {
                callback.onError(CaErrorCode.OTHER_ERROR.getErrorCode(), "工号不能为空");
            }
            return;
        }
        try {
            PushLoginApi.checkLogin(context, voucherId, pinEnc, identifyUuid, taskUuid, appUuid, resStatus, bindId, loginSignText, new RequestCallBack() {
                @Override
                public void onSuccess(ResponseContent body) throws JSONException {
                    // The body is forwarded whether or not isSuccess holds, so a server-side
                    // refusal also arrives here as onSuccess.
                    if (callback != null) {
                        callback.onSuccess(body);
                    }
                }

                @Override
                public void onFail(int code, String msg) {
                    if (callback != null) {
                        // String concatenation turns a null msg into the text "null" rather than
                        // passing null to the callback.
                        callback.onError(code, "" + msg);
                    }
                }

                @Override
                public void onError(int code, Call call, Exception e) {
                    if (callback != null) {
                        callback.onError(code, "" + e.getMessage());
                    }
                }
            });
        } catch (JSONException e) {
            // A JSONException from building the request is only printed, and the callback receives
            // nothing in that case.
            e.printStackTrace();
        }
    }


    /**
     * @param context       上下文
     * @param voucherId     工号
     * @param jpushUuid     推送的uuid
     * @param callback      回调
     */
    @Override
    public void cancelJpush(Context context, final String voucherId, String jpushUuid, final ResultCallback<ResponseContent> callback) {
        if (TextUtils.isEmpty(voucherId)) {
            if (callback != null) {
                callback.onError(CaErrorCode.OTHER_ERROR.getErrorCode(), "工号不能为空");
            }
            return;
        }
        if (TextUtils.isEmpty(jpushUuid)) {
            if (callback != null) {
                callback.onError(CaErrorCode.OTHER_ERROR.getErrorCode(), "jpushUuid不能为空");
            }
            return;
        }
        try {
            // Same shape as confirmLogin: any reply body goes to onSuccess unchanged, and
            // transport failures go to onError.
            PushLoginApi.cancelJpush(context, voucherId, jpushUuid, new RequestCallBack() {
                @Override
                public void onSuccess(ResponseContent body) throws JSONException {
                    if (callback != null) {
                        callback.onSuccess(body);
                    }
                }

                @Override
                public void onFail(int code, String msg) {
                    if (callback != null) {
                        callback.onError(code, "" + msg);
                    }
                }

                @Override
                public void onError(int code, Call call, Exception e) {
                    if (callback != null) {
                        callback.onError(code, "" + e.getMessage());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param context       上下文
     * @param voucherId     工号
     * @param jpushUuid     推送的uuid
     * @param callback      回调
     */
    @Override
    public void checkJpush(Context context, String voucherId, String jpushUuid, final ResultCallback<ResponseContent> callback) {
        if (TextUtils.isEmpty(voucherId)) {
            if (callback != null) {
                callback.onError(CaErrorCode.OTHER_ERROR.getErrorCode(), "工号不能为空");
            }
            return;
        }
        if (TextUtils.isEmpty(jpushUuid)) {
            if (callback != null) {
                callback.onError(CaErrorCode.OTHER_ERROR.getErrorCode(), "jpushUuid不能为空");
            }
            return;
        }
        try {
            // Queries the binding of jpushUuid to voucherId and returns the raw body. The caller
            // decides from the body code whether a binding exists.
            PushLoginApi.queryJpushBinding(context, voucherId, jpushUuid, new RequestCallBack() {
                @Override
                public void onSuccess(ResponseContent body) throws JSONException {
                    if (callback != null) {
                        callback.onSuccess(body);
                    }
                }

                @Override
                public void onFail(int code, String msg) {
                    if (callback != null) {
                        callback.onError(code, "" + msg);
                    }
                }

                @Override
                public void onError(int code, Call call, Exception e) {
                    if (callback != null) {
                        callback.onError(code, "" + e.getMessage());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //失败时最多重试5次，610001直接返回错误
    private void queryWithRetry(final Context context, final String voucherId, final String jpushUuid, final ResultCallback<ResponseContent> callback) {
        try {
            PushLoginApi.registerJpush(context, voucherId, jpushUuid, new RequestCallBack() {
                @Override
                public void onSuccess(ResponseContent body) throws JSONException {
                    // Only a reply body that is not a success is retried. onFail and onError
                    // report at once without a retry.
                    if (body.isSuccess()) {
                        if (callback != null) {
                            callback.onSuccess(body);
                        }
                    } else {
                        if (610001 == body.getCode()) {
                            if (callback != null) {
                                callback.onError(body.getCode(), "" + body.getMessage());
                            }
                        } else if (retryCount < 5) {
                            // Trace: registerJpush sets the count to 0. Failures seen at counts 0
                            // to 4 each send another request and then raise the count, and a
                            // failure seen at count 5 reports the server error. That is at most
                            // six requests including the first.
                            queryWithRetry(context, voucherId, jpushUuid, callback);
                            retryCount++;
                        } else {
                            if (callback != null) {
                                callback.onError(body.getCode(), "" + body.getMessage());
                            }
                            // The counter is also reset here, after the retries run out.
                            retryCount = 0;
                        }
                    }
                }

                @Override
                public void onFail(int code, String msg) {
                    if (callback != null) {
                        callback.onError(code, "" + msg);
                    }
                }

                @Override
                public void onError(int code, Call call, Exception e) {
                    if (callback != null) {
                        callback.onError(code, "" + e.getMessage());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void changePinInternal(final Context context, final GdcaResultListener callBack) {
        // The rest of the PIN-mode certificate flow runs in PinLoginCallback, which receives this
        // manager, the context and the listener.
        PinManager.getInstance().openAgreement(context, new PinLoginCallback(this, context, callBack));
    }

    /**
     * 短信验证通过后申请证书
     */
    private void startCertApply(final Context context, final String voucherId, final boolean isPinMode, final GdcaResultListener callBack) {
        PinManager.getInstance().startSmsVerify(context, voucherId, new PinManager.SmsCodeListener() {
            @Override
            public void onResult(int resultCode, String resultMsg, ResponseContent resultData) {
                if (resultCode == 1) {
                    // The SMS step's resultMsg is stored as smsCodeValidUuid before either branch
                    // runs, so both branches see it.
                    setSmsCodeValidUuid(resultMsg);
                    if (isPinMode) {
                        changePinInternal(context, callBack);
                    } else {
                        // Non-PIN branch trace: signedBefore false makes signInternal create the
                        // key and certificate. mProtocolId 0 with sign false then makes
                        // finishCertApply report "生成证书成功" without signing any protocol. pinType is
                        // passed back in unchanged.
                        signInternal(false, pinType, 0L, false, context, "", callBack);
                    }
                } else {
                    // A failed or cancelled SMS step closes the loading dialog and is always
                    // reported as USER_CANCEL_CODE.
                    LoadingDialogHelper.getInstance().dismissLoading();
                    if (callBack != null) {
                        callBack.onResultError(CaErrorCode.USER_CANCEL_CODE.getErrorCode(), CaErrorCode.USER_CANCEL_CODE.getMsg());
                    }
                }
            }
        });
    }

    /**
     * Creates the local key (under the device id) and its certificate, unless signedBefore says
     * they exist, then signs the protocol in the chosen PIN mode when sign is set and a protocol
     * id is given.
     */
    final void signInternal(final boolean signedBefore, final int mProtocolStatus, final long mProtocolId, final boolean sign, final Context context, final String signSerial, final GdcaResultListener callBack) {
        // Stored on the singleton, so later signHash and signFile calls choose between the
        // automatic path and the PIN dialog from this value.
        pinType = mProtocolStatus;
        // When signedBefore is set, key and certificate creation is skipped and the flow goes
        // straight to the protocol step.
        if (signedBefore) {
            finishCertApply(mProtocolStatus, mProtocolId, sign, context, signSerial, callBack);
            return;
        }
        PinManager.SettingListener settingListener = new PinManager.SettingListener() {
            @Override
            public void onError3(int result, int cause, String info) {
                // Success is compared with PinManager.RESULT_SUCCESS here, while most other flows
                // in this class compare with the literal 1.
                if (result == PinManager.RESULT_SUCCESS) {
                    finishCertApply(mProtocolStatus, mProtocolId, sign, context, signSerial, callBack);
                } else {
                    LoadingDialogHelper.getInstance().dismissLoading();
                    if (callBack != null) {
                        callBack.onResultError(cause, info);
                    }
                }
            }
        };
        // checkPinAndCreateCert takes only the context and the listener. The protocol arguments
        // stay captured in the listener until it fires.
        PinManager.getInstance().checkPinAndCreateCert(context, settingListener);
    }

    //证书已生成：需要签署协议时生成签名，否则直接返回成功
    private void finishCertApply(int mProtocolStatus, long mProtocolId, boolean sign, Context context, String signSerial, GdcaResultListener callBack) {
        // Both conditions are needed. For example, sign true with mProtocolId 0 reports success
        // directly without fetching a protocol hash.
        if (sign && mProtocolId > 0) {
            // autoFinish is passed as false, so generateCertFlow itself sends the success callback
            // after the protocol is signed.
            generateCertFlow(mProtocolStatus, mProtocolId, false, context, signSerial, callBack);
        } else {
            LoadingDialogHelper.getInstance().dismissLoading();
            if (callBack != null) {
                callBack.onResultSuccess("生成证书成功");
            }
        }
    }


    //文件签名
    private void signFileInternal(final Context context, boolean isMultiple, SignSerial signSerialFile, final String voucherId, boolean autoFinish, final GdcaResultListener callBack) {
        // The loading dialog is closed before the PIN request opens, and it is dismissed again on
        // either result.
        LoadingDialogHelper.getInstance().dismissLoading();
        // isMultiple, the SignSerial and autoFinish go unchanged to requestSignPin. resultCode 1
        // becomes the fixed text "签署成功".
        SignFlowManager.getInstance().requestSignPin(context, isMultiple, signSerialFile, voucherId, autoFinish, new SignFlowManager.ResultListener() {
            @Override
            public void onResult(int resultCode, int errorCode, String msg) {
                if (resultCode == 1) {
                    LoadingDialogHelper.getInstance().dismissLoading();
                    if (callBack != null) {
                        callBack.onResultSuccess("签署成功");
                    }
                } else {

                    LoadingDialogHelper.getInstance().dismissLoading();
                    if (callBack != null) {
                        callBack.onResultError(errorCode, msg);
                    }
                }
            }
        });
    }

    /**
     * 自动签名
     */
    private void signFileAutoPin(Context context, boolean isMultiple, SignSerial signSerialFile, String voucherId, final GdcaResultListener callBack) {
        // No PIN request is made here. The device id from getDeviceId2 and a null go to
        // signFileHashes together with the SignSerial.
        SignFlowManager.getInstance().signFileHashes(context, isMultiple, voucherId, signSerialFile, DeviceInfoUtils.getDeviceId2(context), null, new SignFlowManager.ResultListener() {
            @Override
            public void onResult(int resultCode, int errorCode, String msg) {
                if (resultCode == 1) {
                    LoadingDialogHelper.getInstance().dismissLoading();
                    if (callBack != null) {
                        callBack.onResultSuccess("签署成功");
                    }
                } else {

                    LoadingDialogHelper.getInstance().dismissLoading();
                    if (callBack != null) {
                        callBack.onResultError(errorCode, msg);
                    }
                }
            }
        });
    }

    //签名哈希值
    private void signHashFlow(final Context context, final boolean isMultiple, final ArrayList<String> originHashs, final boolean autoFinish, final GdcaSignResultListener callBack) {
        // The guard runs after signHash or signHashs has already changed voucherId and the loading
        // flag.
        if (!initialized) {
            if (callBack != null) {
                callBack.onResultError(CaErrorCode.SDK_CHECK_ERROR.getErrorCode(), CaErrorCode.SDK_CHECK_ERROR.getMsg());
            }
            return;
        }
        try {
            // Integer.valueOf turns protocolId "1" into 1, whereas checkCert passes 0 to the same
            // query.
            CertApi.getCertInfo(context, Integer.valueOf(protocolId), new RequestCallBack() {
                @Override
                public void onBefore() {
                    LoadingDialogHelper.getInstance().showLoading(context);
                }

                @Override
                public void onAfter() {
                    LoadingDialogHelper.getInstance().dismissLoading();
                }

                @Override
                public void onError(int code, Call call, Exception e) {
                    if (callBack != null) {
                        callBack.onResultError(code, e.getMessage());
                    }
                }

                @Override
                public void onFail(int code, String msg) {
                    if (callBack != null) {
                        callBack.onResultError(code, msg);
                    }
                }

                @Override
                public void onSuccess(ResponseContent body) throws JSONException {
                    if (body.isSuccess()) {
                        Gson gson = new Gson();
                        GdcaCertModel signHash = gson.fromJson(body.getContent(), GdcaCertModel.class);
                        // The certificate uuid from the server must match a key file on this
                        // device. A server success with no local key is reported as
                        // CERT_NOT_EXIST.
                        if (KeyManager.hasKeyFile(context, signHash.getUuid())) {
                            // The path is chosen from pinType as last stored by signInternal, not
                            // from anything in this reply.
                            if (pinType == PinProtocolType.AUTO_PIN.getType()) {
                                signHashAutoPin(context, signHash.getUuid(), isMultiple, originHashs, callBack);
                            } else {
                                signHashManual(context, signHash.getUuid(), isMultiple, originHashs, autoFinish, callBack);
                            }
                        } else {
                            //证书不存在
                            if (callBack != null) {
                                callBack.onResultError(CaErrorCode.CERT_NOT_EXIST.getErrorCode(), CaErrorCode.CERT_NOT_EXIST.getMsg());
                            }
                        }
                    } else {
                        // Unlike checkCert, a failed body is always mapped to CERT_NOT_EXIST here,
                        // so the server's own code and message are not passed on.
                        if (callBack != null) {
                            callBack.onResultError(CaErrorCode.CERT_NOT_EXIST.getErrorCode(), CaErrorCode.CERT_NOT_EXIST.getMsg());
                        }
                    }
                }


                @Override
                public void onTimeout(boolean needRetry, String reason) {
                    // This onTimeout does not call the base version; it dismisses the dialog
                    // itself before reporting the timeout.
                    LoadingDialogHelper.getInstance().dismissLoading();
                    if (callBack != null) {
                        callBack.onResultError(CaErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), CaErrorCode.NETWORK_TIMEOUT_ERROR.getMsg());
                    }
                }
            });
        } catch (Exception ex) {
            LoadingDialogHelper.getInstance().dismissLoading();
            if (callBack != null) {
                callBack.onResultError(CaErrorCode.OTHER_ERROR.getErrorCode(), ex.getMessage());
            }
        }
    }

    //签名哈希值--手动输入PIN码
    private void signHashManual(final Context context, final String certUuid, boolean isMultiple, final ArrayList<String> originHash, boolean autoFinish, final GdcaSignResultListener callBack) {
        LoadingDialogHelper.getInstance().dismissLoading();
        // Fully qualified because this sign.flow SignFlowManager is a different class from the
        // imported w.b one used for file signing. Its callback's list of SignP7 goes to the caller
        // unchanged on success.
        com.branerio.sdk.facesign.sign.flow.SignFlowManager.getInstance().showPinDialog(context, certUuid, isMultiple, originHash, autoFinish, new com.branerio.sdk.facesign.sign.flow.SignFlowManager.SignCallback() {
            @Override
            public void onResult(int resultCode, int errorCode, String msg, List<SignP7> result) {
                if (resultCode == 1) {
                    LoadingDialogHelper.getInstance().dismissLoading();
                    if (callBack != null) {
                        callBack.onResultSuccess(result);
                    }
                } else {
                    LoadingDialogHelper.getInstance().dismissLoading();
                    if (callBack != null) {
                        callBack.onResultError(errorCode, msg);
                    }
                }
            }
        });
    }

    //签名哈希值--自动签名
    private void signHashAutoPin(Context context, final String certUuid, boolean isMultiple, final List<String> originHash, final GdcaSignResultListener callBack) {
        // Same sign.flow manager without a dialog. The device id and a null are passed with the
        // hashes, and success returns the SignP7 list.
        com.branerio.sdk.facesign.sign.flow.SignFlowManager.getInstance().verifyPinAndSign(context, certUuid, isMultiple, originHash, DeviceInfoUtils.getDeviceId2(context), null, new com.branerio.sdk.facesign.sign.flow.SignFlowManager.SignCallback() {
            @Override
            public void onResult(int resultCode, int errorCode, String msg, List<SignP7> result) {
                if (resultCode == 1) {
                    LoadingDialogHelper.getInstance().dismissLoading();
                    if (callBack != null) {
                        callBack.onResultSuccess(result);
                    }
                } else {
                    LoadingDialogHelper.getInstance().dismissLoading();
                    if (callBack != null) {
                        callBack.onResultError(errorCode, msg);
                    }
                }
            }
        });
    }

    //先校验签名流水号，再签名
    private void signSerialFlow(final Context context, final String signSerial, final boolean autoFinish, final GdcaResultListener callBack) {
        if (!initialized) {
            if (callBack != null) {
                callBack.onResultError(CaErrorCode.SDK_CHECK_ERROR.getErrorCode(), CaErrorCode.SDK_CHECK_ERROR.getMsg());
            }
            return;
        }
        try {
            // Two requests in order: checkPerson validates the serial, then signSingleFlow checks
            // initialized again and calls checkSignSerial.
            FileSignApi.checkPerson(context, signSerial, new RequestCallBack() {
                @Override
                public void onError(int code, Call call, Exception e) {
                    LoadingDialogHelper.getInstance().dismissLoading();
                    if (callBack != null) {
                        callBack.onResultError(code, e.getMessage());
                    }
                }

                @Override
                public void onBefore() {
                    LoadingDialogHelper.getInstance().showLoading(context);
                }

                @Override
                public void onFail(int code, String msg) {
                    LoadingDialogHelper.getInstance().dismissLoading();
                    if (callBack != null) {
                        callBack.onResultError(code, msg);
                    }
                }

                @Override
                public void onSuccess(ResponseContent body) throws JSONException {
                    // The dialog is left up on this path. signSingleFlow shows it again in its own
                    // onBefore and closes it in each of its ending branches.
                    if (body.isSuccess()) {
                        signSingleFlow(context, signSerial, autoFinish, callBack);
                    } else {
                        LoadingDialogHelper.getInstance().dismissLoading();
                        if (callBack != null) {
                            callBack.onResultError(body.getCode(), body.getMessage());
                        }
                    }
                }

                @Override
                public void onTimeout(boolean needRetry, String reason) {
                    // A timeout here skips the base onTimeout and reports NETWORK_TIMEOUT_ERROR
                    // after closing the dialog.
                    LoadingDialogHelper.getInstance().dismissLoading();
                    if (callBack != null) {
                        callBack.onResultError(CaErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), CaErrorCode.NETWORK_TIMEOUT_ERROR.getMsg());
                    }
                }
            });
        } catch (Exception ex) {
            LoadingDialogHelper.getInstance().dismissLoading();
            if (callBack != null) {
                callBack.onResultError(CaErrorCode.OTHER_ERROR.getErrorCode(), ex.getMessage());
            }
        }
    }

    //只签名
    private void signSingleFlow(final Context context, final String signSerial, final boolean autoFinish, final GdcaResultListener callBack) {
        if (!initialized) {
            if (callBack != null) {
                callBack.onResultError(CaErrorCode.SDK_CHECK_ERROR.getErrorCode(), CaErrorCode.SDK_CHECK_ERROR.getMsg());
            }
            return;
        }
        try {
            FileSignApi.checkSignSerial(context, signSerial, new RequestCallBack() {
                @Override
                public void onBefore() {
                    LoadingDialogHelper.getInstance().showLoading(context);
                }

                // Left empty so the dialog stays visible across the hand-off to the signing step;
                // each branch below dismisses it itself.
                @Override
                public void onAfter() {

                }

                @Override
                public void onError(int code, Call call, Exception e) {
                    LoadingDialogHelper.getInstance().dismissLoading();
                    if (callBack != null) {
                        callBack.onResultError(code, e.getMessage());
                    }
                }

                @Override
                public void onFail(int code, String msg) {
                    LoadingDialogHelper.getInstance().dismissLoading();
                    if (callBack != null) {
                        callBack.onResultError(code, msg);
                    }
                }

                @Override
                public void onSuccess(ResponseContent body) {
                    if (body.isSuccess()) {
                        // Parsed with HTML escaping disabled into a SignSerial whose signCertUuid
                        // names the key file to look for.
                        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                        final SignSerial signSerialFile = gson.fromJson(body.getContent(), SignSerial.class);
                        // Without a local key file for signCertUuid nothing is signed, and the
                        // caller gets CERT_NOT_EXIST.
                        if (KeyManager.hasKeyFile(context, signSerialFile.getSignCertUuid())) {
                            // Single-file signing follows the pinType stored on the singleton, not
                            // a status taken from this reply, and passes isMultiple false.
                            if (pinType == PinProtocolType.AUTO_PIN.getType()) {
                                signFileAutoPin(context, false, signSerialFile, signSerial, callBack);
                            } else {
                                signFileInternal(context, false, signSerialFile, signSerial, autoFinish, callBack);
                            }
                        } else {
                            //证书不存在
                            LoadingDialogHelper.getInstance().dismissLoading();
                            if (callBack != null) {
                                callBack.onResultError(CaErrorCode.CERT_NOT_EXIST.getErrorCode(), CaErrorCode.CERT_NOT_EXIST.getMsg());
                            }
                        }
                    } else {

                        LoadingDialogHelper.getInstance().dismissLoading();
                        if (callBack != null) {
                            callBack.onResultError(body.getCode(), body.getMessage());
                        }
                    }
                }

                @Override
                public void onTimeout(boolean needRetry, String reason) {
                    LoadingDialogHelper.getInstance().dismissLoading();
                    if (callBack != null) {
                        callBack.onResultError(CaErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), CaErrorCode.NETWORK_TIMEOUT_ERROR.getMsg());
                    }
                }

            });
        } catch (Exception ex) {
            LoadingDialogHelper.getInstance().dismissLoading();
            if (callBack != null) {
                callBack.onResultError(CaErrorCode.OTHER_ERROR.getErrorCode(), ex.getMessage());
            }
        }
    }

    //多次签名
    private void signMultipleFlow(final Context context, final String signSerial, final boolean autoFinish, final GdcaResultListener callBack) {
        try {
            // Claims the many-file task for signSerial, passing 0 as the second argument, and
            // shows the dialog in onBefore.
            FileSignApi.claimManyFileSign(context, 0, signSerial, new RequestCallBack() {
                @Override
                public void onBefore() {
                    LoadingDialogHelper.getInstance().showLoading(context);
                }

                @Override
                public void onError(int code, Call call, Exception e) {
                    LoadingDialogHelper.getInstance().dismissLoading();
                    if (callBack != null) {
                        callBack.onResultError(code, e.getMessage());
                    }
                }

                @Override
                public void onFail(int code, String msg) {
                    LoadingDialogHelper.getInstance().dismissLoading();
                    if (callBack != null) {
                        callBack.onResultError(code, msg);
                    }
                }

                @Override
                public void onSuccess(ResponseContent body) throws JSONException {
                    // Code 41031 is handled like a success and parsed the same way. Every other
                    // failure forwards the server's code and message.
                    if (body.isSuccess() || body.getCode() == 41031) {
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        Gson gson = gsonBuilder.disableHtmlEscaping().create();
                        MutipleSignData mutipleSignData = gson.fromJson(body.getContent(), MutipleSignData.class);
                        if (KeyManager.hasKeyFile(context, mutipleSignData.getManyFileSignInfo().getSignCertUuid())) {
                            //---多次签名---//
                            SignSerial signSerialFile = new SignSerial();
                            signSerialFile.setResult(1);
                            signSerialFile.setCertType("RSA");
                            signSerialFile.setDocVersion(0);
                            signSerialFile.setSignCertUuid(mutipleSignData.getManyFileSignInfo().getSignCertUuid());
                            signSerialFile.setSignCertId(mutipleSignData.getManyFileSignInfo().getSignCertId());
                            signSerialFile.setProtocolStatus(mutipleSignData.getProtocolStatus());

                            List<SignSerial.FileSignHashTransferListBean> mFileSignHashTransferListBean = new ArrayList<>();
                            // Each file detail becomes one hash entry carrying its signHash and
                            // id, in the reply's order. For example, three details give a list of
                            // three entries.
                            for (MutipleSignData.ManyFileSignInfoBean.FileDetailTransfersBean smallInfo : mutipleSignData.getManyFileSignInfo().getFileDetailTransfers()) {
                                SignSerial.FileSignHashTransferListBean fileSignHashTransferListBean = new SignSerial.FileSignHashTransferListBean();
                                fileSignHashTransferListBean.setHash(smallInfo.getSignHash());
                                fileSignHashTransferListBean.setId(smallInfo.getId());
                                mFileSignHashTransferListBean.add(fileSignHashTransferListBean);
                            }
                            signSerialFile.setFileSignHashTransferList(mFileSignHashTransferListBean);

                            // Multi-file signing chooses its path from the reply's protocolStatus,
                            // unlike single-file signing, which uses pinType.
                            if (mutipleSignData.getProtocolStatus() == 2) {
                                //自动签名
                                signFileAutoPin(context, true, signSerialFile, signSerial, callBack);
                            } else {
                                signFileInternal(context, true, signSerialFile, signSerial, autoFinish, callBack);
                            }
                        } else {
                            //证书不存在
                            LoadingDialogHelper.getInstance().dismissLoading();
                            if (callBack != null) {
                                callBack.onResultError(CaErrorCode.CERT_NOT_EXIST.getErrorCode(), CaErrorCode.CERT_NOT_EXIST.getMsg());
                            }
                        }
                    } else {
                        LoadingDialogHelper.getInstance().dismissLoading();
                        if (callBack != null) {
                            callBack.onResultError(body.getCode(), body.getMessage());
                        }
                    }
                }

                @Override
                public void onTimeout(boolean needRetry, String reason) {
                    LoadingDialogHelper.getInstance().dismissLoading();
                    if (callBack != null) {
                        callBack.onResultError(CaErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), CaErrorCode.NETWORK_TIMEOUT_ERROR.getMsg());
                    }
                }

            });
        } catch (JSONException e) {
            // A JSONException from building the claim request closes the dialog and is reported as
            // OTHER_ERROR.
            e.printStackTrace();
            LoadingDialogHelper.getInstance().dismissLoading();
            if (callBack != null) {
                callBack.onResultError(CaErrorCode.OTHER_ERROR.getErrorCode(), e.getMessage());
            }
        }

    }


    /**
     * @param context     上下文
     * @param mProtocolId 协议ID
     * @param autoFinish  自动关闭
     * @param callBack    结果回调
     */
    private void generateCertFlow(final int mProtocolStatus,long mProtocolId, final boolean autoFinish, final Context context, final String signSerial, final GdcaResultListener callBack) {
        try {
            // Fetches the protocol hash for mProtocolId, then PinManager.verifyPinAndSign signs it
            // under mProtocolStatus.
            CertApi.getSignHash(context, mProtocolId, new RequestCallBack() {
                @Override
                public void onError(int code, Call call, Exception e) {
                    LoadingDialogHelper.getInstance().dismissLoading();
                    if (callBack != null) {
                        callBack.onResultError(code, e.getMessage());
                    }
                }

                @Override
                public void onFail(int code, String msg) {
                    LoadingDialogHelper.getInstance().dismissLoading();
                    if (callBack != null) {
                        callBack.onResultError(code, msg);
                    }
                }

                @Override
                public void onSuccess(ResponseContent body) throws JSONException {
                    if (body.isSuccess()) {
                        Gson gson = new Gson();
                        ProtocolSignHash signHash = gson.fromJson(body.getContent(), ProtocolSignHash.class);
                        PinManager.getInstance().verifyPinAndSign(context, mProtocolStatus, signHash, new PinManager.OperationListener() {
                            @Override
                            public void onError2(int resultCode, int errCode, String errMsg) {
                                if (resultCode == 1) {
                                    // With autoFinish true, a success sends no callback and leaves
                                    // the dialog alone. finishCertApply passes false.
                                    if (!autoFinish) {
                                        LoadingDialogHelper.getInstance().dismissLoading();
                                        if (callBack != null) {
                                            callBack.onResultSuccess("生成证书成功");
                                        }
                                    }
                                } else {
                                    LoadingDialogHelper.getInstance().dismissLoading();
                                    if (callBack != null) {
                                        callBack.onResultError(errCode, errMsg);
                                    }
                                }
                            }
                        });
                    } else {
                        LoadingDialogHelper.getInstance().dismissLoading();
                        if (callBack != null) {
                            callBack.onResultError(body.getCode(), body.getMessage());
                        }
                    }
                }


                @Override
                public void onTimeout(boolean needRetry, String reason) {
                    LoadingDialogHelper.getInstance().dismissLoading();
                    if (callBack != null) {
                        callBack.onResultError(CaErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), CaErrorCode.NETWORK_TIMEOUT_ERROR.getMsg());
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions while building the hash request are reported as OTHER_ERROR; the dialog
            // is not dismissed on this path.
            callBack.onResultError(CaErrorCode.OTHER_ERROR.getErrorCode(), e.getMessage());
        }

    }


    //识别身份证
    public void ocrIdentity(final Context context, final int sideType, final String faceImageData, final GdcaIdentityOcrListener callBack) {
        // callBack is used without a null check, so callers must pass one. sideType and the image
        // data go unchanged to IdentityManager.recognizeIdentity.
        if (!initialized) {
            callBack.onIdentityOcrError(CaErrorCode.SDK_CHECK_ERROR.getErrorCode(), CaErrorCode.SDK_CHECK_ERROR.getMsg());
            return;
        }
        // Sets the shared LoadingDialogHelper to enabled, whatever an earlier signFile or signHash
        // call set with its isProgressbar flag.
        LoadingDialogHelper.getInstance().setEnabled(true);
        IdentityManager.recognizeIdentity(context, sideType, faceImageData, callBack);
    }

    //根据业务流水号获取凭证后识别身份证图片
    public void ocrIdentityForPicture(final Context context, final String bizNo, final GdcaIdentityOcrListener callBack) {
        if (!initialized) {
            if (callBack != null) {
                callBack.onIdentityOcrError(CaErrorCode.SDK_CHECK_ERROR.getErrorCode(), CaErrorCode.SDK_CHECK_ERROR.getMsg());
            }
            return;
        }
        if (StringUtils.isEmpty(bizNo)) {
            if (callBack != null) {
                callBack.onIdentityOcrError(CaErrorCode.PARAMETER_NULL_ERROR.getErrorCode(), "唯一业务流水号" + CaErrorCode.PARAMETER_NULL_ERROR.getMsg());
            }
            return;
        }
        LoadingDialogHelper.getInstance().setEnabled(true);
        // Two steps: getVoucherId turns bizNo into a voucher id, which is stored in the static
        // voucherId and then passed to startOcr.
        getVoucherId(context, bizNo, new GdcaResultListener() {
            @Override
            public void onResultSuccess(String msg) {
                SdkManager.setVoucherId(msg);
                IdentityManager.getInstance().startOcr(context, SdkManager.voucherId, callBack);
            }

            @Override
            public void onResultError(int errorCode, String msg) {
                if (callBack != null) {
                    callBack.onIdentityOcrError(errorCode, msg);
                }
            }
        });
    }

    //活体检测
    public void deepLivingCheck(final Context context, String name, String idNO, String bizNo, final GdcaResultListener resultListener) {
        if (!initialized) {
            if (resultListener != null) {
                resultListener.onResultError(CaErrorCode.SDK_CHECK_ERROR.getErrorCode(), CaErrorCode.SDK_CHECK_ERROR.getMsg());
            }
            return;
        }
        // Name is checked before the id number, so when both are empty only the name error is
        // reported.
        if (StringUtils.isEmpty(name)) {
            if (resultListener != null) {
                resultListener.onResultError(CaErrorCode.PARAMETER_NULL_ERROR.getErrorCode(), "姓名" + CaErrorCode.PARAMETER_NULL_ERROR.getMsg());
            }
            return;
        }
        if (StringUtils.isEmpty(idNO)) {
            if (resultListener != null) {
                resultListener.onResultError(CaErrorCode.PARAMETER_NULL_ERROR.getErrorCode(), "身份证号码" + CaErrorCode.PARAMETER_NULL_ERROR.getMsg());
            }
            return;
        }
        LoadingDialogHelper.getInstance().setEnabled(true);
        // bizNo is passed on without an emptiness check, unlike easyLivingCheck.
        VivoFaceVerifier.getInstance().verifyIdentity(context, name, idNO, bizNo, resultListener);
    }

    //根据业务流水号获取凭证后进行活体检测
    public void easyLivingCheck(final Context context, final String bizNo, final String photoBase64, final String name, final String idNO, final GdcaResultListener resultListener) {
        if (!initialized) {
            if (resultListener != null) {
                resultListener.onResultError(CaErrorCode.SDK_CHECK_ERROR.getErrorCode(), CaErrorCode.SDK_CHECK_ERROR.getMsg());
            }
            return;
        }
        // Checked in order: bizNo, photo, name, id number. Only the first empty one is reported;
        // for example, an empty name and id number report only the name.
        if (StringUtils.isEmpty(bizNo)) {
            if (resultListener != null) {
                resultListener.onResultError(CaErrorCode.PARAMETER_NULL_ERROR.getErrorCode(), "唯一业务流水号" + CaErrorCode.PARAMETER_NULL_ERROR.getMsg());
            }
            return;
        }
        if (StringUtils.isEmpty(photoBase64)) {
            if (resultListener != null) {
                resultListener.onResultError(CaErrorCode.PARAMETER_NULL_ERROR.getErrorCode(), "人像照片的base64" + CaErrorCode.PARAMETER_NULL_ERROR.getMsg());
            }
            return;
        }
        if (StringUtils.isEmpty(name)) {
            if (resultListener != null) {
                resultListener.onResultError(CaErrorCode.PARAMETER_NULL_ERROR.getErrorCode(), "姓名" + CaErrorCode.PARAMETER_NULL_ERROR.getMsg());
            }
            return;
        }
        if (StringUtils.isEmpty(idNO)) {
            if (resultListener != null) {
                resultListener.onResultError(CaErrorCode.PARAMETER_NULL_ERROR.getErrorCode(), "身份证号码" + CaErrorCode.PARAMETER_NULL_ERROR.getMsg());
            }
            return;
        }
        LoadingDialogHelper.getInstance().setEnabled(true);
        // Same two-step pattern as ocrIdentityForPicture: the resolved voucher id is stored
        // globally, then FaceVerifyFacade.startVerify receives it with the photo, name and id
        // number.
        getVoucherId(context, bizNo, new GdcaResultListener() {
            @Override
            public void onResultSuccess(String msg) {
                SdkManager.setVoucherId(msg);
                FaceVerifyFacade.getInstance().startVerify(context, SdkManager.voucherId, photoBase64, name, idNO, resultListener);
            }

            @Override
            public void onResultError(int errorCode, String msg) {
                if (resultListener != null) {
                    resultListener.onResultError(errorCode, msg);
                }
            }
        });
    }


    //获取OcrVoucherId
    public void getVoucherId(Context context, String oid, final GdcaResultListener resultCallback) {
        // Runs its own initialized and bizNo checks, so the two bizNo flows that call it are
        // checked twice.
        if (!initialized) {
            if (resultCallback != null) {
                resultCallback.onResultError(CaErrorCode.SDK_CHECK_ERROR.getErrorCode(), CaErrorCode.SDK_CHECK_ERROR.getMsg());
            }
            return;
        }
        //校验oid
        if (StringUtils.isEmpty(oid)) {
            if (resultCallback != null) {
                resultCallback.onResultError(CaErrorCode.PARAMETER_NULL_ERROR.getErrorCode(), "唯一业务流水号" + CaErrorCode.PARAMETER_NULL_ERROR.getMsg());
            }
            return;
        }
        LoadingDialogHelper.getInstance().setEnabled(true);
        try {
            // The business number goes to prepareWithBizNo with an empty string as its third
            // argument.
            CertApi.prepareWithBizNo(context, oid, "", new RequestCallBack() {
                @Override
                public void onError(int code, Call call, Exception e) {
                    if (resultCallback != null) {
                        resultCallback.onResultError(code, e.getMessage());
                    }
                }

                @Override
                public void onFail(int code, String msg) {
                    if (resultCallback != null) {
                        resultCallback.onResultError(code, msg);
                    }
                }

                @Override
                public void onTimeout(boolean needRetry, String reason) {
                    super.onTimeout(needRetry, reason);
                    if (resultCallback != null) {
                        resultCallback.onResultError(CaErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), CaErrorCode.NETWORK_TIMEOUT_ERROR.getMsg());
                    }
                }

                @Override
                public void onSuccess(ResponseContent body) {
                    if (body.isSuccess()) {
                        try {
                            String voucherId = null;
                            JSONObject json = new JSONObject(body.getContent());
                            // A reply with no voucherId, or an empty one, is reported as
                            // VOUCHERID_NULL_ERROR.
                            if (json.has("voucherId")) {
                                voucherId = json.optString("voucherId");
                            }
                            if (!StringUtils.isEmpty(voucherId)) {
                                if (resultCallback != null) {
                                    resultCallback.onResultSuccess(voucherId);
                                }
                            } else if (resultCallback != null) {
                                resultCallback.onResultError(CaErrorCode.VOUCHERID_NULL_ERROR.getErrorCode(), CaErrorCode.VOUCHERID_NULL_ERROR.getMsg());
                            }
                        } catch (JSONException e) {
                            // Content that is not a JSON object is reported as JSON_ERROR rather
                            // than as a server error.
                            e.printStackTrace();
                            if (resultCallback != null) {
                                resultCallback.onResultError(CaErrorCode.JSON_ERROR.getErrorCode(), CaErrorCode.JSON_ERROR.getMsg());
                            }
                        }
                    } else {
                        if (resultCallback != null) {
                            resultCallback.onResultError(body.getCode(), body.getMessage());
                        }
                    }
                }
            });
        } catch (Exception ex) {
            // An exception while building the request is only printed, and the listener is not
            // called in that case.
            ex.printStackTrace();
        }
    }

    /**
     * 凭证号补充手机号
     *
     * @param context        上下文
     * @param voucherId      授权凭证Id
     * @param mobile         手机号码
     * @param resultCallback 回调
     */
    public void appendPhoneNo(Context context, String voucherId, String mobile, final GdcaResultListener resultCallback) {
        if (!initialized) {
            if (resultCallback != null) {
                resultCallback.onResultError(CaErrorCode.SDK_CHECK_ERROR.getErrorCode(), CaErrorCode.SDK_CHECK_ERROR.getMsg());
            }
            return;
        }
        // An empty voucherId is reported as VOUCHERID_NULL_ERROR, not PARAMETER_NULL_ERROR as the
        // empty mobile number is.
        if (StringUtils.isEmpty(voucherId)) {
            if (resultCallback != null) {
                resultCallback.onResultError(CaErrorCode.VOUCHERID_NULL_ERROR.getErrorCode(), CaErrorCode.VOUCHERID_NULL_ERROR.getMsg());
            }
            return;
        }
        if (StringUtils.isEmpty(mobile)) {
            if (resultCallback != null) {
                resultCallback.onResultError(CaErrorCode.PARAMETER_NULL_ERROR.getErrorCode(), "手机号码" + CaErrorCode.PARAMETER_NULL_ERROR.getMsg());
            }
            return;
        }
        LoadingDialogHelper.getInstance().setEnabled(true);
        try {
            CertApi.appendPhoneNo(context, voucherId, mobile, new RequestCallBack() {
                @Override
                public void onError(int code, Call call, Exception e) {
                    if (resultCallback != null) {
                        resultCallback.onResultError(code, e.getMessage());
                    }
                }

                @Override
                public void onFail(int code, String msg) {
                    if (resultCallback != null) {
                        resultCallback.onResultError(code, msg);
                    }
                }

                @Override
                public void onSuccess(ResponseContent body) {
                    if (body.isSuccess()) {
                        if (resultCallback != null) {
                            resultCallback.onResultSuccess("凭证号补充手机号成功");
                        }
                    } else {
                        // This failure branch calls resultCallback without the null check the
                        // other branches use.
                        resultCallback.onResultError(body.getCode(), body.getMessage());
                    }
                }

                @Override
                public void onTimeout(boolean needRetry, String reason) {
                    super.onTimeout(needRetry, reason);
                    if (resultCallback != null) {
                        resultCallback.onResultError(CaErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), CaErrorCode.NETWORK_TIMEOUT_ERROR.getMsg());
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * @param context     上下文
     * @param voucherId   工号
     * @param resultCallback 回调函数
     */
    public void createCert(final Context context, final String voucherId, final GdcaResultListener resultCallback) {
        if (!initialized) {
            if (resultCallback != null) {
                resultCallback.onResultError(CaErrorCode.SDK_CHECK_ERROR.getErrorCode(), CaErrorCode.SDK_CHECK_ERROR.getMsg());
            }
            return;
        }

        //校验voucherId
        if (StringUtils.isEmpty(voucherId)) {
            if (resultCallback != null) {
                resultCallback.onResultError(CaErrorCode.VOUCHERID_NULL_ERROR.getErrorCode(), CaErrorCode.VOUCHERID_NULL_ERROR.getMsg());
            }
            return;
        }
        LoadingDialogHelper.getInstance().setEnabled(true);
        // The static voucherId is replaced before the query, whether or not the query succeeds.
        setVoucherId(voucherId);
        try {
            CertApi.getCertInfo(context, Integer.valueOf(protocolId), new RequestCallBack() {
                @Override
                public void onBefore() {
                    LoadingDialogHelper.getInstance().showLoading(context);
                }

                @Override
                public void onAfter() {
                    LoadingDialogHelper.getInstance().dismissLoading();
                }

                @Override
                public void onError(int code, Call call, Exception e) {
                    if (resultCallback != null) {
                        resultCallback.onResultError(code, e.getMessage());
                    }
                }

                @Override
                public void onFail(int code, String msg) {
                    if (resultCallback != null) {
                        resultCallback.onResultError(code, msg);
                    }
                }

                @Override
                public void onSuccess(ResponseContent body) throws JSONException {
                    if (body.isSuccess()) {
                        Gson gson = new Gson();
                        GdcaCertModel signHash = gson.fromJson(body.getContent(), GdcaCertModel.class);
                        // A local key for the server's certificate uuid means the device already
                        // holds it. The callback gets a success text and no apply starts.
                        if (KeyManager.hasKeyFile(context, signHash.getUuid())) {
                            //---证书已存在,不用重复申请---
                            if (resultCallback != null) {
                                resultCallback.onResultSuccess("已有证书，不用重复申请");
                            }
                        } else {
                            startCertApply(context, voucherId, false, resultCallback);
                        }
                    } else {
                        // Server codes choose the apply mode. 200005 starts the non-PIN apply,
                        // 710002 starts the PIN-mode apply through changePinInternal, and any
                        // other code is forwarded.
                        if (body.getCode() == 200005) {
                            startCertApply(context, voucherId, false, resultCallback);
                        } else if (body.getCode() == 710002) {
                            startCertApply(context, voucherId, true, resultCallback);
                        } else {
                            if (resultCallback != null) {
                                resultCallback.onResultError(body.getCode(), body.getMessage());
                            }
                        }
                    }
                }


                @Override
                public void onTimeout(boolean needRetry, String reason) {
                    LoadingDialogHelper.getInstance().dismissLoading();
                    if (resultCallback != null) {
                        resultCallback.onResultError(CaErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), CaErrorCode.NETWORK_TIMEOUT_ERROR.getMsg());
                    }
                }
            });
        } catch (Exception ex) {
            LoadingDialogHelper.getInstance().dismissLoading();
            if (resultCallback != null) {
                resultCallback.onResultError(CaErrorCode.OTHER_ERROR.getErrorCode(), ex.getMessage());
            }
        }
    }

    /**
     * 文件签名
     *
     * @param context         上下文
     * @param signSerial      签名流水号
     * @param voucherId       授权凭证Id
     * @param resultCallback     结果回调
     */
    public void signFile(final Context context, final String signSerial, final String voucherId, final GdcaResultListener resultCallback) {
        // Convenience overload that shows the loading dialog.
        signFile(context, signSerial, voucherId, true, resultCallback);
    }

    /**
     * 文件签名
     *
     * @param context         上下文
     * @param signSerial      签名流水号
     * @param voucherId       授权凭证Id
     * @param isProgressbar   加载条
     * @param resultCallback     结果回调
     */
    public void signFile(final Context context, final String signSerial, final String voucherId, final boolean isProgressbar, final GdcaResultListener resultCallback) {
        // Convenience overload that does not finish the SDK page automatically.
        signFile(context, signSerial, voucherId, isProgressbar, false, resultCallback);
    }

    /**
     * 文件签名
     *
     * @param context     上下文
     * @param signSerial  签名流水号
     * @param voucherId   授权凭证Id
     * @param isProgressbar  是否显示loading等待框
     * @param autoFinish  完成后自动关闭当前页面
     * @param resultCallback 签名结果返回
     */
    public void signFile(final Context context, final String signSerial, final String voucherId, final boolean isProgressbar, final boolean autoFinish, final GdcaResultListener resultCallback) {
        if (!initialized) {
            if (resultCallback != null) {
                resultCallback.onResultError(CaErrorCode.SDK_CHECK_ERROR.getErrorCode(), CaErrorCode.SDK_CHECK_ERROR.getMsg());
            }
            return;
        }
        // isProgressbar is applied to the shared LoadingDialogHelper instance rather than to this
        // request alone.
        LoadingDialogHelper.getInstance().setEnabled(isProgressbar);
        setVoucherId(voucherId);
        // Chain: signSerialFlow runs checkPerson, then signSingleFlow runs checkSignSerial and
        // picks automatic or PIN signing.
        signSerialFlow(context, signSerial, autoFinish, resultCallback);
    }

    /**
     * 多次签名
     *
     * @param context        上下文
     * @param signSerial     签名流水号
     * @param voucherId      授权凭证ID
     * @param resultCallback    签名结果回调
     */
    public void signFiles(final Context context, final String signSerial, final String voucherId, final GdcaResultListener resultCallback) {
        signFiles(context, signSerial, voucherId, true, resultCallback);
    }

    /**
     * 多次签名
     *
     * @param context        上下文
     * @param signSerial     签名流水号
     * @param voucherId      授权凭证ID
     * @param isProgressbar  是否显示loading等待框
     * @param resultCallback    签名结果回调
     */
    public void signFiles(final Context context, final String signSerial, final String voucherId, final boolean isProgressbar, final GdcaResultListener resultCallback) {
        signFiles(context, signSerial, voucherId, isProgressbar, false, resultCallback);
    }

    /**
     * 多次签名
     *
     * @param context       上下文
     * @param signSerial    签名流水号
     * @param voucherId     授权凭证
     * @param isProgressbar 是否显示loading等待框
     * @param resultCallback   签名结果回调
     */
    public void signFiles(final Context context, final String signSerial, final String voucherId, final boolean isProgressbar, final boolean autoFinish, final GdcaResultListener resultCallback) {
        if (!initialized) {
            if (resultCallback != null) {
                resultCallback.onResultError(CaErrorCode.SDK_CHECK_ERROR.getErrorCode(), CaErrorCode.SDK_CHECK_ERROR.getMsg());
            }
            return;
        }
        LoadingDialogHelper.getInstance().setEnabled(isProgressbar);
        // Assigned directly rather than through setVoucherId, with the same effect on the static
        // field.
        SdkManager.voucherId = voucherId;
        // The local key is confirmed with checkCert first. Only then is the many-file task claimed
        // and signed.
        checkCert(context, new InternalCallback() {
            @Override
            public void onPrepared() {
                signMultipleFlow(context, signSerial, autoFinish, resultCallback);
            }

            @Override
            public void onResultError(int errorCode, String errorMsg) {
                if (resultCallback != null) {
                    resultCallback.onResultError(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * 单次签名哈希值
     *
     * @param context       上下文
     * @param voucherId     授权凭证Id
     * @param originHash    Hash值
     * @param isProgressbar  是否显示loading等待框
     * @param autoFinish    完成后自动关闭当前页面
     * @param resultCallback   签名结果回调
     */
    public void signHash(final Context context, final String originHash, final String voucherId, final boolean isProgressbar, boolean autoFinish, final GdcaSignResultListener resultCallback) {
        // This method does not check initialized itself; signHashFlow does, after the loading flag
        // and voucherId have been changed.
        LoadingDialogHelper.getInstance().setEnabled(isProgressbar);
        setVoucherId(voucherId);
        // A single hash is wrapped in a one-element list and sent with isMultiple false, so single
        // and batch signing share signHashFlow.
        ArrayList<String> originHashs = new ArrayList<>();
        originHashs.add(originHash);
        signHashFlow(context, false, originHashs, autoFinish, resultCallback);
    }

    /**
     * 单次签名哈希值
     *
     * @param context       上下文
     * @param voucherId     授权凭证Id
     * @param originHash    Hash值
     * @param isProgressbar  是否显示loading等待框
     * @param resultCallback   签名结果回调
     */
    public void signHash(final Context context, final String originHash, final String voucherId, final boolean isProgressbar, final GdcaSignResultListener resultCallback) {
        signHash(context, originHash, voucherId, isProgressbar, false, resultCallback);
    }

    /**
     * 单次签名哈希值
     *
     * @param context       上下文
     * @param voucherId     授权凭证Id
     * @param originHash    Hash值
     * @param resultCallback   签名结果回调
     */
    public void signHash(final Context context, final String originHash, final String voucherId, final GdcaSignResultListener resultCallback) {
        signHash(context, originHash, voucherId, true, resultCallback);
    }

    /**
     * 多次签名哈希
     *
     * @param context       上下文
     * @param voucherId     授权凭证Id
     * @param originHash    Hash值的集合
     * @param isProgressbar  是否显示loading等待框
     * @param autoFinish    完成后自动关闭当前页面
     * @param resultCallback   签名结果回调
     */
    public void signHashs(final Context context, final List<String> originHash, final String voucherId, final boolean isProgressbar, final boolean autoFinish, final GdcaSignResultListener resultCallback) {
        LoadingDialogHelper.getInstance().setEnabled(isProgressbar);
        setVoucherId(voucherId);
        // The caller's list is copied into a new ArrayList, so later changes to the caller's list
        // do not reach the signing flow.
        signHashFlow(context, true, new ArrayList<>(originHash), autoFinish, resultCallback);
    }

    /**
     * 多次签名哈希
     *
     * @param context       上下文
     * @param voucherId     授权凭证Id
     * @param originHash    Hash值的集合
     * @param isProgressbar  是否显示loading等待框
     * @param resultCallback   签名结果回调
     */
    public void signHashs(final Context context, final List<String> originHash,  String voucherId, final boolean isProgressbar, final GdcaSignResultListener resultCallback) {
        // Overload that keeps autoFinish false.
        signHashs(context, originHash,voucherId, isProgressbar, false, resultCallback);
    }

    /**
     * 多次签名哈希
     *
     * @param context       上下文
     * @param voucherId     授权凭证Id
     * @param originHash    Hash值的集合
     * @param resultCallback   签名结果回调
     */
    public void signHashs(final Context context, final List<String> originHash,  String voucherId, final GdcaSignResultListener resultCallback) {
        signHashs(context, originHash, voucherId, true, resultCallback);
    }

    /**
     * 登录
     *
     * @param context      上下文
     * @param voucherId    授权凭证Id
     * @param resultCallback  结果回调
     */
    public void caLogin(final Context context, final String voucherId, final GdcaCALoginListener resultCallback) {
        // Overload that asks for the confirmation dialog.
        caLogin(context, voucherId, true, resultCallback);
    }

    /**
     * 登录
     *
     * @param context          上下文
     * @param voucherId        授权凭证Id
     * @param popComfirmDialog 是否弹窗确认授权
     * @param resultCallback      结果回调
     */
    public void caLogin(final Context context, final String voucherId, final boolean popComfirmDialog, final GdcaCALoginListener resultCallback) {
        // Overload that keeps the SDK page open after login.
        caLogin(context, voucherId, popComfirmDialog, false, resultCallback);
    }

    /**
     * 登录
     *
     * @param context          上下文
     * @param voucherId        授权凭证Id
     * @param popComfirmDialog 是否弹窗确认授权
     * @param autoFinish       完成后是否自动关闭sdk界面
     * @param resultCallback      结果回调
     */
    public void caLogin(final Context context, final String voucherId, final boolean popComfirmDialog, final boolean autoFinish, final GdcaCALoginListener resultCallback) {
        if (!initialized) {
            if (resultCallback != null) {
                resultCallback.onResultError(CaErrorCode.SDK_CHECK_ERROR.getErrorCode(), CaErrorCode.SDK_CHECK_ERROR.getMsg());
            }
            return;
        }
        // The QR text comes from the SDK's own scanner and goes, with the same flags and listener, to
        // the overload that takes it; a scan closed without a text is reported as USER_CANCEL_CODE.
        SdkManager.voucherId = voucherId;
        com.branerio.sdk.qs.QSManager.getInstance().requestQrcode(context, -1, new com.branerio.sdk.qs.QrcodeScanListener() {
            @Override
            public void onFinish(Object... obj) {
                caLogin(context, voucherId, (String) obj[0], popComfirmDialog, autoFinish, resultCallback);
            }

            @Override
            public void onCancel() {
                if (resultCallback != null) {
                    resultCallback.onResultError(CaErrorCode.USER_CANCEL_CODE.getErrorCode(), CaErrorCode.USER_CANCEL_CODE.getMsg());
                }
            }
        });
    }

    /**
     * 扫码登录
     *
     * @param context       上下文
     * @param voucherId     授权凭证Id
     * @param qrcodeResult  二维码的字符串
     * @param resultCallback   登录结果回调
     */
    public void caLogin(final Context context, String voucherId, String qrcodeResult, final GdcaCALoginListener resultCallback) {
        caLogin(context, voucherId, qrcodeResult, true, resultCallback);
    }

    /**
     * 扫码登录
     *
     * @param context          上下文
     * @param voucherId        授权凭证Id
     * @param qrcodeResult     二维码的字符串
     * @param popComfirmDialog 是否弹窗确认授权
     * @param resultCallback      登录结果回调
     */
    public void caLogin(final Context context, String voucherId, String qrcodeResult, final boolean popComfirmDialog, final GdcaCALoginListener resultCallback) {
        caLogin(context, voucherId, qrcodeResult, popComfirmDialog, false, resultCallback);
    }

    /**
     * 扫码登录
     *
     * @param context          上下文
     * @param voucherId        授权凭证Id
     * @param qrcodeResult     二维码的字符串
     * @param popComfirmDialog 是否弹窗确认授权
     * @param autoFinish       完成后是否自动关闭sdk界面
     * @param resultCallback      登录结果回调
     */
    public void caLogin(final Context context, String voucherId, String qrcodeResult, final boolean popComfirmDialog, final boolean autoFinish, final GdcaCALoginListener resultCallback) {
        // The text overload checks initialized again, so a scan-started login is checked twice.
        if (!initialized) {
            if (resultCallback != null) {
                resultCallback.onResultError(CaErrorCode.SDK_CHECK_ERROR.getErrorCode(), CaErrorCode.SDK_CHECK_ERROR.getMsg());
            }
            return;
        }
        LoadingDialogHelper.getInstance().setEnabled(true);
        SdkManager.voucherId = voucherId;
        // An empty text gives QRCODE_FAIL, while any non-empty text that does not match gives
        // QRCODE_NOT_CA. resultCallback is used without null checks from here on.
        if (StringUtils.isEmpty(qrcodeResult)) {
            resultCallback.onResultError(CaErrorCode.QRCODE_FAIL.getErrorCode(), CaErrorCode.QRCODE_FAIL.getMsg());
            return;
        }

        try {
            // Uri.parse reads the query string. For example, a text with the query
            // "type=caSdkLogin&claimTaskId=7" gives type "caSdkLogin" and claimTaskId "7".
            Uri uri = Uri.parse(qrcodeResult);
            String type = uri.getQueryParameter("type");
            String claimTaskId = uri.getQueryParameter("claimTaskId");//领取签名任务的Id

            // Rejected only when both parameters are missing. Otherwise type is compared with
            // "caSdkLogin" ignoring case.
            if (StringUtils.isEmpty(type) && StringUtils.isEmpty(claimTaskId)) {
                resultCallback.onResultError(CaErrorCode.QRCODE_NOT_CA.getErrorCode(), CaErrorCode.QRCODE_NOT_CA.getMsg());
            } else {
                //CA登录操作
                if (type.toLowerCase().equals("caSdkLogin".toLowerCase())) {
                    // The whole text, not one parameter, is searched for "claimRmTask" ignoring
                    // case before the claim flow may start.
                    if (qrcodeResult.toLowerCase().contains("claimRmTask".toLowerCase())) {
                        // The local key is checked before the task is claimed, so a device without
                        // a certificate never claims it.
                        checkCert(context, new InternalCallback() {
                            @Override
                            public void onPrepared() {
                                caLoginClaimFlow(context, claimTaskId, popComfirmDialog, autoFinish, resultCallback);
                            }

                            @Override
                            public void onResultError(int errorCode, String errorMsg) {
                                if (resultCallback != null) {
                                    resultCallback.onResultError(errorCode, errorMsg);
                                }
                            }
                        });
                    } else {
                        resultCallback.onResultError(CaErrorCode.QRCODE_NOT_CA.getErrorCode(), CaErrorCode.QRCODE_NOT_CA.getMsg());
                    }
                } else {
                    resultCallback.onResultError(CaErrorCode.QRCODE_NOT_CA.getErrorCode(), CaErrorCode.QRCODE_NOT_CA.getMsg());
                }
            }

        } catch (Exception e) {
            // Any exception raised while parsing or comparing is reported as QRCODE_NOT_CA.
            resultCallback.onResultError(CaErrorCode.QRCODE_NOT_CA.getErrorCode(), CaErrorCode.QRCODE_NOT_CA.getMsg());
        }
    }

    //校验证书是否存在于本地
    private void checkCert(final Context context, final InternalCallback callBack) {
        try {
            // Passes 0 to the certificate query, whereas createCert and signHashFlow pass the
            // parsed protocolId.
            CertApi.getCertInfo(context, 0, new RequestCallBack() {
                @Override
                public void onAfter() {
                    LoadingDialogHelper.getInstance().dismissLoading();
                }

                @Override
                public void onError(int code, Call call, Exception e) {
                    if (callBack != null) {
                        callBack.onResultError(code, e.getMessage());
                    }
                }

                @Override
                public void onBefore() {
                    LoadingDialogHelper.getInstance().showLoading(context);
                }

                @Override
                public void onFail(int code, String msg) {
                    if (callBack != null) {
                        callBack.onResultError(code, msg);
                    }
                }

                @Override
                public void onSuccess(ResponseContent body) throws JSONException {
                    // onPrepared fires only when the server returns a certificate and its uuid
                    // matches a key file on this device.
                    if (body.isSuccess()) {
                        Gson gson = new Gson();
                        GdcaCertModel signP = gson.fromJson(body.getContent(), GdcaCertModel.class);
                        //本地判断是不是有密钥文件

                        if (KeyManager.hasKeyFile(context, signP.getUuid())) {
                            if (callBack != null) {
                                callBack.onPrepared();
                            }
                        } else {
                            //这个用户还没生成过证书，无法签名
                            if (callBack != null) {
                                callBack.onResultError(CaErrorCode.CERT_NOT_EXIST.getErrorCode(), CaErrorCode.CERT_NOT_EXIST.getMsg());
                            }
                        }
                    } else {
                        // A failed body forwards the server's code, so CERT_NOT_EXIST from this
                        // method normally comes from the local key check.
                        LoadingDialogHelper.getInstance().dismissLoading();
                        if (callBack != null) {
                            callBack.onResultError(body.getCode(), body.getMessage());
                        }
                    }
                }


                @Override
                public void onTimeout(boolean needRetry, String reason) {
                    LoadingDialogHelper.getInstance().dismissLoading();
                    if (callBack != null) {
                        callBack.onResultError(CaErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), CaErrorCode.NETWORK_TIMEOUT_ERROR.getMsg());
                    }
                }
            });
        } catch (Exception ex) {
            // Exceptions while building the request close the dialog and become OTHER_ERROR
            // through onResultError.
            LoadingDialogHelper.getInstance().dismissLoading();
            if (callBack != null) {
                callBack.onResultError(CaErrorCode.OTHER_ERROR.getErrorCode(), ex.getMessage());
            }
        }
    }

    final void signCaTaskWithDeviceId(Context context, final int mProtocolStatus, CaTaskData mCaTaskData, final GdcaCALoginListener callBack) {
        // The task id, sign hash and certificate uuid come from the claimed task's signInfo. The
        // device id and a null go to CaLoginManager.signWithPin in place of a dialog.
        CaLoginManager.getInstance().signWithPin(context, mProtocolStatus, String.valueOf(mCaTaskData.getSignInfo().getId()), mCaTaskData.getSignInfo().getSignHash(), mCaTaskData.getSignInfo().getSignCertUuid(), DeviceInfoUtils.getDeviceId2(context), null, new CaLoginManager.SignResultListener() {
            @Override
            public void onResult(int resultCode, int errorCode, String msg) {
                if (resultCode == 1) {
                    LoadingDialogHelper.getInstance().dismissLoading();
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    Gson gson = gsonBuilder.disableHtmlEscaping().create();
                    // On success msg is itself JSON for a CaTaskData, and only its signInfo
                    // reaches the listener. On failure msg is forwarded as plain text.
                    CaTaskData data = gson.fromJson(msg, CaTaskData.class);
                    if (callBack != null) {
                        callBack.onResultSuccess(data.getSignInfo());
                    }
                } else {
                    LoadingDialogHelper.getInstance().dismissLoading();
                    if (callBack != null) {
                        callBack.onResultError(errorCode, msg);
                    }
                }
            }
        });
    }

    final void loginCaTask(Context context, final int mProtocolStatus, CaTaskData mCaTaskData, final GdcaCALoginListener callBack) {
        // Only the protocol status and the task id are sent; no hash, certificate uuid or device
        // id is passed.
        CaLoginManager.getInstance().signWithoutPin(context, mProtocolStatus, String.valueOf(mCaTaskData.getSignInfo().getId()), new CaLoginManager.SignResultListener() {
            @Override
            public void onResult(int resultCode, int errorCode, String msg) {
                if (resultCode == 1) {
                    LoadingDialogHelper.getInstance().dismissLoading();
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    Gson gson = gsonBuilder.disableHtmlEscaping().create();
                    CaTaskData data = gson.fromJson(msg, CaTaskData.class);
                    if (callBack != null) {
                        callBack.onResultSuccess(data.getSignInfo());
                    }
                } else {
                    LoadingDialogHelper.getInstance().dismissLoading();
                    if (callBack != null) {
                        callBack.onResultError(errorCode, msg);
                    }
                }
            }
        });
    }

    final void signCaTask(Context context, final int mProtocolStatus, CaTaskData mCaTaskData, boolean autoFinish, final GdcaCALoginListener callBack) {
        // The dialog is closed before the PIN dialog opens. autoFinish goes on to
        // CaLoginManager.showPinDialog.
        LoadingDialogHelper.getInstance().dismissLoading();
        CaLoginManager.getInstance().showPinDialog(context, mProtocolStatus, String.valueOf(mCaTaskData.getSignInfo().getId()), mCaTaskData.getSignInfo().getSignHash(), mCaTaskData.getSignInfo().getSignCertUuid(), autoFinish, new CaLoginManager.SignResultListener() {
            @Override
            public void onResult(int resultCode, int errorCode, String msg) {
                if (resultCode == 1) {
                    LoadingDialogHelper.getInstance().dismissLoading();
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    Gson gson = gsonBuilder.disableHtmlEscaping().create();
                    CaTaskData data = gson.fromJson(msg, CaTaskData.class);
                    if (callBack != null) {
                        callBack.onResultSuccess(data.getSignInfo());
                    }
                } else {
                    LoadingDialogHelper.getInstance().dismissLoading();
                    if (callBack != null) {
                        callBack.onResultError(errorCode, msg);
                    }
                }
            }
        });
    }

    //领取扫码登录任务
    private void caLoginClaimFlow(final Context context, String claimTaskId, final boolean popComfirmDialog, final boolean autoFinish, final GdcaCALoginListener resultCallback) {
        try {
            // LoginRequestCallback receives this manager, the context, the listener and both
            // flags, so the rest of the claim flow runs there.
            FileSignApi.claimRmTask(context, claimTaskId, new LoginRequestCallback(this, context, resultCallback, popComfirmDialog, autoFinish));
        } catch (JSONException e) {
            // A JSONException while building the claim request is reported as JSON_ERROR with the
            // exception message.
            e.printStackTrace();
            if (resultCallback != null) {
                resultCallback.onResultError(CaErrorCode.JSON_ERROR.getErrorCode(), e.getMessage());
            }
        }
    }
    //重置PIN码
    public void resetPin(final Context context, final String voucherId, final GdcaResultListener resultCallback) {
        // Passes straight through resetPinInternal to resetPinFlow, with no initialized or
        // argument checks on the way.
        resetPinInternal(context, voucherId, resultCallback);
    }
    //重置Pin码的内部流程
    private void resetPinInternal(Context context, String voucherId, GdcaResultListener resultCallback) {
        resetPinFlow(context, voucherId, resultCallback);
    }
    //短信验证通过后重新设置Pin码
    private void resetPinFlow(final Context context, final String voucherId, final GdcaResultListener callBack) {
        // Same two steps as resetCert, SMS verification and then a skippable PIN setting; only the
        // success text differs.
        PinManager.getInstance().startSmsVerify(context, voucherId, new PinManager.SmsCodeListener() {
            @Override
            public void onResult(int resultCode, String resultMsg, ResponseContent resultData) {
                if (resultCode == 1) {
                    PinManager.getInstance().openPinSettingSkippable(context, voucherId, new PinManager.SettingListener() {
                        @Override
                        public void onError3(int resultCode, int errorCode, String msg) {
                            if (resultCode == 1) {
                                LoadingDialogHelper.getInstance().dismissLoading();
                                if (callBack != null) {
                                    callBack.onResultSuccess("重置Pin码成功");
                                }
                            } else {
                                LoadingDialogHelper.getInstance().dismissLoading();
                                if (callBack != null) {
                                    callBack.onResultError(errorCode, msg);
                                }
                            }

                        }
                    });
                } else {
                    // A failed SMS step always reports USER_CANCEL_CODE, as in resetCert.
                    LoadingDialogHelper.getInstance().dismissLoading();
                    if (callBack != null) {
                        callBack.onResultError(CaErrorCode.USER_CANCEL_CODE.getErrorCode(), CaErrorCode.USER_CANCEL_CODE.getMsg());
                    }
                }
            }
        });
    }

    /**
     * 登录状态：本机持有当前工号的证书密钥为 1，没有为 0
     */
    public void checkLogin(final Context context, final GdcaLoginListener callBack) {
        if (!initialized) {
            if (callBack != null) {
                callBack.onLoginError(CaErrorCode.SDK_CHECK_ERROR.getErrorCode(), CaErrorCode.SDK_CHECK_ERROR.getMsg());
            }
            return;
        }
        // Reuses checkCert, so a login check is one certificate query plus a local key file
        // lookup.
        checkCert(context, new InternalCallback() {
            @Override
            public void onPrepared() {
                if (callBack != null) {
                    callBack.onLoginSuccess(1);
                }
            }

            @Override
            public void onResultError(int errorCode, String errorMsg) {
                if (callBack == null) {
                    return;
                }
                // Only CERT_NOT_EXIST becomes a success with 0. Network and server failures stay
                // errors, so callers can tell "no key" from "could not ask".
                if (errorCode == CaErrorCode.CERT_NOT_EXIST.getErrorCode()) {
                    callBack.onLoginSuccess(0);
                } else {
                    callBack.onLoginError(errorCode, errorMsg);
                }
            }
        });
    }

    public void identityCompare(Context ctx, String name, String idCard, String photoFileBase64, GdcaIdentityCompareListener callBack) {
        if (!initialized) {
            // callBack has no null check, so it must be non-null.
            callBack.onIdentityCompareError(CaErrorCode.SDK_CHECK_ERROR.getErrorCode(), CaErrorCode.SDK_CHECK_ERROR.getMsg());
            return;
        }
        LoadingDialogHelper.getInstance().setEnabled(true);
        // The loading flag is enabled, then name, id number and photo go unchanged to
        // IdentityManager.compareIdentity.
        IdentityManager.compareIdentity(ctx, name, idCard, photoFileBase64, callBack);
    }


    public int getmProtocolStatus() {
        // Returns the status last stored by signInternal, or the HAND_PIN type if signInternal has
        // not run.
        return pinType;
    }

    /**
     * Private two-way result used by checkCert. onPrepared means the key exists locally, and every
     * other outcome, local or remote, arrives as onResultError.
     */
    private interface InternalCallback {
        void onPrepared();

        void onResultError(int errorCode, String errorMsg);
    }

    //证书设置结果回调
    private FaceSignListener faceListener = null;

    /**
     * One-shot: code 0 delivers onStateChanged(isAuth), any other code delivers onResultError. The
     * listener is then cleared, so a second result is dropped.
     */
    public void onFaceResult(boolean isAuth, int code, String faceMsg) {
        if (null != faceListener) {
            if (code == 0) {
                faceListener.onStateChanged(isAuth);
            } else {
                faceListener.onResultError(code, faceMsg);
            }

            faceListener = null;
        }
    }

    /**
     * Does not clear the listener, so any number of events can arrive before onFaceResult ends the
     * session.
     */
    public void onEvent(int state, Object ... datas) {
        if (null != faceListener) {
            faceListener.onEvent(state, datas);
        }
    }

    /**
     * Held from handwritingSign until onHandwritingResult delivers once and clears it. A second
     * handwritingSign before any result replaces the earlier callback.
     */
    private SignImageCallback photoListener;

    /**
     * 打开手写签名界面
     *
     * @param voucherId
     */
    public void handwritingSign(Context context, String voucherId, SignImageCallback photoCallback){
        // Stored before the activity starts, so the result from HandwritingSignatureActivity has a
        // listener to reach.
        photoListener = photoCallback;
        HandwritingSignatureActivity.start(context ,voucherId);
    }

    /**
     * 手写签名结果回调
     *
     * @param photoBase64
     * @param code
     * @param msg
     */
    public void onHandwritingResult(String photoBase64, int code, String msg) {
        if (null != photoListener) {
            // Code 0 passes the base64 image to onSuccess, and any other code goes to onError with
            // msg.
            if (code == 0) {
                photoListener.onSuccess(photoBase64);
            } else {
                photoListener.onError(code, msg);
            }
            photoListener = null;
        }
    }
    public void requestAuth(final Context context, String voucherId, final GdcaResultListener callback){
        // A new PersonAuthInfo with no fields set goes to CertificationManager.startPictureUpload
        // together with the callback.
        PersonAuthInfo personAuthInfo = new PersonAuthInfo();
        CertificationManager.getInstance().startPictureUpload(context,personAuthInfo,callback);

    }
    /**
     * 显示PDF
     *
     * @param fileRealPath
     */
    public void openPdf(Context context, String fileRealPath) {
        // Overload for files without a password; it passes null as the password.
        openPdf(context, fileRealPath, null);
    }

    /**
     * 显示PDF
     *
     * @param fileRealPath
     * @param password     PDF文件的密码
     */
    public void openPdf(Context context, String fileRealPath, String password) {
        SdkPdfManager.openPdf(context, fileRealPath, password);
    }

    //证书设置
    public void openCertSetup(Context context, FaceSignListener mListener) {
        // Stored before the screen starts, so onFaceResult and onEvent can reach it. An empty
        // saved URL opens SetupCertActivity, otherwise WorkerIDInputActivity.
        faceListener = mListener;
        if (TextUtils.isEmpty(PreferencesHelper.getUrl(context))) {
            SetupCertActivity.start(context);
        } else {
            WorkerIDInputActivity.start(context);
        }
    }

    /**
     * 查询PC登录任务（PushLoginService.getAuthInfo）
     */
    @Override
    public void getAuthInfo(Context context, String voucherId, String jpushUuid, final ResultCallback<ResponseContent> callback) {
        // Only voucherId is validated. jpushUuid is passed as given, unlike in cancelJpush and
        // checkJpush.
        if (TextUtils.isEmpty(voucherId)) {
            if (callback != null) {
                callback.onError(CaErrorCode.OTHER_ERROR.getErrorCode(), "工号不能为空");
            }
            return;
        }
        try {
            PushLoginApi.getAuthInfo(context, voucherId, jpushUuid, new RequestCallBack() {
                @Override
                public void onSuccess(ResponseContent body) throws JSONException {
                    if (callback != null) {
                        callback.onSuccess(body);
                    }
                }

                @Override
                public void onFail(int code, String msg) {
                    if (callback != null) {
                        callback.onError(code, "" + msg);
                    }
                }

                @Override
                public void onError(int code, Call call, Exception e) {
                    if (callback != null) {
                        callback.onError(code, "" + e.getMessage());
                    }
                }
            });
        } catch (JSONException e) {
            // Unlike the other push calls, a JSONException here also reaches the callback, as
            // JSON_ERROR.
            e.printStackTrace();
            if (callback != null) {
                callback.onError(CaErrorCode.JSON_ERROR.getErrorCode(), e.getMessage());
            }
        }
    }

}
