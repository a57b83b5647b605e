/*
 * Scans a QR code, either live through an HMS RemoteView camera preview or from a gallery image,
 * and turns the text into a ZXing Result that is routed by the launch "type" extra. A live hit
 * pauses continuous scanning and goes to processResult. A gallery image is read only after a
 * storage permission check; it is decoded with decodeBitmap on the calling thread or, if loading
 * the bitmap fails, resolved to a file path and decoded in QrCodeDecodeTask. processResult checks
 * the login state and certificate through SdkManager, then requestCaLogin reads query parameters
 * and either posts a ScanCodeEvent or opens the main screen, while type 1 parses a JSON channel
 * config for registration instead. Most error dialogs resume scanning on dismiss through
 * restartPreviewAfterDelay, and lastResult plus two pending flags carry state across the
 * certificate-overdue dialog.
 */
package com.branerio.app.qrCode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.branerio.hospital.R;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.EncryptUtils;
import com.branerio.app.base.App;
import com.branerio.app.base.BaseActivity;
import com.branerio.app.bean.CertEvent;
import com.branerio.app.bean.ScanCodeEvent;
import com.branerio.app.h5.MainH5Activity;
import com.branerio.app.main.MainActivity;
import com.branerio.app.utils.PermissionHelper;
import com.branerio.app.utils.StatusBarUtils;
import com.branerio.app.utils.UriPathHelper;
import com.branerio.sdk.facesign.GdcaResultListener;
import com.branerio.sdk.facesign.SdkConfig;
import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.activate.FinishReCertActivity;
import com.branerio.sdk.facesign.u.SimpleCallbackAdapter;
import com.branerio.sdk.facesign.model.ChannelModel;
import com.branerio.sdk.facesign.model.CloudBizInfo;
import com.branerio.sdk.facesign.storage.H5DataStore;
import com.branerio.sdk.facesign.utils.ActivityUtils;
import com.branerio.sdk.facesign.utils.CrashLogger;
import com.branerio.sdk.facesign.utils.DialogHelper;
import com.branerio.sdk.facesign.utils.PreferencesHelper;
import com.branerio.sdk.facesign.utils.StringUtils;
import com.branerio.sdk.qs.qrcode.QrImageLoader;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

/**
 * 扫码页面：通过 HMS RemoteView 扫描二维码，也可从相册选择图片识别。
 */
public final class CaptureActivity extends BaseActivity {

    /**
     * Launches without a "type" extra, so onCreate reads the default 0 and processResult takes the
     * certificate-check and login/bind path.
     */
    public static void start(Context mContext) {
        mContext.startActivity(new Intent(mContext, CaptureActivity.class));
    }

    /**
     * The type picks the routing in processResult: 1 parses a registration JSON, 2 checks the
     * signing certificate and is the only mode that accepts claimSignTask codes, 3 posts a
     * ScanCodeEvent with the uuids, 10000 and above posts the raw content with no certificate
     * check, and other values go to identify login or bind.
     */
    public static void startCaptureForType(Context mContext, int type) {
        Intent i = new Intent(mContext, CaptureActivity.class);
        i.putExtra("type", type);
        mContext.startActivity(i);
    }

    @SuppressWarnings("unused")
    private static final String TAG = CaptureActivity.class.getSimpleName();

    private MultiFormatReader decoder;
    private ViewfinderView viewfinderView;
    private RelativeLayout titleBar;
    private ImageView lightButton;
    private ImageView localButton;
    /**
     * Holds the last result that passed the empty check and the type 1 branch in processResult, so
     * the overdue dialog's callbacks can replay requestCaLogin after the user answers.
     */
    private Result lastResult;
    /**
     * May be null; restartPreviewAfterDelay and releaseResources both guard for that before
     * touching it.
     */
    private CaptureHandler captureHandler;
    /**
     * Delay in milliseconds passed to restartPreviewAfterDelay by the dialog dismiss and SDK error
     * paths; only the handler message is delayed, because resumeContinuouslyScan runs at once.
     */
    private static final long restartDelayMs = 1000L;
    int screenWidth, screenHeight;
    // 存放远程扫码View的容器
    private FrameLayout previewContainer;
    /**
     * Set by the overdue dialog's cancel button so that onDismiss2, when it follows a button, does
     * not run requestCaLogin a second time; onDismiss2 clears it for the next dialog.
     */
    private boolean continueLoginPending = false;
    /**
     * Set by the overdue dialog's confirm button; it blocks the login replay in onDismiss2 because
     * the user chose to renew, and is cleared there together with continueLoginPending.
     */
    private boolean reCertPending = false;
    private RemoteView remoteView;
    /**
     * Side of the square scan box in dp; onCreate converts it with the screen density, so 240 dp
     * at density 3 becomes 720 px, half of it 360 px.
     */
    final int scanBoxSizeDp = 240;
    // 扫码类型，由启动 Intent 的 type 传入
    int scanType = 0;

    ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    MultiFormatReader getDecoder() {
        return decoder;
    }

