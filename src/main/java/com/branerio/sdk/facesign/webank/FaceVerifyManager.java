/*
 * Runs face verification through one process-wide singleton. The caller's WebankCallback sits in a
 * single field that every notify method reads, so a new start call replaces the callback of any
 * flow still running. The flow checks do-not-disturb access, validates name and id, POSTs the
 * voucherId to a login-sign endpoint, starts the face SDK with the returned WebankSign, and then
 * POSTs the scan result to a check-sign endpoint whose reply decides success. checkType chooses
 * the vivo or webank endpoint at each network step. Replies come back through the package's
 * callback classes, which call the notify methods here.
 */
package com.branerio.sdk.facesign.webank;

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
import com.branerio.sdk.facesign.utils.StringUtils;
import com.webank.wbcloudfaceverify2.tools.WbCloudFaceVerifySdk;
import com.webank.wbcloudfaceverify2.ui.FaceVerifyStatus;

import okhttp3.Call;

import org.json.JSONObject;

public class FaceVerifyManager {

    private static final int CODE_SUCCESS = 0;

    private static final int CODE_FAIL = 1;

    private static final int CODE_CANCEL = 2;

    /**
     * selects the webank endpoints; requestLoginSign and checkSign treat any value other than
     * CHECK_TYPE_VIVO the same way.
     */
    public static final String CHECK_TYPE_WEBANK = "1";

    /**
     * compared with equals in requestLoginSign, checkSign and SecureResultListener to pick the
     * vivo endpoints and the vivo cancel step.
     */
    public static final String CHECK_TYPE_VIVO = "0";

    /**
     * each path is appended to ApiUtils.baseUrl by plain concatenation, with no separator added.
     */
    private static final String WEBANK_LOGIN_SIGN_PATH = "webankpartner/loginSign";

    private static final String WEBANK_CHECK_SIGN_PATH = "webankpartner/checkSign";

    private static final String VIVO_LOGIN_SIGN_PATH = "sdkvivo/loginSignbyvoucherId";

    private static final String VIVO_CHECK_SIGN_PATH = "sdkvivo/checkSign";

    private static final String VIVO_CANCEL_PATH = "sdkvivo/vivoCancel";

    /**
     * volatile makes sure a thread that skips the lock in getInstance sees a fully built instance.
     */
    private static volatile FaceVerifyManager instance = null;

    /**
     * one shared slot: startVerify, startVerifyLegacy and validateAndStart each overwrite it.
     * Every notify and loading method does nothing while it is null.
     */
    private WebankCallback webankCallback;

    /**
     * the first null check avoids locking once the instance exists; the second, inside the lock,
     * stops two threads that both saw null from each creating one.
     */
    public static FaceVerifyManager getInstance() {
        if (instance == null) {
            synchronized (FaceVerifyManager.class) {
                if (instance == null) {
                    instance = new FaceVerifyManager();
                }
            }
        }
        return instance;
    }

