/*
 * Drives the liveness flow once a vdUuid is known and reports its outcome through one shared
 * VivoCallback. startVerify stores the callback, sends onStart and checks notification policy
 * access. requestLoginSign then fetches a WebankSign, and startFaceVerify initialises the face SDK
 * with it. VivoLoginListener and VivoSecureListener carry the SDK result back to checkSign or
 * cancelSign here. The notify methods that end a flow each call onFinish before the specific
 * outcome.
 */
package com.branerio.sdk.facesign.vivo;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.branerio.sdk.facesign.CaErrorCode;
import com.branerio.sdk.facesign.ResourceIds;
import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.u.SimpleCallbackAdapter;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.model.WebankSign;
import com.branerio.sdk.facesign.utils.ActivityUtils;
import com.branerio.sdk.facesign.utils.ApiUtils;
import com.branerio.sdk.facesign.utils.DeviceInfoUtils;
import com.branerio.sdk.facesign.utils.DialogHelper;
import com.branerio.sdk.facesign.utils.HttpHelper;
import com.google.gson.Gson;
import com.webank.wbcloudfaceverify2.tools.WbCloudFaceVerifySdk;
import com.webank.wbcloudfaceverify2.ui.FaceVerifyStatus;

import java.lang.ref.WeakReference;

import okhttp3.Call;

import org.json.JSONObject;

public class VivoSignHandler {


    /**
     * These paths are appended to ApiUtils.baseUrl for the login-sign, check-sign and cancel
     * requests.
     */
    private static final String LOGIN_SIGN_PATH = "vivodetection/loginSign";
    private static final String CHECK_SIGN_PATH = "vivodetection/checkSign";
    private static final String CANCEL_PATH = "vivodetection/vivoCancel";
    /**
     * Set by each startVerify and read by all the notify methods, which skip the call when it is
     * null.
     */
    private VivoCallback callback;
    /**
     * Held weakly; the HTTP calls pass contextRef.get(), which is the context given when this
     * instance was created.
     */
    private WeakReference<Context> contextRef;

    private static volatile VivoSignHandler instance;


    public VivoSignHandler(Context context) {
        this.contextRef = new WeakReference<>(context);
    }


    /**
     * The context from the first call is kept; later calls return the same instance and ignore
     * their argument.
     */
    public static VivoSignHandler getInstance(Context context) {
        if (instance == null) {
            synchronized (VivoSignHandler.class) {
                if (instance == null) {
                    instance = new VivoSignHandler(context);
                }
            }
        }
        return instance;
    }

    /**
     * 获取vivo登录签名
     */
    private void requestLoginSign(final Context activity, final FaceVerifyStatus.Mode mode,
                                  final String vdUuid) {
        try {
            String url = ApiUtils.baseUrl + LOGIN_SIGN_PATH;
            JSONObject object = new JSONObject();
            object.put("vdUuid", vdUuid);

            // The string argument is the current time in milliseconds followed by the device id.
            // Gson parses the success content into a WebankSign, and any exception while parsing
            // or starting verification is reported through onException with OTHER_ERROR.
            HttpHelper.getDefault().postJsonWithRetry(this.contextRef.get(), false, url, System.currentTimeMillis() + DeviceInfoUtils.getDeviceId2(activity), object, new RequestCallBack() {
                @Override
                public void onSuccess(ResponseContent result) {
                    if (result.isSuccess()) {
                        try {
                            Gson gson = new Gson();
                            WebankSign webankSign = gson.fromJson(result.getContent(), WebankSign.class);
                            startFaceVerify(activity, mode, webankSign, vdUuid);
                        } catch (Exception e) {
                            e.printStackTrace();
                            notifyException(CaErrorCode.OTHER_ERROR.getErrorCode(), e.getMessage());
                        }

                    } else {
                        // A reply that arrived but is not successful counts as a verification
                        // error rather than an exception, so the caller gets onVerifyError with
                        // the server's code.
                        notifyError(result.getCode(), result.getMessage());
                    }
                }

                // Timeouts are reported to the callback as an exception.
                @Override
                public void onTimeout(final boolean needRetry, String note) {
                    notifyException(CaErrorCode.OTHER_ERROR.getErrorCode(), note);
                }

                @Override
                public void onError(int code, Call call, Exception e) {
                    notifyException(code, e.getMessage());
                }

                @Override
                public void onFail(int code, String msg) {
                    notifyError(code, msg);
                }
            });
        } catch (Exception e) {
            notifyException(CaErrorCode.OTHER_ERROR.getErrorCode(), e.getMessage());
        }
    }