    /**
     * Exposes captureHandler as a plain Handler; callers must expect null, as this class does
     * itself.
     */
    public Handler getHandler() {
        return captureHandler;
    }

    /**
     * 从 Uri 解析
     * @param data
     */
    public void decodeImageFromUri(Intent data) {
        //创建解码监听
        UriPathHelper.resolvePath(this, data.getData(), s -> decodeImagePath(s));
    }

    /**
     * get 2D code information
     * @param image
     * @return
     */
    public static Result decodeBitmap(Bitmap image) {
        // Decodes with HMS ScanUtil in photo mode, not with ZXing, and wraps only the first hit's
        // original value in a ZXing Result so live and gallery paths share one type. A null image
        // or no readable code returns a Result with empty text instead of null, so callers test
        // getText() for emptiness.
        HmsScan[] hmsScans;
        if (image != null) {
            hmsScans = ScanUtil.decodeWithBitmap(App.getContext(), image,
                    new HmsScanAnalyzerOptions.Creator().setPhotoMode(true).create());
            // The bitmap is recycled right after decoding, so the caller must not draw or reuse
            // it; in the null case nothing is recycled.
            image.recycle();
            if (hmsScans != null && hmsScans.length > 0 && hmsScans[0] != null && !TextUtils.isEmpty(hmsScans[0].getOriginalValue())) {
                return new Result(hmsScans[0].getOriginalValue(), new byte[0], new ResultPoint[0], BarcodeFormat.QR_CODE);
            }
        }
        // Empty text with the QR_CODE format is the "nothing found" marker; handleScanResult and
        // processResult both treat empty text as a failure.
        return new Result("", new byte[0], new ResultPoint[0], BarcodeFormat.QR_CODE);
    }

    /**
     * OnCreate中调用一次
     */
    // 初始化控件
    @Override
    public void initView() {
        // Called from onCreate after setContentView, since findViewById needs the inflated layout.
        titleBar = findViewById(R.id.rl_title);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
        // Moves the title bar below the status bar using the platform's status_bar_height
        // dimension; this is needed because onCreate makes the status bar transparent, so the
        // layout extends beneath it.
        layoutParams.topMargin = getResources().getDimensionPixelSize(getResources().getIdentifier("status_bar_height", "dimen", "android"));
        titleBar.setLayoutParams(layoutParams);
        lightButton = findViewById(R.id.iv_light);
        localButton = findViewById(R.id.iv_local);
        ImageView backButton = findViewById(R.id.iv_back);
        // The listeners reach remoteView, which onCreate builds after initView returns; they can
        // only fire once onCreate has finished, so remoteView is set by then.
        lightButton.setOnClickListener(view -> toggleLight(view));
        localButton.setOnClickListener(view -> openGallery(view));
        backButton.setOnClickListener(view->onBackClick(view));
    }

    /**
     * 解析图片路径中的二维码
     * @param filePath
     */
    private void decodeImagePath(String filePath){
        // An empty path means UriPathHelper could not turn the picked Uri into a file; the error
        // dialog restarts scanning when it is dismissed.
        if(StringUtils.isEmpty(filePath)){
            CrashLogger.log("CaptureActivity_getRealPathFromUri_returnPath_path=null_选择图片未获取到路径");
            showErrorDialog(getString(R.string.tip_get_pic_path_error));
        } else {
            // Decoding a file-loaded bitmap runs off the UI thread; the task holds the activity
            // weakly and hands its result to handleScanResult in onPostExecute. doInBackground
            // reads the path from the field, not from the execute argument.
            QrCodeDecodeTask asyncTask = new QrCodeDecodeTask(this, filePath);
            asyncTask.execute(filePath);

        }
    }