    /**
     * runs the same steps as startVerify.
     */
    public void startVerifyLegacy(Context context, String name, String id,
                                  String checkType, FaceVerifyStatus.Mode mode,
                                  WebankCallback callback) {
        // stored before the dialog so the dialog's cancel button can report through notifyResult.
        webankCallback = callback;
        // 检测手机是否开启免打扰模式
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // below API 24 the access check is skipped and the flow goes straight to validateAndStart;
        // otherwise missing access stops the flow here.
        if (Build.VERSION.SDK_INT >= 24 && !notificationManager.isNotificationPolicyAccessGranted()) {
            DialogHelper.showDefaultDialog(null,
                    ActivityUtils.getTopActivity().getString(ResourceIds.StringIds.tip_not_disturb),
                    ActivityUtils.getTopActivity().getString(ResourceIds.StringIds.button_cancel),
                    ActivityUtils.getTopActivity().getString(ResourceIds.StringIds.button_setting),
                    new SimpleCallbackAdapter() {
                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                            context.startActivity(intent);
                        }

                        @Override
                        public void onCancel() {
                            notifyResult(CaErrorCode.USER_CANCEL_CODE.getErrorCode(),
                                    CaErrorCode.USER_CANCEL_CODE.getMsg());
                        }
                    });
            return;
        }
        validateAndStart(context, name, id, checkType, mode, callback);
    }

    public void startVerify(Context context, String name, String id,
                            String checkType, FaceVerifyStatus.Mode mode,
                            WebankCallback callback) {
        webankCallback = callback;
        // 检测手机是否开启免打扰模式
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 24 && !notificationManager.isNotificationPolicyAccessGranted()) {
            DialogHelper.showDefaultDialog(null,
                    ActivityUtils.getTopActivity().getString(ResourceIds.StringIds.tip_not_disturb),
                    ActivityUtils.getTopActivity().getString(ResourceIds.StringIds.button_cancel),
                    ActivityUtils.getTopActivity().getString(ResourceIds.StringIds.button_setting),
                    new SimpleCallbackAdapter() {
                        @Override
                        public void onConfirm() {
                            // opening settings does not resume the flow; startVerify must be
                            // called again once access is granted.
                            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                            context.startActivity(intent);
                        }

                        @Override
                        public void onCancel() {
                            // a declined prompt ends in onResult with the user-cancel code, not in
                            // onFail2.
                            notifyResult(CaErrorCode.USER_CANCEL_CODE.getErrorCode(),
                                    CaErrorCode.USER_CANCEL_CODE.getMsg());
                        }
                    });
            return;
        }
        validateAndStart(context, name, id, checkType, mode, callback);
    }

    /**
     * entry point without the do-not-disturb check. Loading is shown before validation, so each
     * early return goes through notifyFail, which dismisses it again.
     */
    public void validateAndStart(Context context, String name, String id,
                                  String checkType, FaceVerifyStatus.Mode mode,
                                  WebankCallback callback) {
        webankCallback = callback;
        showLoading();
        if (name == null || name.length() == 0) {
            notifyFail(CaErrorCode.OTHER_ERROR.getErrorCode(),
                    ActivityUtils.getTopActivity().getString(ResourceIds.StringIds.error_null_user_name));
            return;
        }
        if (id == null || id.length() == 0) {
            notifyFail(CaErrorCode.OTHER_ERROR.getErrorCode(),
                    ActivityUtils.getTopActivity().getString(ResourceIds.StringIds.error_null_idcard));
            return;
        }
        // only a lower-case x is changed, e.g. "12x" becomes "12X"; the rest of id is passed on
        // unchanged.
        if (id.contains("x")) {
            id = id.replace('x', 'X');
        }
        requestLoginSign(context, mode, name, id, checkType);
    }

    /**
     * sends only the voucherId. Name and id are carried in LoginSignCallback so startFaceVerify
     * receives them together with the sign. LoginRetryCallback calls this again after a timeout
     * without showing loading.
     */
    final void requestLoginSign(final Context context, final FaceVerifyStatus.Mode mode, final String name, final String id, final String checkType) {
        try {
            String url = ApiUtils.baseUrl + WEBANK_LOGIN_SIGN_PATH;
            if (checkType.equals(CHECK_TYPE_VIVO)) {
                url = ApiUtils.baseUrl + VIVO_LOGIN_SIGN_PATH;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("voucherId", SdkManager.getInstance().voucherId);
            // the fourth argument joins the current millis and a device id with no separator, e.g.
            // 123 and "d1" give "123d1".
            HttpHelper.getDefault().postJsonWithRetry(context, false, url,
                    System.currentTimeMillis() + DeviceInfoUtils.getDeviceId2(context), jsonObject, new LoginSignCallback(this, context, mode, name, id, checkType));
        } catch (Exception e) {
            // failures while building the URL or the JSON end in onError4.
            notifyError(CaErrorCode.OTHER_ERROR.getErrorCode(), e.getMessage());
        }
    }

    /**
     * posts the scan outcome: checkStatus 1 after a passed scan, and 0 after a failed scan or a
     * failed login (see SecureResultListener and handleLoginFailure). The vivo body carries uuid
     * and vdUuid, and the webank body carries voucherId instead; both carry sign, orderNo,
     * checkType, checkStatus and errMsg. The matching check-sign callback judges the reply, and
     * its timeout dialog can call this again with the same arguments.
     */
    final void checkSign(final Context context, String sign, String orderNo, String vdUuid, String uuid, String checkType, int checkStatus, String errMsg) {
        if (checkType.equals(CHECK_TYPE_VIVO)) {
            try {
                String url = ApiUtils.baseUrl + VIVO_CHECK_SIGN_PATH;
                JSONObject jsonObject = new JSONObject();
                // org.json drops a key whose value is null, so a null or empty sign is sent as an
                // empty string to keep the sign key in the body.
                if (StringUtils.isEmpty(sign)) {
                    jsonObject.put("sign", "");
                } else {
                    jsonObject.put("sign", sign);
                }
                jsonObject.put("uuid", uuid);
                jsonObject.put("orderNo", orderNo);
                jsonObject.put("vdUuid", vdUuid);
                jsonObject.put("checkType", checkType);
                jsonObject.put("checkStatus", checkStatus);
                jsonObject.put("errMsg", errMsg);
                // unlike the login-sign request, the fourth argument here is an empty string.
                HttpHelper.getDefault().postJsonWithRetry(context, false, url, "", jsonObject, new VivoCheckSignCallback(this, orderNo, context, sign, vdUuid, uuid, checkType, checkStatus, errMsg));
            } catch (Exception e) {
                e.printStackTrace();
                notifyError(CaErrorCode.OTHER_ERROR.getErrorCode(), e.getMessage());
            }
        } else {
            try {
                String url = ApiUtils.baseUrl + WEBANK_CHECK_SIGN_PATH;
                JSONObject jsonObject = new JSONObject();
                if (StringUtils.isEmpty(sign)) {
                    jsonObject.put("sign", "");
                } else {
                    jsonObject.put("sign", sign);
                }
                jsonObject.put("voucherId", SdkManager.voucherId);
                jsonObject.put("orderNo", orderNo);
                jsonObject.put("checkType", checkType);
                jsonObject.put("checkStatus", checkStatus);
                jsonObject.put("errMsg", errMsg);
                HttpHelper.getDefault().postJsonWithRetry(context, false, url, "", jsonObject, new WebankCheckSignCallback(this, orderNo, context, sign, vdUuid, uuid, checkType, checkStatus, errMsg));
            } catch (Exception e) {
                e.printStackTrace();
                notifyError(CaErrorCode.OTHER_ERROR.getErrorCode(), e.getMessage());
            }
        }
    }

    /**
     * turns the WebankSign from the login-sign reply, plus name and id, into the SDK's input
     * bundle and starts the SDK; the result arrives in FaceLoginListener.
     */
    final void startFaceVerify(final Context context, final FaceVerifyStatus.Mode mode, final WebankSign sign, String name, String id, final String checkType) {
        // e.g. millis 123 gives "android123"; this is the orderNo later posted to check-sign and
        // handed to onSuccess3.
        final String orderNO = "android" + System.currentTimeMillis();
        Bundle bundle = new Bundle();
        bundle.putSerializable("inputData",
                new WbCloudFaceVerifySdk.InputData(name, "01",
                        id, orderNO, "ip", "gps", sign.getAppId(),
                        sign.getVersion(), sign.getNonceStr(),
                        sign.getUserId(), sign.getSign(), true,
                        mode, "I/NTG31y43MTUFZVTZkWfJNxbfc5lza5+m3BEzHh1U5BopcbF1L8mZdxfES4Whe8+OjF9irHNI8FT76Br7obkBtxeOcQefJVBUQkB7bEhXqIh9DX4WWmVmbmNLT+xH8WdrdhcUf4vH2KJiaqwRVLz2O/iQynsgIV+W/al5Wk5liHyX4iSq8RefQzNSswZYBceniyNaN1mP67Svv+INWuF4DehKOC7N7FTGu1a+6rZCkStINmaO4S3mMCjVt53uCrea8OkCF9xQoUQOKVvmdnVQn7yyGEFWHfNYZ7qpbGY7Ix3LpgqwTZLBPrIG46kVAQjx5bkMBHpdaXtxKV+1DMhQ=="));
        bundle.putBoolean("showSuccessPage", true);
        bundle.putString("colorMode", "white");
        try {
            // the listener holds orderNO, sign and checkType so the scan result can be posted to
            // check-sign later.
            WbCloudFaceVerifySdk.getInstance().init(context, bundle, new FaceLoginListener(this, context, orderNO, sign, checkType));
        } catch (Exception e) {
            notifyError(CaErrorCode.OTHER_ERROR.getErrorCode(), e.getMessage());
        }
    }

    /**
     * reached only from a check-sign reply whose checkResult is "0"; hides loading before
     * onSuccess3.
     */
    final void notifySuccess(String orderNo) {
        dismissLoading();
        if (webankCallback != null) {
            webankCallback.onSuccess3(orderNo);
        }
    }

    /**
     * posts a check with a null sign and status resultCode, then fails the caller without waiting
     * for that reply. The check-sign callback still reports its own outcome when the reply
     * arrives.
     */
    final void handleLoginFailure(int code, String error, int resultCode, Context context, String orderNO, String vdUuid, String uuid, String checkType) {
        checkSign(context, null, orderNO, vdUuid, uuid, checkType, resultCode, error);
        dismissLoading();
        if (webankCallback != null) {
            webankCallback.onFail2(code, error);
        }
    }

    /**
     * ends the flow in onFail2; used for an empty name or id, non-success replies and HTTP
     * failures.
     */
    final void notifyFail(int code, String msg) {
        dismissLoading();
        if (webankCallback != null) {
            webankCallback.onFail2(code, msg);
        }
    }

    /**
     * ends the flow in onError4; used for exceptions and transport errors.
     */
    final void notifyError(int code, String msg) {
        dismissLoading();
        if (webankCallback != null) {
            webankCallback.onError4(code, msg);
        }
    }

    /**
     * the caller gets i and message through onResult before the cancel POST is sent, so the POST's
     * outcome does not change what the caller sees.
     */
    final void cancelVivoSign(Context context, String uuid, int i, String message) {
        notifyResult(i, message);
        try {
            String url = ApiUtils.baseUrl + VIVO_CANCEL_PATH;

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uuid", uuid);
            HttpHelper.getDefault().postJsonWithRetry(context, false, url,
                    System.currentTimeMillis() + DeviceInfoUtils.getDeviceId2(context),
                    jsonObject, new RequestCallBack() {

                        @Override
                        public void onSuccess(ResponseContent content) {

                        }

                        @Override
                        public void onTimeout(final boolean needRetry, String msg) {

                        }

                        @Override
                        public void onFail(int code, String msg) {

                        }

                        @Override
                        public void onError(int code, Call call, Exception e) {

                        }
                    });
        } catch (Exception e) {

        }
    }

    /**
     * each notify method calls this first, so onDismissLoading comes before the result callback.
     * SecureResultListener and the login-sign timeout also call it directly.
     */
    final void dismissLoading() {
        if (webankCallback != null) {
            webankCallback.onDismissLoading();
        }
    }

    /**
     * called only from validateAndStart.
     */
    private void showLoading() {
        if (webankCallback != null) {
            webankCallback.onShowLoading();
        }
    }

    /**
     * ends the flow in onResult; used for a declined do-not-disturb prompt and for SDK codes
     * 20000, 21000 and 22000.
     */
    final void notifyResult(int code, String msg) {
        dismissLoading();
        if (webankCallback != null) {
            webankCallback.onResult(code, msg);
        }
    }

    /**
     * the outcome methods are onSuccess3 with the order number, onFail2, onError4 and onResult;
     * the loading pair brackets the network and SDK steps.
     */
    public interface WebankCallback {
        void onSuccess3(String orderNo);

        void onFail2(int code, String msg);

        void onError4(int code, String msg);

        void onResult(int code, String msg);

        void onShowLoading();

        void onDismissLoading();
    }

    /**
     * returns the checkResult field as a string, null when the field is missing, and "-1" when
     * content is not valid JSON. optString turns a number into text, so {"checkResult":0} gives
     * "0" and passes. The callers count both null and "-1" as failure.
     */
    public String parseCheckResult(String content) {
        String checkResult = null;
        try {
            JSONObject jsonObject = new JSONObject(content);
            checkResult = jsonObject.optString("checkResult", null);
        } catch (Exception e) {
            e.printStackTrace();
            checkResult = "-1";
        }
        return checkResult;
    }
}