    private void notifyFinish() {
        if (this.callback != null) {
            callback.onFinish();
        }
    }

    private void notifyStart() {
        if (this.callback != null) {
            callback.onStart();
        }
    }

    private void notifyUserCancel(int errorCode, String error) {
        notifyFinish();
        if (this.callback != null) {
            callback.onUserCancel(errorCode, error);
        }
    }

    private void notifyException(int errorCode, String msg) {
        notifyFinish();
        if (this.callback != null) {
            callback.onException(errorCode, msg);
        }

    }

    /**
     * Package-private so that VivoLoginListener and VivoSecureListener, in the same package, can
     * end the flow through it.
     */
    final void notifyError(int errorCode, String error) {
        notifyFinish();
        if (this.callback != null) {
            callback.onVerifyError(errorCode, error);
        }

    }

    private void notifySuccess(String signUuid) {
        notifyFinish();
        if (this.callback != null) {
            this.callback.onSuccess2(signUuid);
        }

    }

    /**
     * 启动刷脸认证
     */
    private void startFaceVerify(final Context activity, final FaceVerifyStatus.Mode mode,
                                 final WebankSign webankSign, final String vdUuid) {
        // orderNo goes both into the SDK input and to VivoLoginListener, which later passes it to
        // checkSign; on success it is the value delivered to onSuccess2.
        String orderNo = webankSign.getOrderNo();

        Bundle bundle = new Bundle();
        // The identity, app and signature fields all come from the server's WebankSign; the other
        // arguments are fixed values plus the caller's mode.
        WbCloudFaceVerifySdk.InputData inputData = new WbCloudFaceVerifySdk.InputData(webankSign.getName(), "01",
                webankSign.getIdNo(), orderNo, "ip",
                "gps", webankSign.getAppId(), webankSign.getVersion(),
                webankSign.getNonceStr(), webankSign.getUserId(), webankSign.getSign(), true, mode,
                "YOUR_WEBANK_KEY_LICENCE");
        bundle.putSerializable("inputData", inputData);
        bundle.putBoolean("showSuccessPage", true);
        bundle.putString("colorMode", "white");
        try {
            // If init throws, the catch reports OTHER_ERROR through onException.
            SdkManager.g = true;
            WbCloudFaceVerifySdk.getInstance().init(activity, bundle, new VivoLoginListener(this, activity, orderNo, vdUuid, webankSign));
        } catch (Exception e) {
            notifyException(CaErrorCode.OTHER_ERROR.getErrorCode(), e.getMessage());
        }

    }