    /**
     * Lets handleScanResult post processResult through runOnUiThread as a single lambda.
     */
    private void processResultOnUi(Result result) {
        processResult(result);
    }

    /**
     * 控制闪光灯
     * @param view
     */
    private void toggleLight(View view) {
        // switchLight toggles the torch, so the logged getLightStatus reports the state after the
        // toggle.
        remoteView.switchLight();
        CrashLogger.log("CaptureActivity_initView_Light_闪光灯_cameraTore:"+remoteView.getLightStatus());
    }

    /**
     * 打开图库
     * @param view
     */
    private void openGallery(View view){
        // Picks from the external image store; the chosen Uri returns to onActivityResult under
        // the request code PHOTO_PATH (10002).
        Intent intentPhotos = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intentPhotos.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intentPhotos, PHOTO_PATH);
        CrashLogger.log("CaptureActivity_initView_Local_打开了相册");
    }

    /**
     * 返回事件
     * @param view
     */
    private void onBackClick(View view) {
        finish();
    }

    /**
     * 选择图片回调，获取文件读取权限后识别图片中的二维码。
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick with PHOTO_PATH and a non-null Intent is handled; a cancelled
        // pick does nothing here, and onResume has already resumed live scanning.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PHOTO_PATH && resultCode == RESULT_OK && null != data) {
            // A result Intent without a data Uri shows an error dialog that restarts scanning on
            // dismiss.
            if (data.getData() == null) {
                CrashLogger.log("CaptureActivity_onActivityResult_data.getData() == null_获取图片失败");
                showErrorDialog(getString(R.string.tip_get_pic_error));
                return;
            }
            //检查文件读取权限
            PermissionHelper.permission("STORAGE").callback(new PermissionHelper.PermissionListener() {
                @Override
                public void onGranted() {
                    CrashLogger.log("CaptureActivity_onActivityResult_onGranted");
                    try {
                        // First attempt: load the full image through the content resolver and
                        // decode it synchronously. Non-empty text goes straight to processResult,
                        // while empty text goes to handleScanResult.
                        Result rawResult = decodeBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData()));
                        if (!TextUtils.isEmpty(rawResult.getText())) {
                            processResult(rawResult);
                        }else {
                            // rawResult always has empty text here, so handleScanResult always
                            // takes its "no QR code" error branch.
                            handleScanResult(rawResult);
                        }
                    } catch (Exception e) {
                        // Any exception while loading or decoding, such as an unreadable Uri,
                        // falls back to resolving the Uri to a file path and decoding it in
                        // QrCodeDecodeTask.
                        CrashLogger.log("CaptureActivity_onActivityResult_onGranted_获取bitmap异常_使用Uri转文件_e:"+e.getMessage());
                        //解析图片
                        decodeImageFromUri(data);
                    }
                }

                @Override
                public void onDenied() {
                    CrashLogger.log("CaptureActivity_onActivityResult_onDenied");
                    // On denial, confirm opens the app settings and cancel only logs; neither
                    // button restarts scanning here.
                    showTwoButtonDialog(context, getString(R.string.dialog_title), getString(R.string.tip_file_permisson), getString(R.string.button_cancel), getString(R.string.button_ok), new SimpleCallbackAdapter() {
                        @Override
                        public void onConfirm() {
                            CrashLogger.log("CaptureActivity_onActivityResult_onDenied_ok");
                            ActivityUtils.openAppSettings(context);
                        }

                        @Override
                        public void onCancel() {
                            CrashLogger.log("CaptureActivity_onActivityResult_onDenied_cancel");
                        }
                    });
                }
            }).request();
        }
    }

    /**
     * 处理扫描获取到的结果
     * @param result
     */
    public void handleScanResult(Result result) {
        // Shared landing point for gallery decodes. Null or empty text shows an error that
        // restarts scanning; otherwise runOnUiThread runs processResult at once when already on
        // the UI thread, as from onPostExecute, and posts it otherwise.
        if (result==null||TextUtils.isEmpty(result.getText())) {
            CrashLogger.log("CaptureActivity_handleQrCode_result=null_选择图片未识别出二维码");
            showErrorDialog("请识别正确的二维码或直接扫码！");
        } else {
            runOnUiThread(()->processResultOnUi(result));
        }
    }

    /**
     * 二维码解析异步任务，需要使用弱引用
     */
    static class QrCodeDecodeTask extends AsyncTask<String, Integer, Result> {
        /**
         * The weak reference lets a finished activity be collected while decoding is still
         * running; onPostExecute then only logs.
         */
        private final WeakReference<Activity> activityRef;
        private final String filePath;

        public QrCodeDecodeTask(Activity activity, String filePath) {
            super();
            this.activityRef = new WeakReference<>(activity);
            this.filePath = filePath;
            CrashLogger.log("CaptureActivity_QrCodeAsyncTask()");
        }

        @Override
        protected Result doInBackground(String... params) {
            // decodeBitmap accepts a null bitmap and returns an empty-text Result, so a failed
            // load ends in the error dialog rather than an exception.
            return decodeBitmap(QrImageLoader.loadBitmap(filePath));
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            // The cast holds because decodeImagePath builds the task only with this activity.
            CaptureActivity activity = (CaptureActivity) activityRef.get();
            if (activity == null) {
                CrashLogger.log("CaptureActivity_QrCodeAsyncTask_onPostExecute_activity=null_摄像头页面被回收");
            } else {
                activity.handleScanResult(result);
            }
        }
    }

    /**
     * 解析扫码内容中的参数并跳转对应业务
     */
    private void requestCaLogin(Result rawResult) {
        // Parses the text as a Uri and reads three query parameters; any exception, such as
        // getQueryParameter on an opaque Uri, lands in the catch and shows the scan hint dialog.
        try {
            CrashLogger.log("CaptureActivity_requestCaLogin_text_二维码内容:" + rawResult.getText());
            Uri uri = Uri.parse(rawResult.getText());
            CloudBizInfo cloudBizInfo = CloudBizInfo.getInstance(context);
            String identifyUuid = uri.getQueryParameter("identifyUuid");
            String appUuid = uri.getQueryParameter("appUuid");
            String identifyPrepareLoginUuid = uri.getQueryParameter("identifyPrepareLoginUuid");
            //包含claimSignTask?signTaskId的签名二维码只在scanType为2时处理
            boolean isSignByqrCode = rawResult.getText().contains("claimSignTask?signTaskId");
            // A signing code, one whose text contains claimSignTask?signTaskId, scanned in any
            // mode other than 2 is rejected before the parameter checks.
            if(isSignByqrCode && scanType != 2){
                showErrorDialog("请切换云签盾证书扫码!");
                return;
            }
            // For types 2 and 3 the event is posted when identifyUuid is present, or else when
            // both appUuid and identifyPrepareLoginUuid are present. For example, a code with only
            // appUuid makes prepareLoginUuidEmpty true and gets the hint.
            if (scanType == 2 || scanType == 3) {
                //参数缺失时提示用户扫描正确的二维码，否则分发扫码事件
                boolean allEmpty = StringUtils.isEmpty(identifyUuid) && StringUtils.isEmpty(appUuid);
                boolean prepareLoginUuidEmpty = StringUtils.isEmpty(identifyUuid) && StringUtils.isEmpty(identifyPrepareLoginUuid);
                if (allEmpty || prepareLoginUuidEmpty) {
                    showScanCloudSignHint();
                } else {
                    // Receivers get the type and all three uuids, some of which may be empty; the
                    // activity finishes right after posting.
                    ScanCodeEvent scanCodeEvent = new ScanCodeEvent();
                    scanCodeEvent.type = scanType;
                    scanCodeEvent.identifyPrepareLoginUuid = identifyPrepareLoginUuid;
                    scanCodeEvent.identifyUuid = identifyUuid;
                    scanCodeEvent.appUuid = appUuid;
                    EventBus.getDefault().post(scanCodeEvent);
                    finish();
                }
            } else if (!StringUtils.isEmpty(identifyUuid) && !StringUtils.isEmpty(appUuid)) {
                if (H5DataStore.isLoginTypeH5()) {
                    MainH5Activity.startWithIdentify(this, identifyUuid, appUuid, cloudBizInfo.getId()+"");
                } else {
                    MainActivity.startForIdentify(this, identifyUuid, appUuid, cloudBizInfo.getId()+"");
                }
                finish();
            } else if (!StringUtils.isEmpty(identifyUuid) && !StringUtils.isEmpty(identifyPrepareLoginUuid)) {
                if (H5DataStore.isLoginTypeH5()) {
                    MainH5Activity.startWithBind(this, identifyUuid, identifyPrepareLoginUuid, H5DataStore.getRelBizNo2(), H5DataStore.getBindId2() + "");
                } else {
                    MainActivity.startForBind(this, identifyUuid, identifyPrepareLoginUuid, cloudBizInfo.getRelBizNo(), cloudBizInfo.getId() + "");
                }
                finish();
            } else {
                showScanCloudSignHint();
            }
        } catch (Exception e) {
            CrashLogger.log("CaptureActivity_requestCaLogin_二维码提取参数失败_e:" + e.getMessage());
            showScanCloudSignHint();
        }
    }

    /**
     * 显示已授权弹出框
     */
    private void showAuthorizeDialog() {
        // Only confirm leads on, to resetCertificate; cancel and dismiss do nothing, so nothing
        // here restarts scanning.
        DialogHelper.getInstance().showAlertDialog(this
                , getResources().getString(R.string.text_empower_isauthorized)
                , getResources().getString(R.string.text_sure), new SimpleCallbackAdapter() {
                    @Override
                    public void onConfirm() {
                        resetCertificate();
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onDismiss2() {
                    }
                });
    }

    /**
     * 重置证书
     */
    private void resetCertificate() {
        // Resets the certificate for the current relBizNo. Success shows a toast and opens
        // FinishReCertActivity without finishing this screen, and an error resumes scanning after
        // restartDelayMs.
        CloudBizInfo cloudBizInfo = CloudBizInfo.getInstance(context);
        SdkManager.getInstance().resetCert(context, cloudBizInfo.getRelBizNo(), new GdcaResultListener() {
            @Override
            public void onResultSuccess(String data) {
                Toast.makeText(context, "证书重置成功", Toast.LENGTH_SHORT).show();
                FinishReCertActivity.start(context);
            }

            @Override
            public void onResultError(int code, String message) {
                restartPreviewAfterDelay(restartDelayMs);
            }
        });
    }

    /**
     * 显示证书过期弹框
     */
    private void showCertOverdueDialog() {
        // Confirm goes to verifyAuthorization, and cancel continues the login with lastResult. A
        // dismiss without a button also continues the login, and the pending flags stop that
        // replay after a button.
        DialogHelper.getInstance().showConfirmDialog(context,
                context.getString(R.string.text_cert_overdue),
                "取消","更新证书", new SimpleCallbackAdapter() {
                    @Override
                    public void onConfirm() {
                        reCertPending = true;
                        verifyAuthorization();
                    }

                    @Override
                    public void onCancel() {
                        continueLoginPending = true;
                        requestCaLogin(lastResult);
                    }

                    @Override
                    public void onDismiss2() {
                        if (!continueLoginPending && !reCertPending) {
                            requestCaLogin(lastResult);
                        }
                        continueLoginPending = false;
                        reCertPending = false;
                    }
                });
        // Stores the time through PreferencesHelper as soon as the dialog is shown, whatever the
        // user answers.
        PreferencesHelper.saveTime(context);
    }

    /**
     * 检查授权状态：已授权弹出提示，未授权则重置证书
     */
    private void verifyAuthorization() {
        CloudBizInfo cloudBizInfo = CloudBizInfo.getInstance(context);
        // The SDK reports the state as a string; only "true" counts as authorized, and any other
        // value, null included, goes to resetCertificate.
        SdkManager.getInstance().checkAuthorized(this, cloudBizInfo.getRelBizNo(), new GdcaResultListener() {
            @Override
            public void onResultSuccess(String data) {
                if ("true".equals(data)) {
                    // 已授权,弹出Dialog
                    showAuthorizeDialog();
                } else {
                    // 未授权,需要重置证书
                    resetCertificate();
                }
            }

            @Override
            public void onResultError(int code, String message) {
                // A failed authorization check gives no message and just resumes scanning after
                // the delay.
                restartPreviewAfterDelay(restartDelayMs);
            }
        });
    }

    /**
     * 显示错误提示框，关闭后重新开始扫描。
     * @param message
     */
    private void showErrorDialog(String message) {
        // Scanning restarts from onDismiss2 rather than onConfirm, so the OK button itself does
        // nothing extra.
        showSingleButtonDialog(this
                , getString(R.string.dialog_title)
                , message
                , getString(R.string.button_ok)
                , new SimpleCallbackAdapter() {
                    @Override
                    public void onDismiss2() {
                        restartPreviewAfterDelay(restartDelayMs);
                    }

                    @Override
                    public void onConfirm() {
                    }
                });
    }

    /**
     * 证书过期弹出框
     */
    private void showCertExpiredDialog() {
        // Type 2 refers to the signing certificate and every other type to the general one; this
        // choice sets both the message and the code in the CertEvent.
        boolean isCloudSign = false;
        String msg;
        // 签名证书过期
        if (scanType == 2) {
            isCloudSign = true;
            msg = "您的云签盾证书已过期，请续期后再试";
        } else {
            msg = "您的云证书已过期，请续期后再试";
        }
        boolean finalIsCloudSign = isCloudSign;
        showTwoButtonDialog(this, getString(R.string.dialog_title),
                msg, "取消", "续期", new SimpleCallbackAdapter() {
                    @Override
                    public void onConfirm() {
                        CertEvent event = new CertEvent();
                        event.code = finalIsCloudSign ? 210003 : 110003;
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onDismiss2() {
                        // Dismissal finishes the activity, so this dialog ends the scan screen
                        // instead of resuming scanning.
                        finish();
                    }
                });
    }

    /**
     * 显示扫描弹出框
     */
    private void showScanCloudSignHint() {
        // Shown for any code whose parameters do not fit a flow; dismissal resumes scanning after
        // restartDelayMs.
        showSingleButtonDialog(this
                , getString(R.string.dialog_title)
                , getString(R.string.tip_scan_cloudsign_qrcode)
                , getString(R.string.button_ok)
                , new SimpleCallbackAdapter() {
                    @Override
                    public void onDismiss2() {
                        restartPreviewAfterDelay(restartDelayMs);
                    }

                    @Override
                    public void onConfirm() {
                    }
                });
    }

    public void onPossibleResult(Result points, Bitmap barcode, float scaleFactor) {
    }

    /**
     * 处理扫码结果，按扫码类型分发或校验证书后跳转
     *
     * @param rawResult The contents of the barcode.
     */
    public void processResult(final Result rawResult) {
        // Entry point for live results, the first gallery decode and handleScanResult; a null or
        // empty result shows an error that restarts scanning.
        if(rawResult==null||StringUtils.isEmpty(rawResult.getText())){
            CrashLogger.log("CaptureActivity_dealResult_rawResult=null_摄像头未扫描到二维码");
            showErrorDialog(getString(R.string.tip_scan_cloudsign_qrcode_erroer));
            return;
        }

        //对于扫一扫注册不追加验证逻辑
        if (scanType == 1) {
            // Registration skips the login and certificate checks entirely; only a valid channel
            // config finishes the screen.
            if (tryJumpRegister(rawResult)) {
                finish();
            } else {
                showErrorDialog("这不是一个有效的云签署二维码，请重新扫描");
            }
            return;
        }
        // lastResult is only set past the registration branch, so the overdue dialog never replays
        // a registration code.
        lastResult = rawResult;
        CloudBizInfo cloudBizInfo = CloudBizInfo.getInstance(this.context);
        // An empty relBizNo means there is no logged-in account, so nothing is sent to the SDK.
        if (TextUtils.isEmpty(cloudBizInfo.getRelBizNo())) {
            showErrorDialog("没有登录账号或登录过期!");
            return;
        }

        // type>=10000 的扫码不校验证书状态，直接分发扫码内容
        if (scanType >= 10000) {
            // Only type and content are filled in; the uuid fields stay unset for these receivers.
            ScanCodeEvent scanCodeEvent = new ScanCodeEvent();
            scanCodeEvent.type = scanType;
            scanCodeEvent.content = rawResult.getText();
            EventBus.getDefault().post(scanCodeEvent);
            finish();
            return;
        }

        // Type 2 checks the signing certificate (2), and every other type checks type 1.
        int signType = scanType == 2 ? 2 : 1;
        SdkManager.getInstance().updateCertType(this.context, cloudBizInfo.getRelBizNo(), signType, new GdcaResultListener() {
            @Override
            public void onResultError(int errorCode, String error) {
                CrashLogger.log("CaptureActivity_dealResult_verifyCertInfo_onResultError:errorCode:" + errorCode + ",msg:" + error);
                // 10009 与 1 继续处理扫码内容，10003 提示证书过期
                if (10009 == errorCode) {
                    requestCaLogin(rawResult);
                } else if (10003 == errorCode) {
                    showCertExpiredDialog();
                } else if (1 == errorCode) {
                    requestCaLogin(rawResult);
                } else {
                    // Any other code shows the SDK's own error text, and dismissal resumes
                    // scanning.
                    showSingleButtonDialog(CaptureActivity.this
                            , getString(R.string.dialog_title)
                            , error
                            , getString(R.string.button_ok)
                            , new SimpleCallbackAdapter() {
                                @Override
                                public void onDismiss2() {
                                    restartPreviewAfterDelay(restartDelayMs);
                                }

                                @Override
                                public void onConfirm() {
                                }
                            });
                }
            }

            @Override
            public void onResultSuccess(String data) {
                requestCaLogin(rawResult);
            }
        });
    }

    /**
     * Request code shared by openGallery and onActivityResult to recognise the picker result.
     */
    static final int PHOTO_PATH = 10002;

    public void refreshViewfinder() {
        viewfinderView.refresh();
    }

    /**
     * 尝试 跳转到注册页面
     *
     * @param rawResult
     */
    public boolean tryJumpRegister(Result rawResult) {
        // Expects the text to be a JSON ChannelModel; a missing gatewayUrl or appId returns false
        // before anything is stored.
        CrashLogger.log("CaptureActivity_requestCaLogin_jumpReg_二维码内容:" + rawResult.getText());
        try {
            ChannelModel channelModel = JSON.parseObject(rawResult.getText(), ChannelModel.class);
            String gatewayUrl = channelModel.getGatewayUrl();
            if (TextUtils.isEmpty(gatewayUrl)) return false;
            String appId = channelModel.getAppId();
            if (TextUtils.isEmpty(appId)) return false;
            String channelSecret = channelModel.getChannelSecret();
            if (!TextUtils.isEmpty(channelSecret)) {
                //去除字符串中的换行符
                channelSecret = channelSecret.replaceAll("\\n", "");
            }
            // Decrypts the Base64 channelSecret with AES/ECB/PKCS5Padding keyed by
            // SdkConfig.APP_SECRET; a null result returns false before any configuration is
            // written, and any exception also returns false.
            byte[] data = EncryptUtils.decryptBase64AES(channelSecret.getBytes(), SdkConfig.APP_SECRET.getBytes(), "AES/ECB/PKCS5Padding", null);
            if (data == null) {
                return false;
            }
            String appSecret = new String(data);
            // Order matters: the gateway URL is stored and set as the SDK site, the new appId and
            // secret are stored, and only then is the SDK re-initialised, so later SDK calls use
            // the new gateway and credentials.
            PreferencesHelper.saveUrl(App.getContext(), gatewayUrl);//切换服务器配置
            SdkManager.setSelfSite(App.getContext(), gatewayUrl);//切换服务器配置
            PreferencesHelper.saveAppIdAndSecret(App.getContext(), appId, appSecret);//切换appId与appSecret
            SdkManager.init(getApplication(), appId, appSecret);//重新初始化
            //跳转H5页面,注册
            String url = channelModel.getH5Url() + "?appId=" + channelModel.getAppId() + "&channelName=" + channelModel.getChannelName() + "&url=https://www.portal.example/";
            // The URL is stored before the type parameter is appended, so the saved login URL
            // lacks it and only this launch carries it.
            H5DataStore.saveH5LoginUrl(url);
            url += "&type=" + channelModel.getType();
            MainH5Activity.startWithUrl(context, url);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Clears every pending handler message, including a delayed restart_preview, so none is
     * handled after onDestroy.
     */
    private void releaseResources() {
        if (captureHandler != null) {
            captureHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * resumeContinuouslyScan runs at once whatever delayMS is; only the handler message waits, and
     * only when captureHandler exists.
     */
    public void restartPreviewAfterDelay(long delayMS) {
        CrashLogger.log("CaptureActivity_restartPreviewAfterDelay_重新开始扫描");
        if (captureHandler != null) {
            captureHandler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
        }
        remoteView.resumeContinuouslyScan();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the camera preview is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_capture);
        // Tags crash reports with a scene while this screen is open; onDestroy resets the tag to
        // -1.
        CrashReport.setUserSceneTag(context, 217177);
        // Makes the status bar transparent; initView has already moved the title bar down by its
        // height.
        StatusBarUtils.setColor(this, Color.parseColor("#00000000"));
        // Locks the orientation that was current at creation, so a later rotation cannot recreate
        // the activity and its RemoteView mid-scan.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        Intent intent = getIntent();
        if (getIntent() != null) {
            // A missing extra gives 0, the default login/bind mode.
            scanType = intent.getIntExtra("type", 0);
        }

        // initView must run before the RemoteView setup, but its listeners only reach remoteView
        // when clicked.
        initView();
        // PermissionHelper is prepared with this activity here, before onActivityResult requests
        // the storage permission.
        PermissionHelper.init(this);

        //远程扫描部分
        this.previewContainer = this.findViewById(R.id.preview_view);
        //获取屏幕密度
        float density = getResources().getDisplayMetrics().density;
        //获取屏幕大小
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        //扫描框为以屏幕中点为中心的正方形区域
        int halfScanBoxSizePx = (int) (scanBoxSizeDp * density) / 2;
        Rect rect = new Rect(screenWidth / 2 - halfScanBoxSizePx, screenHeight / 2 - halfScanBoxSizePx, screenWidth / 2 + halfScanBoxSizePx, screenHeight / 2 + halfScanBoxSizePx);
        // 创建扫码界面
        remoteView = new RemoteView.Builder().setContext(this).setBoundingBox(rect).setFormat(0).build();
        // 设置扫码结果回调
        remoteView.setOnResultCallback(new OnResultCallback() {
            @Override
            public void onResult(HmsScan[] result) {
                //判断是否有扫码结果
                if (result != null && result.length > 0 && result[0] != null && !TextUtils.isEmpty(result[0].getOriginalValue())) {
                    remoteView.pauseContinuouslyScan();
                    Result rawResult = new Result(result[0].originalValue, new byte[0], new ResultPoint[0], BarcodeFormat.QR_CODE);
                    processResult(rawResult); //这里是扫码结果
                }
            }
        });
        // 调用 RemoteView 的 onCreate
        remoteView.onCreate(savedInstanceState);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // The preview fills its container, which sits under the title bar and the scan overlay in
        // the layout.
        previewContainer.addView(remoteView, layoutParams);
        CrashLogger.log("CaptureActivity_onCreate");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the RemoteView, then clears the handler, then uploads the collected scan logs.
        remoteView.onDestroy();
        releaseResources();
        CrashLogger.logAndUpload("CaptureActivity_onDestroy()_扫一扫日志", true);
        CrashReport.setUserSceneTag(context, -1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes at once; the key is still passed to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CaptureActivity.this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        remoteView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        remoteView.onResume();
        // Resuming also restarts continuous scanning, so coming back from the gallery or another
        // screen scans again even if an earlier hit had paused it.
        remoteView.resumeContinuouslyScan();
    }

    @Override
    protected void onStart() {
        super.onStart();
        remoteView.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        remoteView.onStop();
    }
}
