/*
 * Holds one shared instance that carries a face verification session: its input, display options,
 * login results and the paths and flags set during verification. init stores the context and login
 * listener, configures WeHttp, crash reporting and logging, then parseBundle checks the bundle
 * values one by one and copies them into the static Param holder. If every check passes, it builds
 * the device info string and sends the ssoLogin request; the response callback stores activeType,
 * lips, csrfToken and bizSeqNo and tells the login listener. The startActivity methods store a
 * result listener and open FaceVerifyActivity. init must run first, because several getters and
 * both start methods read fields it sets.
 */
package com.webank.wbcloudfaceverify2.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.branerio.sdk.facesign.SdkConfig;
import com.tencent.bugly.webank.crashreport.CrashReport;
import com.tencent.youtulivecheck.YoutuLiveCheck;
import com.webank.mbank.wehttp.WeHttp;
import com.webank.mbank.wehttp.WeLog;
import com.webank.mbank.wehttp.WeReq;
import com.webank.normal.tools.WLogger;
import com.webank.wbcloudfaceverify2.Request.LoginRequest;
import com.webank.wbcloudfaceverify2.Request.Param;
import com.webank.wbcloudfaceverify2.ui.FaceVerifyActivity;
import com.webank.wbcloudfaceverify2.ui.FaceVerifyStatus;

import java.io.IOException;
import java.io.Serializable;

/**
 * init clears only lipString, so every other field keeps its value from an earlier run until it is
 * overwritten, including fields that a failed parseBundle never reached.
 */
public class WbCloudFaceVerifySdk {

    /**
     * Bundle keys read by parseBundle; WHITE and BLACK are values for the colorMode entry, and
     * BLACK is used when that entry is absent.
     */
    public static final String INPUT_DATA = "inputData";
    public static final String SHOW_SUCCESS_PAGE = "showSuccessPage";
    public static final String SHOW_FAIL_PAGE = "showFailPage";
    public static final String COLOR_MODE = "colorMode";
    public static final String VIDEO_CHECK = "videoCheck";
    public static final String SRC_PHOTO_TYPE = "sourcePhotoType";
    public static final String SRC_PHOTO_STRING = "sourcePhotoStr";
    public static final String YT_UFDMTCC_LOC = "ytUfdmtccLoc";
    public static final String YT_UFAT_LOC = "ytUfatLoc";
    public static final String WHITE = "white";
    public static final String BLACK = "black";

    private static WbCloudFaceVerifySdk instance = null;
    /**
     * Static, so it is shared by every instance; initDeviceInfo and setNetType write it, and
     * parseBundle reads it after initDeviceInfo to decide whether to send the login request.
     */
    private static String netType;
    private Context context;
    private FaceVerifyLoginListener loginListener;
    private InputData inputData;
    private boolean showSuccessPage;
    private boolean showFailPage;
    private String colorMode;
    private boolean checkVideo;
    private String videoPath = "";
    private String picPath = "";
    private boolean finishedVerify;
    private FaceVerifyResultListener resultListener;
    private FaceVerifyResultForSecureListener secureResultListener;
    private String srcPhotoType = "";
    private String srcPhotoStr = "";
    private String ytUfdmtccLoc = "";
    private String ytUfatLoc = "";
    private String activityTypes;
    private String lipString;
    /**
     * initDeviceInfo only ever sets this to true; it returns to false only through
     * setIsNeedRotation.
     */
    private boolean needRotation = false;

    private void configureWeHttp(Context context) {
        // Read, connect and write timeouts are all 20. The base URL comes from the system property
        // webank.url when it is set, and from SdkConfig.API_BASE_URL otherwise.
        WeHttp.config()
                .timeout(20, 20, 20)
                .log(WeLog.Level.NONE)
                .cookieWebView(context.getApplicationContext())
                .baseUrl(System.getProperty("webank.url", SdkConfig.API_BASE_URL));
    }