    public void startVerify(final Context context, String vdUuid, FaceVerifyStatus.Mode mode,
                            VivoCallback webankCallback) {
        // The callback is stored first so that the dialog's cancel path and the empty-vdUuid check
        // can report through it. onStart is sent even when the flow ends right after.
        this.callback = webankCallback;
        notifyStart();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // On API 24 and later, missing notification policy access shows a dialog instead of
        // starting verification. Below API 24, or with access granted, the flow continues.
        // Example: SDK_INT 23 skips the check entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !manager.isNotificationPolicyAccessGranted()) {
            DialogHelper.showDefaultDialog(null, ActivityUtils.getTopActivity().getString(ResourceIds.StringIds.tip_not_disturb), ActivityUtils.getTopActivity().getString(ResourceIds.StringIds.button_cancel),
                    ActivityUtils.getTopActivity().getString(ResourceIds.StringIds.button_setting), new SimpleCallbackAdapter() {
                        // Confirm only opens the system settings screen; no request is made and no
                        // further callback is sent from this branch.
                        @Override
                        public void onConfirm() {
                            //去设置
                            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                            context.startActivity(intent);

                        }

                        @Override
                        public void onCancel() {
                            notifyUserCancel(CaErrorCode.USER_CANCEL_CODE.getErrorCode(), CaErrorCode.USER_CANCEL_CODE.getMsg());

                        }
                    });
        } else {
            // This is checked after the dialog branch, so a missing vdUuid is reported only when
            // notification access is fine. Both null and "" yield VIVO_VDUUID_NULL.
            if (vdUuid == null || vdUuid.length() == 0) {

                notifyError(CaErrorCode.VIVO_VDUUID_NULL.getErrorCode(), CaErrorCode.VIVO_VDUUID_NULL.getMsg());
                return;
            }
            requestLoginSign(context, mode, vdUuid);
        }


    }

    /**
     * Asks the server to cancel the sign identified by uuid. Every response and any exception are
     * ignored, so this method never notifies the callback and the caller reports the error itself.
     */
    final void cancelSign(final Context context, final String uuid) {
        try {
            String url = ApiUtils.baseUrl + CANCEL_PATH;
            JSONObject object = new JSONObject();
            object.put("uuid", uuid);

            HttpHelper.getDefault().postJsonWithRetry(this.contextRef.get(), false, url, System.currentTimeMillis() + DeviceInfoUtils.getDeviceId2(context), object, new RequestCallBack() {

                @Override
                public void onTimeout(boolean needRetry, String note) {
                }

                @Override
                public void onError(int code, Call call, Exception e) {
                }

                @Override
                public void onFail(int code, String msg) {
                }

                @Override
                public void onSuccess(ResponseContent result) {
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * 将刷脸结果签名提交到服务端校验
     */
    final void checkSign(Context context, final String sign, final String orderNo, String vdUuid,
                         String openId) {
        try {

            String url = ApiUtils.baseUrl + CHECK_SIGN_PATH;
            // The body pairs the SDK's result signature with orderNo and vdUuid, and sends the
            // WebankSign uuid under the key "uuid".
            JSONObject object = new JSONObject();
            object.put("sign", sign);
            object.put("orderNo", orderNo);
            object.put("vdUuid", vdUuid);
            object.put("uuid", openId);

            HttpHelper.getDefault().postJson(this.contextRef.get(), url, System.currentTimeMillis() + DeviceInfoUtils.getDeviceId2(context), object, new RequestCallBack() {
                @Override
                public void onFail(int code, String msg) {
                    notifyError(code, msg);
                }

                @Override
                public void onSuccess(ResponseContent result) {
                    if (result.isSuccess()) {
                        String checkkResultString = parseCheckResult(result.getContent());
                        // Only exactly "0" passes. Any other value, including null and "-1", gives
                        // onVerifyError with OTHER_ERROR and the response's message.
                        if ("0".equals(checkkResultString)) {
                            notifySuccess(orderNo);
                        } else {
                            notifyError(CaErrorCode.OTHER_ERROR.getErrorCode(), result.getMessage());

                        }
                    } else {
                        notifyError(result.getCode(), result.getMessage());
                    }
                }

                @Override
                public void onTimeout(final boolean needRetry, String note) {
                    // Timeouts and transport errors here go to onException, while server-side
                    // failures above go to onVerifyError.
                    notifyException(CaErrorCode.OTHER_ERROR.getErrorCode(), note);
                }

                @Override
                public void onError(int code, Call call, Exception e) {
                    notifyException(code, e.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            notifyException(CaErrorCode.OTHER_ERROR.getErrorCode(), e.getMessage());

        }
    }


    /**
     * Returns the checkResult string, or null when the key is absent, or "-1" when the content
     * cannot be parsed. Example: {"checkResult":"0"} gives "0", {} gives null, and abc gives "-1".
     */
    public String parseCheckResult(String result) {
        String checkResult = null;
        try {
            JSONObject object = new JSONObject(result);
            checkResult = object.optString("checkResult", null);
        } catch (Exception e) {
            e.printStackTrace();
            return "-1";
        }
        return checkResult;
    }

    /**
     * onStart comes first, and each of the four outcome methods is preceded by onFinish.
     */
    public interface VivoCallback {
        void onStart();

        void onFinish();

        void onVerifyError(int errorCode, String error);

        void onException(int errorCode, String msg);

        void onSuccess2(String label);

        void onUserCancel(int errorCode, String error);

    }
}