    /**
     * Checks run in a fixed order, and the first one that fails calls notifyLoginFailed and
     * returns, so at most one failure is reported. Values accepted before that point stay in the
     * fields and in Param. A null bundle does nothing at all: the listener gets neither success
     * nor failure.
     */
    private void parseBundle(Bundle bundle) {
        String errorMsg; // 错误提示信息
        if (bundle != null) {
            inputData = (InputData) bundle.getSerializable(INPUT_DATA);

            // When a key is missing, both result pages are shown and the color mode is black.
            showSuccessPage = bundle.getBoolean(SHOW_SUCCESS_PAGE, true);
            showFailPage = bundle.getBoolean(SHOW_FAIL_PAGE, true);
            colorMode = bundle.getString(COLOR_MODE, BLACK);

            // ADVANCED mode turns video checking on whatever VIDEO_CHECK says. Any other mode, or
            // a null inputData, uses the flag, which defaults to false.
            if (inputData != null && inputData.verifyMode == FaceVerifyStatus.Mode.ADVANCED) {
                checkVideo = true; // 高级版需要拍摄视频
            } else {
                checkVideo = bundle.getBoolean(VIDEO_CHECK, false);
            }
            srcPhotoType = bundle.getString(SRC_PHOTO_TYPE);
            srcPhotoStr = bundle.getString(SRC_PHOTO_STRING);
            // Photo type and photo string must come together or not at all. A type with no string
            // fails; a string with no type fails; neither is accepted.
            if (!TextUtils.isEmpty(srcPhotoType)) { // 如果传入的srcPhotoType不为空
                // 如果传入的srcPhotoString为空
                if (TextUtils.isEmpty(srcPhotoStr)) {
                    WLogger.e("WbCloudFaceVerifySdk", "srcPhotoString is null");
                    errorMsg = "传入srcPhotoString为空";
                    notifyLoginFailed(errorMsg);
                    return;
                } else {
                    if (!DeviceUtils.isBase64(srcPhotoStr)) { // 验证 srcPhotoString 是否为 BASE64 编码
                        WLogger.e("WbCloudFaceVerifySdk", "srcPhotoString is not BASE64 encoded!");
                        errorMsg = "传入srcPhotoString不是base64 string";
                        notifyLoginFailed(errorMsg);
                        return;
                    } else {
                        // 以3M为基准判断是否太大
                        if (srcPhotoStr.length() > 3000000) {
                            WLogger.e("WbCloudFaceVerifySdk", "srcPhotoString is tooLarge，the length is " + srcPhotoStr.length());
                            errorMsg = "传入srcPhotoString超过3M，太大！";
                            notifyLoginFailed(errorMsg);
                            return;
                        }
                    }
                }
            } else { // srcPhotoType为空时，srcPhotoString也必须为空
                if (!TextUtils.isEmpty(srcPhotoStr)) {
                    WLogger.e("WbCloudFaceVerifySdk", "srcPhotoType is null");
                    errorMsg = "传入srcPhotoType为空";
                    notifyLoginFailed(errorMsg);
                    return;
                }
            }
            ytUfdmtccLoc = bundle.getString(YT_UFDMTCC_LOC);
            ytUfatLoc = bundle.getString(YT_UFAT_LOC);

            // The two model locations must be given together or not at all. As with the other
            // checks, a mismatch here reports failure and returns, so login does not go ahead.
            if (TextUtils.isEmpty(ytUfdmtccLoc)) {
                if (!TextUtils.isEmpty(ytUfatLoc)) {
                    WLogger.e("WbCloudFaceVerifySdk", "ytUfdmtccLoc is null!");
                    errorMsg = "传入" + YT_UFDMTCC_LOC + "为空";
                    notifyLoginFailed(errorMsg);
                    return;
                }
            } else {
                if (TextUtils.isEmpty(ytUfatLoc)) {
                    WLogger.e("WbCloudFaceVerifySdk", "ytUfatLoc is null!");
                    errorMsg = "传入" + YT_UFAT_LOC + "为空";
                    notifyLoginFailed(errorMsg);
                    return;
                }
            }

            // Each required field is checked and then copied into Param in the order shown. A
            // failure on a later field leaves the earlier ones already written to Param.
            if (inputData != null) {
                if (!TextUtils.isEmpty(inputData.openApiAppId)) {
                    Param.setAppId(inputData.openApiAppId);
                } else {
                    WLogger.e("WbCloudFaceVerifySdk", "openApiAppId is null!");
                    errorMsg = "传入openApiAppId为空";
                    notifyLoginFailed(errorMsg);
                    return;
                }

                if (!TextUtils.isEmpty(inputData.openApiAppVersion)) {
                    Param.setVersion(inputData.openApiAppVersion);
                } else {
                    WLogger.e("WbCloudFaceVerifySdk", "openApiAppVersion is null!");
                    errorMsg = "传入openApiAppVersion为空";
                    notifyLoginFailed(errorMsg);
                    return;
                }

                if (!TextUtils.isEmpty(inputData.clientIp)) {
                    Param.setClinetIp(inputData.clientIp);
                } else {
                    WLogger.e("WbCloudFaceVerifySdk", "clientIp is null!");
                    errorMsg = "传入clientIp为空";
                    notifyLoginFailed(errorMsg);
                    return;
                }

                if (TextUtils.isEmpty(inputData.keyLicence)) {
                    WLogger.e("WbCloudFaceVerifySdk", "keyLicence is null!");
                    errorMsg = "传入keyLicence为空";
                    notifyLoginFailed(errorMsg);
                    return;
                } else {
                    // 初始化优图SDK licence
                    int code = YoutuLiveCheck.initLicenceStr(context, inputData.keyLicence);
                    // The licence is set up inside the checks, so it runs before agreementNo,
                    // userName, idType and idNo are checked, even when one of those later fails.
                    if (code != 0) { // 0为成功
                        WLogger.e("WbCloudFaceVerifySdk", "keyLicence is not valid!");
                        errorMsg = "传入keyLicence不可用";
                        notifyLoginFailed(errorMsg);
                        return;
                    }
                }

                if (!TextUtils.isEmpty(inputData.agreementNo)) {
                    Param.setOrderNo(inputData.agreementNo);
                } else {
                    WLogger.e("WbCloudFaceVerifySdk", "agreementNo is null!");
                    errorMsg = "传入agreementNo为空";
                    notifyLoginFailed(errorMsg);
                    return;
                }

                if (!TextUtils.isEmpty(inputData.userName)) {
                    Param.setName(inputData.userName);
                } else {
                    WLogger.e("WbCloudFaceVerifySdk", "userName is null!");
                    errorMsg = "传入userName为空";
                    notifyLoginFailed(errorMsg);
                    return;
                }

                if (!TextUtils.isEmpty(inputData.idType)) {
                    Param.setIdType(inputData.idType);
                } else {
                    WLogger.e("WbCloudFaceVerifySdk", "idType is null!");
                    errorMsg = "传入idType为空";
                    notifyLoginFailed(errorMsg);
                    return;
                }

                if (!TextUtils.isEmpty(inputData.idNo)) {
                    String idNo = inputData.idNo;
                    // Only a lowercase x is changed, so an id ending in "x" is validated and
                    // stored with "X".
                    if (idNo.contains("x")) {
                        idNo = idNo.replace('x', 'X');
                    }
                    String result = IdentifyCardValidate.validate_effective(idNo);
                    // validate_effective returns the id itself when it passes. Any other returned
                    // string is taken as the error text and sent to the listener with code -20000.
                    if (result.equals(idNo)) {
                        Param.setIdNo(idNo);
                    } else {
                        WLogger.e("WbCloudFaceVerifySdk", result);
                        notifyLoginFailed(result);
                        return;
                    }
                } else {
                    WLogger.e("WbCloudFaceVerifySdk", "idNo is null!");
                    errorMsg = "传入idNo为空";
                    notifyLoginFailed(errorMsg);
                    return;
                }

                // Device info has to be built before requestLogin, because the login request is
                // sent right after it. When initDeviceInfo reports a failure through the listener,
                // requestLogin is not run.
                initDeviceInfo(context); // 初始化设备参数
                // clientIp was already checked above, so only an empty gps or netType can stop the
                // flow here.
                if (TextUtils.isEmpty(inputData.gps) || TextUtils.isEmpty(netType)) {
                    return;
                }

                requestLogin();

            } else {
                WLogger.e("WbCloudFaceVerifySdk", "InputData is null!");
                errorMsg = "传入InputData对象为空";
                notifyLoginFailed(errorMsg);
            }
        }
    }

    /**
     * -20000 marks failures found in the caller's own input. With no listener registered, the
     * failure is only logged.
     */
    private void notifyLoginFailed(String errorMsg) {
        if (loginListener != null) {
            loginListener.onLoginFailed("-20000", errorMsg);
        }
    }

    private void disableLogger() {
        WLogger.setEnable(false, "cloud face");
    }

    /**
     * Extra SDK data is set before initCrashReport, and the same version string is given to both
     * calls. Every call uses the application context.
     */
    private static void initCrashReport(Context context) {

        CrashReport.setSdkExtraData(context.getApplicationContext(), "YOUR_BUGLY_APP_ID", "v1.3.120"); // app id和app版本号
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context.getApplicationContext());
        strategy.setAppChannel("pro"); // 渠道
        strategy.setAppPackageName(context.getApplicationContext().getPackageName());
        strategy.setAppVersion("v1.3.120"); // sdk版本号
        CrashReport.putUserData(context.getApplicationContext(), "webank", "pro");
        CrashReport.initCrashReport(context.getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy); // bugly的app id

    }

    /**
     * Creates the single instance lazily. The second null check inside the lock stops a thread
     * that was waiting on the lock from creating another instance.
     */
    public static WbCloudFaceVerifySdk getInstance() {
        if (instance == null) {
            synchronized (WbCloudFaceVerifySdk.class) {
                //当一个页面初始化这个类的时候，另外一个页面初始化将会被阻塞
                if (instance == null) {
                    instance = new WbCloudFaceVerifySdk();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null once it has reported a missing nonce, user id or sign, checked in that order.
     * app_id and version come from Param, so parseBundle must have stored them first. With appId
     * A, version V, nonce n, user id u and sign s, the result is
     * "api/idap/v2/ssoLogin?app_id=A&version=V&nonce=n&user_id=u&sign=s".
     */
    private String buildSsoLoginUrl() {
        String nonce, userId, signature; // 登录请求需要的参数
        String errorMsg; // 错误提示信息
        if (inputData.openApiNonce != null && inputData.openApiNonce.length() != 0) {
            nonce = inputData.openApiNonce;
        } else {
            WLogger.e("WbCloudFaceVerifySdk", "openApiNonce is null!");
            errorMsg = "传入openApiNonce为空";
            notifyLoginFailed(errorMsg);
            return null;
        }
        if (inputData.openApiUserId != null && inputData.openApiUserId.length() != 0) {
            userId = inputData.openApiUserId;
        } else {
            WLogger.e("WbCloudFaceVerifySdk", "openApiUserId is null!");
            errorMsg = "传入openApiUserId为空";
            notifyLoginFailed(errorMsg);
            return null;
        }
        if (inputData.openApiSign != null && inputData.openApiSign.length() != 0) {
            signature = inputData.openApiSign;
        } else {
            WLogger.e("WbCloudFaceVerifySdk", "openApiSign is null!");
            errorMsg = "传入openApiSign为空";
            notifyLoginFailed(errorMsg);
            return null;
        }

        return "api/idap/v2/ssoLogin?app_id=" + Param.getAppId() + "&version=" + Param.getVersion() + "&nonce=" + nonce + "&user_id=" + userId + "&sign=" + signature;
    }

    /**
     * Builds the device info string and stores it in Param. The rotation check runs before any
     * validation, so needRotation can become true even when this method later fails on gps or
     * netType.
     */
    private void initDeviceInfo(Context context) {
        String imei = DeviceUtils.getImei(context);
        String dt = "Android"; // 设备类型
        String dv = String.valueOf(Build.VERSION.SDK_INT); // 设备(内核)版本号
        String dm = Build.MODEL; // 设备型号
        String errorMsg;

        // 判断是否为需要旋转的机型
        String[] phoneModels = {"ATH-UL00", "ATH-CL00", "ATH-AL00", "ATH-TL00", "N5117", "N5207", "N5209"};
        // Matches the model name exactly and is case-sensitive against the fixed list.
        for (String phoneModel : phoneModels) {
            if (dm.equals(phoneModel)) {
                needRotation = true;
                break;
            }
        }

        String gps;
        if (!TextUtils.isEmpty(inputData.gps)) {
            gps = inputData.gps; // 经纬度信息
        } else {
            WLogger.e("WbCloudFaceVerifySdk", "gps is null!");
            errorMsg = "传入gps信息为空";
            notifyLoginFailed(errorMsg);
            return;
        }

        String ip;
        // parseBundle has already rejected an empty clientIp, so this branch only repeats that
        // check.
        if (!TextUtils.isEmpty(inputData.clientIp)) {
            ip = inputData.clientIp; // 此处需要接入客户手动获取IP并且传递
        } else {
            WLogger.e("WbCloudFaceVerifySdk", "ip is null!");
            errorMsg = "传入ip信息为空";
            notifyLoginFailed(errorMsg);
            return;
        }

        // The result goes into the static field, which is what parseBundle checks to tell whether
        // this step succeeded.
        netType = DeviceUtils.getNetworkType(context); // 获取网络类型
        if (TextUtils.isEmpty(netType)) {
            WLogger.e("WbCloudFaceVerifySdk", "netType is null or empty!");
            errorMsg = "检测到netType为空";
            notifyLoginFailed(errorMsg);
            return;
        }
        // Example with imei I, SDK level 28, model M, ip P, gps G and network type N:
        // "di=I;dt=Android;dv=28;dm=M;P;G;st=N;wv=v1.3.120". ip and gps are written without a key
        // prefix.
        Param.setDeviceInfo("di=" + imei + ";dt=" + dt + ";dv=" + dv + ";dm=" + dm + ";" + ip + ";" + gps + ";st="
                + netType + ";wv=v1.3.120");
    }

    private void requestLogin() {
        // A null URL means the listener has already heard about the failure, so no request is sent.
        String signatureUrl = buildSsoLoginUrl();
        if (signatureUrl == null) {
            return;
        }
        LoginRequest.RequestParam requestParam = new LoginRequest.RequestParam();
        // Checked only after the URL has been built, so a missing nonce, user id or sign is
        // reported ahead of a missing verifyMode.
        if (inputData.verifyMode == null) {
            WLogger.e("WbCloudFaceVerifySdk", "verifyMode is null!");
            String errorMsg = "传入verifyMode为空";
            notifyLoginFailed(errorMsg);
            return;
        }
        // MIDDLE maps to "middle" and ADVANCED to "seniorFour". Any other non-null mode leaves
        // compareType at whatever RequestParam starts with.
        if (inputData.verifyMode == FaceVerifyStatus.Mode.MIDDLE) {
            requestParam.compareType = "middle";
        } else if (inputData.verifyMode == FaceVerifyStatus.Mode.ADVANCED) {
            requestParam.compareType = "seniorFour";
        }
        // e handles a parsed response, b handles a failed request with code -30000, and c and d do
        // nothing. Exactly one listener call comes from e or b.
        LoginRequest.requestExec(signatureUrl, requestParam, new WeReq.WeCallback<LoginRequest.LoginResponse>() {
            @Override
            public void e(WeReq weReq, LoginRequest.LoginResponse loginResponse) {
                String errorMsg;
                if (loginResponse != null) {
                    if (loginResponse.code != null && loginResponse.code.length() != 0) {
                        // Success needs code "0" and a non-null csrfToken. result and its fields
                        // are optional: activeType and lips are stored only when present.
                        if (loginResponse.code.equals("0")) {
                            LoginRequest.Result result = (LoginRequest.Result) loginResponse.result;
                            if (result != null) {
                                if (result.activeType != null) {
                                    WLogger.i("WbCloudFaceVerifySdk", "loginRequest activeType =" + result.activeType);
                                    // Written through the static instance, so getActivityTypes and
                                    // getLipString on the shared object return them.
                                    instance.setActivityTypes(result.activeType);
                                }
                                if (result.lips != null) {
                                    WLogger.i("WbCloudFaceVerifySdk", "loginRequest lips =" + result.lips);
                                    // Every space is removed before storing, for example "1 2 3 4"
                                    // becomes "1234".
                                    String tempStr = result.lips.replaceAll(" ", "");
                                    WLogger.i("WbCloudFaceVerifySdk", "loginRequest new lips =" + tempStr);
                                    instance.setLipString(tempStr);
                                }
                            }

                            // csrfToken and bizSeqNo go into Param before onLoginSuccess, so they
                            // are already set when the listener reacts.
                            if (loginResponse.csrfToken != null) {
                                Param.setCsrfToken(loginResponse.csrfToken);
                                Param.setBizeSeqNo(loginResponse.bizSeqNo);
                                if (loginListener != null) {
                                    loginListener.onLoginSuccess();
                                }
                            } else {
                                errorMsg = "csrfToken is null!";
                                WLogger.w("WbCloudFaceVerifySdk", errorMsg);
                                if (loginListener != null) {
                                    loginListener.onLoginFailed("-10000", errorMsg);
                                }
                            }
                        } else {
                            // A non-zero server code is passed to the listener unchanged, together
                            // with the server's message.
                            LoginRequest.LoginResponse baseResponse = loginResponse;
                            WLogger.w("WbCloudFaceVerifySdk", "baseResponse code:" + baseResponse.code + "; Msg: " + baseResponse.msg);
                            if (loginListener != null) {
                                loginListener.onLoginFailed(baseResponse.code, baseResponse.msg);
                            }
                        }
                    } else {
                        // A missing or empty code, like a missing response, is reported as -10000.
                        errorMsg = "baseResponse.code is null!";
                        WLogger.w("WbCloudFaceVerifySdk", errorMsg);
                        if (loginListener != null) {
                            loginListener.onLoginFailed("-10000", errorMsg);
                        }
                    }
                } else {
                    errorMsg = "baseResponse is null!";
                    WLogger.w("WbCloudFaceVerifySdk", errorMsg);
                    if (loginListener != null) {
                        loginListener.onLoginFailed("-10000", errorMsg);
                    }
                }
            }

            @Override
            public void b(WeReq weReq, int errType, int errCode, String errDesc, IOException exception) {
                WLogger.e("WbCloudFaceVerifySdk", "LoginRequest failed! " + errDesc);
                if (loginListener != null) {
                    loginListener.onLoginFailed("-30000", errDesc);
                }
            }

            @Override
            public void c() {
            }

            @Override
            public void d(WeReq weReq) {
            }
        });
    }

    /**
     * Lets outside code set the shared network type; the next initDeviceInfo overwrites it.
     */
    public static void setNetType(String netType) {
        WbCloudFaceVerifySdk.netType = netType;
    }

    public String getActivityTypes() {
        return activityTypes;
    }

    public String getColorMode() {
        return colorMode;
    }

    /**
     * This getter, getYoutuLicence and isShowGuide all dereference inputData, so calling them
     * before a bundle with InputData has been read throws NullPointerException.
     */
    public FaceVerifyStatus.Mode getFaceMode() {
        return inputData.verifyMode;
    }

    public FaceVerifyResultForSecureListener getFaceVerifyResultForSecureListener() {
        return secureResultListener;
    }

    public FaceVerifyResultListener getFaceVerifyResultListener() {
        return resultListener;
    }

    public String getLipString() {
        return lipString;
    }

    public String getPicPath() {
        return picPath;
    }

    public String getSrcPhotoString() {
        return srcPhotoStr;
    }

    public String getSrcPhotoType() {
        return srcPhotoType;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getYoutuLicence() {
        return inputData.keyLicence;
    }

    public String getYtUfatLoc() {
        return ytUfatLoc;
    }

    public String getYtUfdmtccLoc() {
        return ytUfdmtccLoc;
    }

    /**
     * context and loginListener are stored before parseBundle, because its licence setup and every
     * failure report use them. lipString is cleared so lips from an earlier login do not carry
     * over; activityTypes is not cleared.
     */
    public void init(Context context, Bundle bundle, FaceVerifyLoginListener loginListener) {
        this.context = context;
        this.loginListener = loginListener;
        this.lipString = null;
        configureWeHttp(context);
        initCrashReport(context); // bugly 信息上报
        disableLogger();
        parseBundle(bundle);
    }

    public boolean isCheckVideo() {
        return checkVideo;
    }

    public boolean isFinishedVerify() {
        return finishedVerify;
    }

    public boolean isNeedRotation() {
        return needRotation;
    }

    public boolean isShowFailPage() {
        return showFailPage;
    }

    public boolean isShowGuide() {
        return inputData.showGuide;
    }

    public boolean isShowSuccessPage() {
        return showSuccessPage;
    }

    public void setActivityTypes(String activityTypes) {
        this.activityTypes = activityTypes;
    }

    public void setIsFinishedVerify(boolean isFinishedVerify) {
        this.finishedVerify = isFinishedVerify;
    }

    public void setIsNeedRotation(boolean isNeedRotation) {
        this.needRotation = isNeedRotation;
    }

    public void setIsShowGuide(boolean isShowGuide) {
        // Changes the showGuide field of the InputData object that was read from the bundle.
        this.inputData.showGuide = isShowGuide;
    }

    public void setLipString(String lipString) {
        this.lipString = lipString;
    }

    public void setPicPath(String path) {
        this.picPath = path;
    }

    public void setVideoPath(String path) {
        this.videoPath = path;
    }

    /**
     * 启动人脸验证页面
     */
    @Deprecated
    public void startActivity(final FaceVerifyResultListener listener) {
        // Uses the context stored by init. The result listener is stored before the screen is
        // launched, so it is already set when the activity starts.
        this.resultListener = listener;
        Intent intent = new Intent();
        intent.setClass(context, FaceVerifyActivity.class);
        context.startActivity(intent);
    }

    public void startActivityForSecurity(final FaceVerifyResultForSecureListener listener) {
        // Stores only the secure listener; a listener set earlier through startActivity stays set
        // as well.
        this.secureResultListener = listener;
        Intent intent = new Intent();
        intent.setClass(context, FaceVerifyActivity.class);
        context.startActivity(intent);
    }

    public interface FaceVerifyResultListener {

        void onFinish(int requestCode, boolean isSuccess, String error, String sequenceNo);
    }

    public interface FaceVerifyResultForSecureListener {

        void onFinish(int requestCode, boolean isSuccess, String error, String sequenceNo, String liveRate, Bundle encrypted);
    }

    /**
     * onLoginFailed codes: -20000 for invalid input, -10000 for a response without code or
     * csrfToken, -30000 for a failed request, otherwise the server's own non-zero code.
     */
    public interface FaceVerifyLoginListener {

        void onLoginFailed(String code, String msg);

        void onLoginSuccess();
    }

    /**
     * Serializable so it can travel in a Bundle under INPUT_DATA. Every field is final except
     * showGuide, which setIsShowGuide changes.
     */
    public static class InputData implements Serializable {

        public final FaceVerifyStatus.Mode verifyMode;
        public final String agreementNo;
        public final String userName;
        public final String idType;
        public final String idNo;
        public final String clientIp;
        public final String gps;
        public final String openApiAppId;
        public final String openApiAppVersion;
        public final String openApiNonce;
        public final String openApiUserId;
        public final String openApiSign;
        public final String keyLicence;
        public boolean showGuide;

        public InputData(String userName, String idType, String idNo, String agreementNo,
                         String clientIp, String gps, String openApiAppId, String openApiAppVersion,
                         String openApiNonce, String openApiUserId, String openApiSign,
                         boolean showGuide, FaceVerifyStatus.Mode verifyMode, String keyLicence) {
            this.userName = userName;
            this.idType = idType;
            this.idNo = idNo;
            this.agreementNo = agreementNo;
            this.clientIp = clientIp;
            this.gps = gps;
            this.openApiAppId = openApiAppId;
            this.openApiAppVersion = openApiAppVersion;
            this.openApiNonce = openApiNonce;
            this.openApiUserId = openApiUserId;
            this.openApiSign = openApiSign;
            this.showGuide = showGuide;
            this.verifyMode = verifyMode;
            this.keyLicence = keyLicence;
        }

        @Override
        public String toString() {
            return "InputData{" +
                    "userName='" + userName + '\'' +
                    ", idType='" + idType + '\'' +
                    ", idNo='" + idNo + '\'' +
                    ", agreementNo='" + agreementNo + '\'' +
                    "，clientIp=" + clientIp + '\'' +
                    ", gps='" + gps + '\'' +
                    ", openApiAppId='" + openApiAppId + '\'' +
                    ", openApiAppVersion='" + openApiAppVersion + '\'' +
                    ", openApiNonce='" + openApiNonce + '\'' +
                    ", openApiUserId='" + openApiUserId + '\'' +
                    ", openApiSign='" + openApiSign + '\'' +
                    ", showGuide=" + showGuide +
                    ", verifyMode=" + verifyMode +
                    ", keyLicence='" + keyLicence + '\'' +
                    '}';
        }
    }
}
