/*
 * Runs the face-recording screen of a verification flow. It shows a camera preview, reacts to the
 * step and detection callbacks of the FaceVerifyStatus it creates, records through
 * CameraController, checks the recorded files and then hands off to UploadVideoFragment. In
 * ADVANCED mode a four-digit lip string comes from the SDK singleton or a getlips4 request, and a
 * 3500 ms ready bar followed by per-digit fade animations, paced by uiHandler messages, guides the
 * user through reading it while recording runs. In MIDDLE mode a fixed 2500 ms recording is
 * followed by action detection driven by an action-type list. Shared fields such as isPaused, the
 * readyAnimDone/lipsRequestDone pair, currentNum and the status Step decide whether late
 * asynchronous callbacks still act, and Step.FINISHED stops further upload, recording and step
 * moves. Camera, network and file errors end in a ConfirmDialog that either notifies the SDK
 * result listeners and finishes the Activity, or on retry returns to Step.PREVIEW.
 */
package com.webank.wbcloudfaceverify2.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.webank.mbank.wehttp.BaseCallback;
import com.webank.mbank.wehttp.WeReq;
import com.webank.mbank.wehttp.WeReq.WeCallback;
import com.webank.normal.thread.ThreadOperate;
import com.webank.normal.tools.WLogger;
import com.webank.wbcloudfaceverify2.R;
import com.webank.wbcloudfaceverify2.Request.GetAvdFaceLips;
import com.webank.wbcloudfaceverify2.Request.GetAvdFaceLips.GetAvdFaceLipsResponse;
import com.webank.wbcloudfaceverify2.Request.GetFaceActiveCompareType;
import com.webank.wbcloudfaceverify2.Request.GetFaceActiveCompareType.GetFaceCompareTypeResponse;
import com.webank.wbcloudfaceverify2.Request.Param;
import com.webank.wbcloudfaceverify2.tools.CountDownTimer2;
import com.webank.wbcloudfaceverify2.tools.DeviceUtils;
import com.webank.wbcloudfaceverify2.tools.WakeLockHelper;
import com.webank.wbcloudfaceverify2.tools.WbCloudFaceVerifySdk;
import com.webank.wbcloudfaceverify2.ui.FaceVerifyActivity;
import com.webank.wbcloudfaceverify2.ui.FaceVerifyStatus;
import com.webank.wbcloudfaceverify2.ui.FaceVerifyStatus.DetectCallback;
import com.webank.wbcloudfaceverify2.ui.FaceVerifyStatus.Mode;
import com.webank.wbcloudfaceverify2.ui.FaceVerifyStatus.Step;
import com.webank.wbcloudfaceverify2.ui.FaceVerifyStatus.StepCallback;
import com.webank.wbcloudfaceverify2.ui.component.ConfirmDialog;
import com.webank.wbcloudfaceverify2.ui.component.DotLoadingDialog;
import com.webank.wbcloudfaceverify2.ui.component.HomeKeyReceiver;
import com.webank.wbcloudfaceverify2.ui.component.PreviewFrameLayout;
import com.webank.wbcloudfaceverify2.ui.component.TitleBar;
import com.webank.wbcloudfaceverify2.ui.detect.CameraController;
import com.webank.wbcloudfaceverify2.ui.detect.CameraController.ResultCallback;
import com.webank.wbcloudfaceverify2.ui.detect.CameraController.ResultData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Serves as both DetectCallback and StepCallback for the FaceVerifyStatus built in onCreate, so
 * step changes and detection prompts arrive in the boolean methods near the end of the class.
 */
public class FaceRecordFragment extends BaseFragment implements DetectCallback, StepCallback {
    private static final String TAG = "FaceRecordFragment";

    private ImageView frameView;
    private ImageView frameBackgroundView;
    private LinearLayout rootLayout;
    private SurfaceView previewSurface;
    private RelativeLayout backgroundLayout;
    private ImageView readyTextChanged;
    private RelativeLayout unReadWordLayout;
    private TextView commandText;
    private Drawable faceOutlineRaw;
    private Drawable faceOutlineTinted;
    private ImageView readingGif;
    private ImageView shelterView;
    private TextView tipText;
    private ImageView faceVerifyGif;
    private PreviewFrameLayout previewLayout;
    private ImageView lightIcon;

    private ImageView readingWordView;
    private ImageView readyText;
    private ImageView eyeDetectGif;
    private RelativeLayout numLayout0;
    private RelativeLayout numLayout1;
    private RelativeLayout numLayout2;
    private RelativeLayout numLayout3;

    /**
     * Read from the fragment arguments and set again when the user taps retry; while true,
     * checkPreviewDone and checkReadNum request the action types and lips afresh instead of taking
     * them from the SDK.
     */
    private boolean isTryAgain;

    /**
     * Index of the lip digit on screen, 0 to 3; reset to 0 on each ADVANCED preview and advanced
     * by the big-number fade-out listener, which stops recording once it reaches 4.
     */
    private int currentNum = 0;
    /**
     * Built with 120 * 1000, that is 120000; acquire2 runs in onResume and release2 in onPause, so
     * it is held only while the fragment is resumed.
     */
    private WakeLockHelper timeoutTimer = new WakeLockHelper(120 * 1000);

    /**
     * One dialog serves both error and retry paths: showErrorDialog and showRetryDialog build a
     * new one only while this is null, so an existing dialog keeps its texts and listener until
     * checkPreviewDone clears the field.
     */
    private ConfirmDialog resultDialog;
    /**
     * Created in initViews and rebound to the preview surface in onStart; it produces the video
     * path and preview picture that checkRecordFile inspects.
     */
    private CameraController recorder;
    /**
     * Four-digit string read aloud in ADVANCED mode, with spaces removed; each char serves both as
     * text for a word view and, through Character.getNumericValue, as an index into
     * numberImageIds.
     */
    private String lipString;

    private Animator bigTextFadeIn;
    private Animator bigTextFadeOut;

    /**
     * Plays bigTextFadeIn together with readyAnimatorSet; rebuilt for each digit by
     * initSmallTextAnimator and started by MESSAGE_BIG_NUM_BEGIN.
     */
    private AnimatorSet bigNumFadeInSet;
    /**
     * Fades out the current star dot and then fades in the matching word view; clearReadyAnim
     * stops it in onStop.
     */
    private AnimatorSet readyAnimatorSet;

    private WbCloudFaceVerifySdk sdk;
    private Mode mode;
    /**
     * Set by onPause and by both dialogs, cleared by onResume and by retry; the lip callbacks, the
     * ready timer, the animator ends and startCountdownNumShow check it and return, so no digit
     * chain carries on behind a dialog or in the background.
     */
    private boolean isPaused;

    /**
     * Built with this fragment as both callbacks; its current Step is read by startUpload,
     * startRecording and moveToNextStep, which return at once when it is FINISHED.
     */
    private FaceVerifyStatus faceVerifyStatus;

    /**
     * A HomeKeyReceiver, registered in onResume and unregistered in onPause; each time a result
     * dialog is created it receives a new HomeKeyListener bound to that dialog.
     */
    private HomeKeyReceiver progressDialog;

    // 防止多次调用摄像头出错
    private boolean cameraRestartFailed = false;
    // 检查检测录视频是否停止的次数
    private int checkStoppedCount = 0;
    /**
     * Loading dialog shown when the ready bar ends before the lip string is in; whichever lip path
     * then sets lipsRequestDone dismisses it if logoDialogShown is set.
     */
    private final DotLoadingDialog logoDialog = DotLoadingDialog.newInstance();
    private boolean logoDialogShown = false;
    private boolean isWhiteTheme;
    /**
     * Both flags are cleared in checkReadNum, and isReadyDone needs both, so whichever of the
     * ready bar or the lip source finishes second starts the digit countdown.
     */
    private boolean readyAnimDone = false;
    private boolean lipsRequestDone = false;
    /**
     * Four star dots, added in initWordViews in order 0 to 3 and matched by index with wordViews
     * and the lip digits.
     */
    private ArrayList<ImageView> starImages = new ArrayList<>();
    /**
     * Filled with the four faceWord views in checkPreviewDone; initSmallTextAnimator reads indices
     * 0 to 3 only.
     */
    private ArrayList<TextView> wordViews = new ArrayList<>();
    /**
     * Each start*Detect method cancels the other two prompt timers before starting its own;
     * onStop, onUpload and onFinished cancel all three.
     */
    private CountDownTimer2 blinkTimer;
    private CountDownTimer2 shakeHeadTimer;
    private CountDownTimer2 openMouthTimer;

    /**
     * voicePool plays one-shot prompts and is replaced on each playVoice call; loopPool holds the
     * looping sound started in checkFindEye.
     */
    private SoundPool voicePool;
    private int soundId;
    private SoundPool loopPool;
    private int loopSoundId;

    /**
     * Maps CameraController result codes to outcomes: 0 is ignored, video-related codes end the
     * flow only when sdk.isCheckVideo() is true, camera-open failures raise a dialog only until a
     * restart failure is recorded, and any unlisted code sets cameraRestartFailed.
     */
    private ResultCallback recordCallback = new ResultCallback() {
        @Override
        public void onResult(ResultData errorType) {
            // Results can arrive after the fragment is detached; with no Activity there is nothing
            // to show a dialog on.
            if (getActivity() == null) {
                return;
            }
            switch (errorType.getCode()) {
                case 0: // preview started
                    break;
                // Ends the flow with error code 60000 only when the SDK checks video; otherwise
                // the code is dropped.
                case -21:
                    if (sdk.isCheckVideo()) {
                        String message = getStringSafe(R.string.wbcf_open_audio_permission);
                        WLogger.e(TAG, message + ": " + errorType.getMessage());
                        showErrorDialog(message, 60000, errorType.getMessage());
                    }
                    break;
                // Codes -1 and -2 are handled alike; once the default branch has set
                // cameraRestartFailed they are only logged, so a later reopen failure raises no
                // second dialog.
                case -2:
                case -1:
                    if (!cameraRestartFailed) {
                        String openCameraFail = getStringSafe(R.string.wbcf_open_camera_permission);
                        WLogger.e(TAG, openCameraFail + ": " + errorType.getMessage());
                        showErrorDialog(openCameraFail, 50000, errorType.getMessage());
                    } else {
                        WLogger.w(TAG, "restart camera error");
                    }
                    break;
                case -60:
                    String tips = getStringSafe(R.string.wbcf_reconncet_camera_failed);
                    WLogger.e(TAG, tips + ": " + errorType.getMessage());
                    showErrorDialog(tips, 50000, errorType.getMessage());
                    break;
                // checkRecordFile passes ERROR_SHORT_RECORD to recorder.reportError; like -20 it
                // ends the flow only when video checking is on.
                case ERROR_SHORT_RECORD:
                case -20:
                    if (sdk.isCheckVideo()) {
                        String videoRecordError = getStringSafe(R.string.wbcf_video_record_failed);
                        WLogger.e(TAG, videoRecordError + ": " + errorType.getMessage());
                        showErrorDialog(videoRecordError, 60000, errorType.getMessage());
                    }
                    break;
                // Reported by checkRecordFile when there is no preview picture; unlike the video
                // codes it ends the flow whatever isCheckVideo returns.
                case ERROR_CAPTURE_RECORD:
                    String getPicFailed = getStringSafe(R.string.wbcf_get_pic_failed);
                    WLogger.e(TAG, getPicFailed + ": " + errorType.getMessage());
                    showErrorDialog(getPicFailed, 60000, errorType.getMessage());
                    break;
                // Shown here without an isCheckVideo test; checkRecordFile reports it in ADVANCED
                // mode always and in other modes only when video checking is on.
                case ERROR_LARGE_RECORD:
                    String videoRecordFailed = getStringSafe(R.string.wbcf_video_record_failed);
                    WLogger.e(TAG, videoRecordFailed + ": " + errorType.getMessage());
                    showErrorDialog(videoRecordFailed, 60000, errorType.getMessage());
                    break;
                // Any other code, including ones not listed above, only marks the camera as failed
                // to restart, with no dialog.
                default:
                    cameraRestartFailed = true;
                    break;
            }
        }
    };
    /**
     * Ten digit drawables where index i shows digit i; filled once, on the first
     * initBigTextAnimator call, in the theme current at that time.
     */
    private ArrayList<Integer> numberImageIds = new ArrayList<>();

    /**
     * Sets the title and a left-button action that ends verification with code 22000 to both
     * result listeners before finishing the Activity; the reading views are looked up only in
     * ADVANCED mode, so those fields stay null in MIDDLE mode.
     */
    @Override
    public void initContent() {
        WLogger.d(TAG, "setFragmentView");
        inflateContent(R.layout.wbcf_face_record_layout);
        setTitle("人脸验证");
        setTitleBarListener(new TitleBar.ClickListener() {
            @Override
            public void onLeftClick() {
                // The SDK is marked finished before the listeners are told, and the dialog is
                // dismissed and dropped before the Activity finishes.
                sdk.setIsFinishedVerify(true);
                if (sdk.getFaceVerifyResultListener() != null) {
                    sdk.getFaceVerifyResultListener().onFinish(
                            22000, sdk.isShowGuide(),
                            null, "左上角返回键：用户验证中取消");
                }
                if (sdk.getFaceVerifyResultForSecureListener() != null) {
                    sdk.getFaceVerifyResultForSecureListener().onFinish(
                            22000, sdk.isShowGuide(),
                            null, "左上角返回键：用户验证中取消", null, null);
                }
                if (resultDialog != null) {
                    resultDialog.dismiss();
                    resultDialog = null;
                }
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }

            @Override
            public void onRightClick() {

            }
        });
        if (mode.equals(Mode.ADVANCED)) {
            initWordViews();
        }

        initViews();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        WLogger.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isTryAgain = getArguments().getBoolean("isTryAgain");
            WLogger.d(TAG, "isTryAgain =" + isTryAgain);
        }

        sdk = WbCloudFaceVerifySdk.getInstance();
        mode = sdk.getFaceMode();
        faceVerifyStatus = new FaceVerifyStatus(getActivity(), mode, this, this);
        // Only the exact colour mode "white" selects the light resources; any other value uses the
        // dark ones.
        isWhiteTheme = sdk.getColorMode().equals("white");

        // Bound to the application context and registered only between onResume and onPause.
        progressDialog = new HomeKeyReceiver(getActivity().getApplicationContext());
        // The listener receives resultDialog as it is at this point; each new dialog sets a new
        // listener that holds it.
        progressDialog.setListener(new HomeKeyListener(sdk, resultDialog, getActivity()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WLogger.i(TAG, "onDestroy");
        releaseSounds();
        // 清除所有runnable和message
        uiHandler.removeCallbacksAndMessages(null);
        uiHandler = null;
    }

    @Override
    public void onPause() {
        WLogger.d("TEST", "onPause");
        super.onPause();
        isPaused = true;
        releaseSounds();
        if (progressDialog != null) {
            progressDialog.unregister();
        }
        timeoutTimer.release2();
    }

    @Override
    public void onResume() {
        super.onResume();
        WLogger.d(TAG, "onResume");
        isPaused = false;
        setupBackKey();
        if (progressDialog != null) {
            progressDialog.register();
        }
        timeoutTimer.acquire2(getActivity().getApplicationContext());
        faceVerifyStatus.setCurrentStep2(Step.PREVIEW);
    }

    @Override
    public void onStart() {
        WLogger.d(TAG, "onStart");
        super.onStart();
        // 重新绑定camera 和 SurfaceHolder
        if (recorder != null) {
            SurfaceHolder holder = previewSurface.getHolder();
            holder.setKeepScreenOn(true);
            recorder.bindSurface(holder);
            recorder.startPreview();
        }
    }

    @Override
    public void onStop() {
        WLogger.i("TEST", "onStop");
        super.onStop();
        clearReadyAnim();
        faceVerifyStatus.setCurrentStep2(Step.FINISHED);
        if (blinkTimer != null) {
            blinkTimer.cancel();
            blinkTimer = null;
        }
        if (shakeHeadTimer != null) {
            shakeHeadTimer.cancel();
            shakeHeadTimer = null;
        }
        if (openMouthTimer != null) {
            openMouthTimer.cancel();
            openMouthTimer = null;
        }
        releaseSounds();
    }


    /**
     * Creates the looping pool; with no Activity the pool exists but nothing is loaded, and
     * loopSoundId keeps its previous value.
     */
    private void initVoiceLoop() {
        WLogger.d(TAG, "PlayVoice initVoiceLoop");
        // One stream at a time on the system audio stream.
        loopPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 1);
        if (getActivity() == null) {
            return;
        }
        loopSoundId = loopPool.load(getActivity().getApplicationContext(), R.raw.wbcf_in_mos, 1);
    }

    private void releaseSounds() {
        releaseVoicePool();
        releaseLoopPool();
    }

    private void releaseVoicePool() {
        // Acts only once a sound has been loaded into this pool; clearing the load listener and
        // nulling the field leaves playVoice to start from a fresh pool.
        if (voicePool != null && soundId > 0) {
            voicePool.stop(soundId);
            voicePool.release();
            voicePool.setOnLoadCompleteListener(null);
            voicePool = null;
        }
    }

    private void releaseLoopPool() {
        if (loopPool != null && loopSoundId > 0) {
            loopPool.stop(loopSoundId);
            loopPool.release();
            loopPool.setOnLoadCompleteListener(null);
            loopPool = null;
        }
    }

    /**
     * Fetches the MIDDLE-mode action-type list and stores it on the SDK for checkActiveDetect.
     * loginException is sent as "1" when called because login gave no types and "0" on retry. A
     * null response, a code other than "0", a null result or a transport failure each show the
     * retry dialog with error 32000.
     */
    private void requestActiveType(final boolean loginException) {
        GetFaceActiveCompareType.RequestParam busRequest =
                new GetFaceActiveCompareType.RequestParam();
        busRequest.loginException = loginException ? "1" : "0";
        // The query carries the version and csrf token taken from Param.
        String urlActiveCompare =
                "api/middle/getactivetype?" + "version=" + Param.getVersion() + "&"
                        + "csrfToken=" + Param.getCsrfToken();
        GetFaceActiveCompareType.requestExec(
                urlActiveCompare, busRequest, new BaseCallback<GetFaceCompareTypeResponse>() {

                    // Only code "0" with a non-null result counts as success; on success the types
                    // are stored and nothing else happens here.
                    @Override
                    public void a(WeReq weReq,
                                  GetFaceCompareTypeResponse baseResponse) {
                        if (baseResponse == null) {
                            WLogger.w(TAG, "baseResponse is null!");
                            showRetryDialog(getStringSafe(R.string.wbcf_network_fail),
                                    getStringSafe(R.string.wbcf_network_error), 32000,
                                    null, "baseResponse is null!");
                            return;
                        }
                        if (!baseResponse.code.equals("0")) {
                            WLogger.w(TAG, "baseResponse code:" + baseResponse.code + "; Msg: "
                                    + baseResponse.msg);
                            showRetryDialog(getStringSafe(R.string.wbcf_network_fail),
                                    getStringSafe(R.string.wbcf_network_error), 32000,
                                    baseResponse.code, baseResponse.msg);
                            return;
                        }
                        GetFaceActiveCompareType.Result result = baseResponse.result;
                        if (result != null) {
                            sdk.setActivityTypes(result.activeType);
                            return;
                        }
                        WLogger.w(TAG, "result is null!");
                        showRetryDialog(getStringSafe(R.string.wbcf_network_fail),
                                getStringSafe(R.string.wbcf_network_error), 32000,
                                null, "result为空");
                    }


                    // Transport failure shows the same retry dialog with the request-failed tip
                    // and the library's message as detail.
                    @Override
                    public void b(WeReq weReq, int state, int errLevel, String msg,
                                  IOException exception) {
                        WLogger.w(TAG, "fail：" + msg);
                        showRetryDialog(getStringSafe(R.string.wbcf_network_fail),
                                getStringSafe(R.string.wbcf_request_fail),
                                32000, null,
                                msg);
                    }
                });
    }

    /**
     * Stores the video and picture paths on the SDK and swaps to UploadVideoFragment by hiding
     * this fragment and adding the new one, with commitAllowingStateLoss so the swap also goes
     * through after state has been saved. isUploadNullVideo is true when checkRecordFile found the
     * video missing or out of bounds while video checking was off.
     */
    private void startUpload(boolean isUploadNullVideo) {
        // Once a dialog or onStop has set FINISHED, no upload fragment is added.
        if (faceVerifyStatus.getCurrentStep().equals(Step.FINISHED)) {
            WLogger.d(TAG, "On finish Step,No more works!");
            return;
        }
        WLogger.d(TAG, "startFaceUplaod!");
        sdk.setVideoPath(recorder.getVideoPath());
        sdk.setPicPath(recorder.getPreviewInfo());
        Bundle args = new Bundle();
        args.putBoolean("isUploadNullVideo",isUploadNullVideo);
        if (getActivity() != null) {
            Fragment fragment = new UploadVideoFragment();
            fragment.setArguments(args);
            getFragmentManager().beginTransaction()
                    .hide(FaceRecordFragment.this)
                    .add(R.id.fragment_container,
                            fragment,
                            FaceVerifyActivity.FragmentType.UploadVideoFragment.name())
                    .commitAllowingStateLoss();
        }

    }

    /**
     * Fetches the four-digit lip string for ADVANCED mode and stores it, spaces removed, on the
     * SDK; loginException is "1" when called because login gave none. Both outcomes set
     * lipsRequestDone and dismiss the loading dialog, and success starts the countdown if the
     * ready bar has already finished.
     */
    private void requestLips(boolean loginException) {
        GetAvdFaceLips.RequestParam busRequest = new GetAvdFaceLips.RequestParam();
        busRequest.loginException = loginException ? "1" : "0";
        String avdFaceLips = "api/senior/getlips4?" + "app_id=" + Param.getAppId() + "&"
                + "version=" + Param.getVersion() + "&"
                + "csrfToken=" + Param.getCsrfToken();
        GetAvdFaceLips.requestExec(
                avdFaceLips, busRequest, new WeCallback<GetAvdFaceLipsResponse>() {
                    @Override
                    public void e(WeReq weReq, GetAvdFaceLipsResponse baseResponse) {
                        WLogger.d(TAG, "startRequestLips");
                        lipsRequestDone = true;
                        // While paused the response is dropped, though lipsRequestDone is already
                        // set.
                        if (isPaused) {
                            WLogger.d(TAG, "request onSuccess ispaused");
                            return;
                        }
                        if (logoDialogShown && logoDialog != null) {
                            logoDialog.dismissAllowingStateLoss();
                        }
                        if (baseResponse == null) {
                            WLogger.w(TAG, "baseResponse is null!");
                            showRetryDialog(
                                    getStringSafe(R.string.wbcf_network_fail),
                                    getStringSafe(R.string.wbcf_network_error),
                                    33000, null,
                                    "baseResponse is null!");
                        } else {
                            GetAvdFaceLips.Result result = baseResponse.result;
                            if (baseResponse.code.equals("0")) {
                                if (result == null) {
                                    WLogger.w(TAG, "result is null!");
                                    showRetryDialog(
                                            getStringSafe(R.string.wbcf_network_fail),
                                            getStringSafe(R.string.wbcf_network_error),
                                            33000, null,
                                            "result为空");
                                } else {
                                    lipString = result.lips;
                                    WLogger.d(TAG, "get lipstr: " + lipString);
                                    // Spaces are stripped, so for example "1 2 3 4" becomes "1234"
                                    // and passes the length-4 check in startCountdownNumShow.
                                    if (lipString != null) {
                                        lipString = lipString.replaceAll(" ", "");
                                    }
                                    WLogger.d(TAG, "new lipstr: " + lipString);
                                    sdk.setLipString(lipString);
                                    // Null or empty after stripping shows the lips-fail retry
                                    // dialog with error 33000 and the server code.
                                    if (lipString == null || lipString.length() == 0) {
                                        WLogger.e(TAG, "lipStr error,is null!");
                                        showRetryDialog(
                                                getStringSafe(R.string.wbcf_network_fail),
                                                getStringSafe(R.string.wbcf_lips_fail),
                                                33000,
                                                baseResponse.code,
                                                baseResponse.msg
                                                        + "lipStr == null or lipStr"
                                                        + ".length() == 0");
                                    }
                                }
                            } else {
                                WLogger.w(TAG, "baseResponse code:" + baseResponse.code + "; Msg: "
                                        + baseResponse.msg);
                                showRetryDialog(
                                        getStringSafe(R.string.wbcf_network_fail),
                                        getStringSafe(R.string.wbcf_network_error),
                                        33000, baseResponse.code,
                                        baseResponse.msg);
                            }
                        }
                        // Runs after every branch above; each retry dialog has set isPaused, so
                        // startCountdownNumShow then returns at once and only a usable lip string
                        // starts the digits.
                        if (isReadyDone()) {
                            WLogger.d(TAG, "Ready animation finished");
                            startCountdownNumShow();
                        }
                    }

                    @Override
                    public void c() {
                    }

                    // Failure still sets lipsRequestDone, dismisses the loading dialog and shows
                    // the request-failed retry dialog with error 33000.
                    @Override
                    public void b(WeReq weReq, int state, int errLevel, String msg,
                                  IOException exception) {
                        WLogger.d(TAG, "startRequestLips failed:" + msg);
                        lipsRequestDone = true;
                        if (logoDialogShown && logoDialog != null) {
                            logoDialog.dismissAllowingStateLoss();
                        }
                        showRetryDialog(
                                getStringSafe(R.string.wbcf_network_fail),
                                getStringSafe(R.string.wbcf_request_fail),
                                33000, null, msg);
                    }

                    @Override
                    public void d(WeReq weReq) {
                    }
                });
    }

    /**
     * Builds one digit's animation: the star at nowNum fades out, its end sets the word view's
     * text to the lip digit at that index, then the word view fades in, and this sequence plays
     * together with bigTextFadeIn as bigNumFadeInSet. It needs bigTextFadeIn from
     * initBigTextAnimator, and nowNum must be 0 to 3 because wordViews and starImages are read at
     * that index.
     */
    private void initSmallTextAnimator(int nowNum) {
        WLogger.d(TAG, "Init small text animator!");
        final int index = nowNum;
        final TextView text = wordViews.get(index);
        final ImageView starView = starImages.get(index);
        // Word text colour follows the theme: the tips colour on white, plain white otherwise.
        text.setTextColor(
                getColorSafe(isWhiteTheme ? R.color.wbcf_tips_color_white : R.color.wbcf_white));
        if (getActivity() == null) {
            return;
        }
        Animator smallFadeIn =
                AnimatorInflater.loadAnimator(getActivity().getApplicationContext(),
                        R.animator.wbcf_small_text_fadein_animator);
        smallFadeIn.setTarget(text);
        Animator smallFadeOut =
                AnimatorInflater.loadAnimator(getActivity().getApplicationContext(),
                        R.animator.wbcf_small_text_fadeout_animator);
        smallFadeOut.setTarget(starView);
        // fadeout starview and then fadein wordview
        smallFadeOut.addListener(new SimpleAnimatorListener() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Limits text setting to the four lip digits; the text change is posted to the UI
                // thread through ThreadOperate.
                if (index < 4) {
                    final String character = String.valueOf(lipString.charAt(index));
                    ThreadOperate.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            text.setText(character);
                        }
                    });
                }
            }
        });
        // A new set is made per digit; clearReadyAnim reaches only the latest one.
        readyAnimatorSet = new AnimatorSet();
        readyAnimatorSet.playSequentially(smallFadeOut, smallFadeIn);
        bigNumFadeInSet = new AnimatorSet();
        bigNumFadeInSet.playTogether(bigTextFadeIn, readyAnimatorSet);
    }

    /**
     * Returns 0 when detached, which as a colour int is fully transparent; callers pass it
     * straight to setTextColor.
     */
    private int getColorSafe(int resId) {
        if (isAdded()) {
            return getResources().getColor(resId);
        } else {
            WLogger.e(TAG, "the faceRecordFragment is not attached to Activity");
            return 0;
        }
    }

    /**
     * Returns an empty string when detached, since getResources on a detached fragment throws;
     * dialogs built after detach then carry blank text.
     */
    private String getStringSafe(int resId) {
        if (isAdded()) {
            return getResources().getString(resId);
        } else {
            WLogger.e(TAG, "the faceRecordFragment is not attached to Activity");
            return "";
        }
    }

    /**
     * Records the current network type on the SDK and rejects no network or 2G with the non-retry
     * error dialog and code 30000; any other type passes. Needs an attached Activity.
     */
    private boolean checkNetwork() {
        final Context appContext = getActivity().getApplicationContext();
        String netType = DeviceUtils.getNetworkType(appContext);
        WbCloudFaceVerifySdk.setNetType(netType);
        if (netType.equals("NETWORN_NONE")
                || netType.equals("NETWORN_2G")) {
            showErrorDialog(getStringSafe(R.string.wbcf_network_not_surport),
                    30000, "无网络或2G网络");
            return false;
        }
        return true;
    }

    /**
     * Leaves only onAnimationEnd for subclasses to supply; start, cancel and repeat do nothing.
     */
    private abstract static class SimpleAnimatorListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

    }

    /**
     * Looks up the preview and frame views, themes the background, tints a mutated copy of the
     * face outline, and creates and starts the CameraController with the views it updates during
     * detection. mutate() gives the outline its own drawable state, so the tint does not spread to
     * other users of the same resource.
     */
    private void initViews() {
        // 录制页面布局
        rootLayout = (LinearLayout) findViewById(R.id.cloud_face_verify_ll);
        previewSurface = (SurfaceView) findViewById(R.id.id_detection_preview);
        previewLayout = (PreviewFrameLayout) findViewById(R.id.previewLayout);
        frameView = (ImageView) findViewById(R.id.id_card_frame_iv);
        frameBackgroundView = (ImageView) findViewById(R.id.id_card_frame_background);
        faceOutlineRaw = ContextCompat.getDrawable(getActivity(), R.mipmap.wbcf_face_outline_white);
        faceOutlineTinted = DrawableCompat.wrap(faceOutlineRaw).mutate();
        commandText = (TextView) findViewById(R.id.face_command);
        tipText = (TextView) findViewById(R.id.face_record_tip);
        lightIcon = (ImageView) findViewById(R.id.lightIcon);
        faceVerifyGif = (ImageView) findViewById(R.id.face_verify_gif);
        if (isWhiteTheme) {
            rootLayout.setBackgroundResource(R.color.wbcf_white);
            frameBackgroundView.setImageResource(R.mipmap.wbcf_face_outline_bg_white);
        } else {
            rootLayout.setBackgroundResource(R.color.wbcf_upload_bg);
            frameBackgroundView.setImageResource(R.mipmap.wbcf_face_outline_bg_black);
        }
        // Starting tint; updateOutlineTint replaces it with a theme-dependent tint when a face, an
        // eye or a step callback arrives.
        DrawableCompat.setTint(faceOutlineTinted, Color.parseColor("#000fff"));
        frameView.setImageDrawable(faceOutlineTinted);

        initBackground();

        recorder =
                new CameraController(getActivity().getApplicationContext(),
                        recordCallback,
                        true,
                        true,
                        faceVerifyStatus);
        // The controller is handed these views and the tinted outline to drive during detection;
        // eyeDetectGif comes from initBackground, which has to run first.
        recorder.logoView = frameView;
        recorder.background = faceOutlineTinted;
        recorder.titleView = tipText;
        recorder.tipView = commandText;
        recorder.statusView = eyeDetectGif;
        recorder.flashView = lightIcon;
        recorder.previewLayout = previewLayout;
        recorder.setMode(mode);
        recorder.startPreview();
    }


    /**
     * Creates the eye-detection animation view in code, starts its drawable while hidden and adds
     * it to the background layout; with no Activity it returns before creating it, leaving
     * eyeDetectGif null.
     */
    private void initBackground() {
        backgroundLayout = (RelativeLayout) findViewById(R.id.background_main);
        if (getActivity() == null) {
            return;
        }
        eyeDetectGif = new ImageView(getActivity().getApplicationContext());
        eyeDetectGif.setImageResource(R.drawable.wbcf_eye_detect_gif);
        eyeDetectGif.setVisibility(View.GONE);
        ((Animatable) eyeDetectGif.getDrawable()).start();
        backgroundLayout.addView(eyeDetectGif);
    }

    /**
     * Used instead of requestLips when the SDK already holds a lip string; it follows the
     * request's success path (flag, pause check, dialog dismissal, countdown check) without
     * validating the string, which startCountdownNumShow does through its length-4 test.
     */
    private void updateWithLips() {
        WLogger.d(TAG, "already has lips! update UI!");
        lipsRequestDone = true;
        if (isPaused) {
            WLogger.d(TAG, "request onSuccess ispaused");
            return;
        }
        lipString = sdk.getLipString();
        if (logoDialogShown && logoDialog != null) {
            logoDialog.dismissAllowingStateLoss();
        }
        if (isReadyDone()) {
            WLogger.d(TAG, "Ready animation finished");
            startCountdownNumShow();
        }
    }


    /**
     * True only when both the ready bar and the lip source are done.
     */
    private boolean isReadyDone() {
        return readyAnimDone && lipsRequestDone;
    }

    /**
     * Shows the ready image and grows a coloured copy over it from width 0 to the measured width
     * over 3500 ms, ticking every 10 ms. On finish it starts recording, switches to the reading
     * views, sets readyAnimDone, shows the loading dialog if lips are still pending, and otherwise
     * starts the countdown 800 ms later.
     */
    private void startReadyTimer() {
        WLogger.d(TAG, "Start Timer Ready Show！");

        if (isWhiteTheme) {
            tipText.setTextColor(getColorSafe(R.color.wbcf_tips_color_white));
            shelterView.setImageResource(R.mipmap.wbcf_shelter_white);
        } else {
            shelterView.setImageResource(R.mipmap.wbcf_shelter);
        }
        tipText.setText(R.string.wbcf_keep_face_in);
        shelterView.setVisibility(View.VISIBLE);
        // 设置readytext可见
        readyText.setVisibility(View.VISIBLE);
        readyTextChanged.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams para =
                new RelativeLayout.LayoutParams(0, RelativeLayout.LayoutParams.WRAP_CONTENT);
        readyTextChanged.setLayoutParams(para);

        // A spec of 0 is MeasureSpec.UNSPECIFIED with size 0, so this yields the image's natural
        // width before layout.
        readyText.measure(0, 0);
        final int readyWidth = readyText.getMeasuredWidth();
        new CountDownTimer2(3500, 10L) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Example: with 1400 ms left, spent time is 2100, progress is 0.6, and a readyText
                // 200 px wide gives the overlay a width of 120.
                long spentTime = 3500 - millisUntilFinished;
                float spentPro = (float) (spentTime / 3500.0);
                int newWidth = (int) (spentPro * readyWidth);
                RelativeLayout.LayoutParams para =
                        new RelativeLayout.LayoutParams(newWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
                readyTextChanged.setLayoutParams(para);
                readyTextChanged.postInvalidate();
                backgroundLayout.invalidate();
            }

            @Override
            public void onFinish() {
                // When paused by a dialog or the background, recording does not start and
                // readyAnimDone stays false, so this pass never reaches the digits.
                if (isPaused) {
                    return;
                }
                WLogger.d(TAG, "Ready Show END!");
                // Recording starts as soon as the bar is full, so it keeps running while the
                // loading dialog waits for lips.
                recorder.startRecord();
                // 将readyTextChanged设置为设置到最大
                RelativeLayout.LayoutParams para =
                        new RelativeLayout.LayoutParams(readyTextChanged.getWidth(),
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                readyTextChanged.setLayoutParams(para);
                readyAnimDone = true;
                // 设置 bofore animation 不可见
                commandText.setVisibility(View.GONE);
                readingWordView.setVisibility(View.VISIBLE);
                unReadWordLayout.setVisibility(View.VISIBLE);
                readyText.setVisibility(View.GONE);
                readyTextChanged.setVisibility(View.GONE);
                // 设置文字
                tipText.setText(R.string.wbcf_cloud_read);
                if (isWhiteTheme) {
                    tipText.setTextColor(getColorSafe(R.color.wbcf_tips_color_white));
                }
                // 播放读数闪动gif
                readingGif.setVisibility(View.VISIBLE);
                ((AnimationDrawable) readingGif.getDrawable()).start();
                // While lips are pending the loading dialog covers the wait; the lip path later
                // dismisses it and starts the countdown itself.
                if (!lipsRequestDone) {
                    logoDialog.show(getFragmentManager(), "LogoProgressDialog");
                    logoDialogShown = true;
                }
                if (isReadyDone()) {
                    WLogger.d(TAG, "Ready animation finished");
                    // Delayed 800 ms on the UI thread after the reading views are made visible.
                    ThreadOperate.runOnUiThreadDelay(new Runnable() {
                        @Override
                        public void run() {
                            startCountdownNumShow();
                        }
                    }, 800L);

                }
            }


        }.start();
    }


    /**
     * Looks up the ADVANCED-mode reading views and the four star dots and applies the theme's
     * backgrounds and images; starImages receives its four entries here, in order 0 to 3.
     */
    private void initWordViews() {
        // main content views
        unReadWordLayout = (RelativeLayout) findViewById(R.id.unReadWord);
        numLayout0 = (RelativeLayout) findViewById(R.id.wbcf_num_rl0);
        numLayout1 = (RelativeLayout) findViewById(R.id.wbcf_num_rl1);
        numLayout2 = (RelativeLayout) findViewById(R.id.wbcf_num_rl2);
        numLayout3 = (RelativeLayout) findViewById(R.id.wbcf_num_rl3);
        readyText = (ImageView) findViewById(R.id.ready_text);
        readyTextChanged = (ImageView) findViewById(R.id.ready_text_changed);
        readingWordView = (ImageView) findViewById(R.id.ivReadingWord);
        readingGif = (ImageView) findViewById(R.id.reading_gif);
        shelterView = (ImageView) findViewById(R.id.shelter);
        starImages.add((ImageView) findViewById(R.id.faceStar0));
        starImages.add((ImageView) findViewById(R.id.faceStar1));
        starImages.add((ImageView) findViewById(R.id.faceStar2));
        starImages.add((ImageView) findViewById(R.id.faceStar3));
        if (isWhiteTheme) {
            numLayout0.setBackgroundResource(R.drawable.wbcf_face_words_bg_white);
            numLayout1.setBackgroundResource(R.drawable.wbcf_face_words_bg_white);
            numLayout2.setBackgroundResource(R.drawable.wbcf_face_words_bg_white);
            numLayout3.setBackgroundResource(R.drawable.wbcf_face_words_bg_white);
            readyTextChanged.setImageResource(R.mipmap.wbcf_blue_ready_read_white);
            readyText.setImageResource(R.mipmap.wbcf_ready_read_grey);
            readingGif.setImageResource(R.drawable.wbcf_reading_num_gif_white);
            for (int i = 0; i < starImages.size(); i++) {
                starImages.get(i).setImageResource(R.mipmap.wbcf_dot_white);
            }
        } else {
            numLayout0.setBackgroundResource(R.drawable.wbcf_face_words_bg);
            numLayout1.setBackgroundResource(R.drawable.wbcf_face_words_bg);
            numLayout2.setBackgroundResource(R.drawable.wbcf_face_words_bg);
            numLayout3.setBackgroundResource(R.drawable.wbcf_face_words_bg);
            readyTextChanged.setImageResource(R.mipmap.wbcf_blue_ready_read);
            readyText.setImageResource(R.mipmap.wbcf_ready_read_white);
            readingGif.setImageResource(R.drawable.wbcf_reading_num_gif);
            for (int i = 0; i < starImages.size(); i++) {
                starImages.get(i).setImageResource(R.mipmap.wbcf_dot);
            }
        }
    }

    /**
     * Fixed-length recording used by checkRecord: records for 2500 ms, stops, then after another
     * 300 ms starts polling checkRecordFinished, which ends in moveToNextStep. Returns at once
     * when the step is FINISHED.
     */
    private void startRecording() {
        if (faceVerifyStatus.getCurrentStep().equals(Step.FINISHED)) {
            WLogger.d(TAG, "On finish Step,No more works!");
            return;
        }
        // 开始录制
        recorder.startRecord();
        WLogger.i(TAG, "startRecord");
        ThreadOperate.runOnUiThreadDelay(new Runnable() {

            @Override
            public void run() {
                WLogger.i(TAG, "stopRecord");
                recorder.stopRecord();
                // Polling starts 300 ms after the recorder is stopped.
                tipText.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        checkRecordFinished();
                    }
                }, 300L);
            }
        }, 2500L);
    }

    /**
     * Order matters: initSmallTextAnimator puts bigTextFadeIn, made by initBigTextAnimator, into
     * bigNumFadeInSet.
     */
    private void startTextAnimators() {
            initBigTextAnimator();
            initSmallTextAnimator(currentNum);
    }

    /**
     * Validates the recording before upload. A missing video path reports ERROR_SHORT_RECORD when
     * video checking is on, otherwise uploads with the null-video flag; a missing picture always
     * reports ERROR_CAPTURE_RECORD. ADVANCED mode needs 200000 to 3000000 bytes with no fallback;
     * other modes reject over 2000000 bytes and, in MIDDLE, under 55000, each falling back to a
     * null-video upload when checking is off.
     */
    private void checkRecordFile() {
        WLogger.d(TAG, "checkRecordFile");
        if (recorder != null) {
            if (recorder.getVideoPath() == null) {
                WLogger.e(TAG, "mCamera.getMediaFile is null!");
                if (sdk.isCheckVideo()) {
                    recorder.reportError(ERROR_SHORT_RECORD, "The Record File Path is " + "null!");
                } else {
                    WLogger.e(TAG, "ignore mCamera.getMediaFile is null, upload a null file");
                    startUpload(true);
                }
                return;
            }
            if (recorder.getPreviewInfo() == null) {
                WLogger.e(TAG, "mCamera.getCapturePicFile is null!");
                recorder.reportError(ERROR_CAPTURE_RECORD, "The Capture Pic Path is null!");
                return;
            }
            File outFile = new File(recorder.getVideoPath());
            // Example: a 150000-byte ADVANCED file fails the lower bound; a 2500000-byte one
            // passes here, though outside ADVANCED it would exceed the 2000000-byte limit.
            if (mode.equals(Mode.ADVANCED)) {//权威库录制长度和大小限制
                if (outFile.length() < (200 * 1000)) {
                    WLogger.e(TAG, "AVD MODE:The Record File Size is too small! outFile length="
                            + outFile.length());
                    recorder.reportError(ERROR_SHORT_RECORD,
                            "The Record File Size is too Small!");
                    return;
                }
                if (outFile.length() > (3000 * 1000)) {
                    WLogger.e(TAG, "AVD MODE:The Record File Size is too Big! outFile length="
                            + outFile.length());
                    recorder.reportError(ERROR_LARGE_RECORD, "The Record File Size is too Big!");
                    return;
                }
                startUpload(false);
                return;

            }
            if (outFile.length() > (2000 * 1000)) {
                WLogger.e(TAG, "The Record File Size is too Big! outFile length="
                        + outFile.length());
                if (sdk.isCheckVideo()) {
                    recorder.reportError(ERROR_LARGE_RECORD, "The Record File Size is too Big! outFile length=" + outFile.length());
                } else {
                    startUpload(true);
                }
                return;
            }
            // The lower bound applies only to MIDDLE; other non-ADVANCED modes accept any size up
            // to 2000000 bytes.
            if (mode.equals(Mode.MIDDLE) && outFile.length() < (55 * 1000)){ // 中等模式也要求录制长度和大小
                WLogger.e(TAG, "MID MODE:The Record File Size is too small! outFile length="
                        + outFile.length());
                if (sdk.isCheckVideo()) {
                    recorder.reportError(ERROR_SHORT_RECORD, "MID MODE:The Record File Size is too small! outFile length=" + outFile.length());
                } else {
                    startUpload(true);
                }
                return;
            }
            startUpload(false);
        }
    }


    /**
     * Fills numberImageIds once, then builds the fade-in and fade-out animators on
     * readingWordView. When fade-in ends the digit is shown, MESSAGE_BIG_NUM_END follows 1000 ms
     * later, and for digits 0 to 2 MESSAGE_BIG_NUM_BEGIN follows after 1200 ms. When fade-out ends
     * currentNum advances and the next digit is prepared, or after the fourth digit recording
     * stops and polling begins.
     */
    private void initBigTextAnimator() {
        WLogger.d(TAG, "Init big text animator!");
        if (numberImageIds.size() == 0) {
            if (isWhiteTheme) {
                numberImageIds.add(R.mipmap.wbcf_num0_white);
                numberImageIds.add(R.mipmap.wbcf_num1_white);
                numberImageIds.add(R.mipmap.wbcf_num2_white);
                numberImageIds.add(R.mipmap.wbcf_num3_white);
                numberImageIds.add(R.mipmap.wbcf_num4_white);
                numberImageIds.add(R.mipmap.wbcf_num5_white);
                numberImageIds.add(R.mipmap.wbcf_num6_white);
                numberImageIds.add(R.mipmap.wbcf_num7_white);
                numberImageIds.add(R.mipmap.wbcf_num8_white);
                numberImageIds.add(R.mipmap.wbcf_num9_white);
            } else {
                numberImageIds.add(R.mipmap.wbcf_num0);
                numberImageIds.add(R.mipmap.wbcf_num1);
                numberImageIds.add(R.mipmap.wbcf_num2);
                numberImageIds.add(R.mipmap.wbcf_num3);
                numberImageIds.add(R.mipmap.wbcf_num4);
                numberImageIds.add(R.mipmap.wbcf_num5);
                numberImageIds.add(R.mipmap.wbcf_num6);
                numberImageIds.add(R.mipmap.wbcf_num7);
                numberImageIds.add(R.mipmap.wbcf_num8);
                numberImageIds.add(R.mipmap.wbcf_num9);
            }

        }
        if (getActivity() == null) {
            return;
        }
        bigTextFadeIn =
                AnimatorInflater.loadAnimator(getActivity().getApplicationContext(),
                        R.animator.wbcf_big_text_fadein_animator);
        bigTextFadeIn.setTarget(readingWordView);
        bigTextFadeIn.addListener(new SimpleAnimatorListener() {

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isPaused) {
                    return;
                }
                WLogger.d(TAG, "bigText FadeIn End!");
                uiHandler.sendEmptyMessage(MESSAGE_BIG_NUM_STAY);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WLogger.d(TAG, "bigText FadeOut Begin!");
                        uiHandler.sendEmptyMessage(MESSAGE_BIG_NUM_END);
                    }
                }, 1000L);
                // currentNum still names the digit just shown, so a next begin is queued after
                // digits 0, 1 and 2 only.
                if (currentNum < 3) {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WLogger.d(TAG,
                                    "--------------MESSAGE_BIG_NUM_BEGIN-----------------");
                            uiHandler.sendEmptyMessage(MESSAGE_BIG_NUM_BEGIN);
                        }
                    }, 1200L);

                }

            }
        });

        if (getActivity() == null) {
            return;
        }
        bigTextFadeOut =
                AnimatorInflater.loadAnimator(getActivity().getApplicationContext(),
                        R.animator.wbcf_big_text_fadeout_animator);
        bigTextFadeOut.setTarget(readingWordView);
        bigTextFadeOut.addListener(new SimpleAnimatorListener() {

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isPaused) {
                    return;
                }
                WLogger.d(TAG, "bigText FadeOut End!");
                WLogger.d(TAG, "mNowNum is" + currentNum);
                // Example: after index 2 fades out currentNum becomes 3, the image for
                // lipString.charAt(3) is loaded and the small animator is rebuilt for the begin
                // already queued; after index 3 it becomes 4 and recording stops.
                currentNum++;
                if (currentNum < 4) {
                    // The drawable id stays 0 when the digit lookup throws.
                    int drawableNum = 0;
                    try {
                        drawableNum = numberImageIds.get(
                                Character.getNumericValue(lipString.charAt(currentNum)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    readingWordView.setImageResource(drawableNum);
                    initSmallTextAnimator(currentNum);

                } else {
                    WLogger.d(TAG, "stop Record and upload!");
                    // Stopped after the last digit; 300 ms later polling decides when
                    // moveToNextStep runs, which in ADVANCED mode sets Step.UPLOAD.
                    recorder.stopRecord();
                    ThreadOperate.runOnUiThreadDelay(new Runnable() {
                        @Override
                        public void run() {
                            checkRecordFinished();
                        }
                    }, 300L);
                }
            }
        });
    }

    /**
     * Starts the digit sequence once the ready bar and lip string are both in: checks for exactly
     * four chars, loads the first digit's image while hidden and sends MESSAGE_BIG_NUM_BEGIN. Any
     * other length shows the lips-fail retry dialog with 33000. numberImageIds must already be
     * filled by initBigTextAnimator.
     */
    private void startCountdownNumShow() {
        WLogger.d(TAG, "isPaused: " + isPaused);
        if (isPaused) {
            return;
        }
        if (lipString != null && lipString.length() == 4) {
            WLogger.d(TAG, "StartTimerNumShow");
            WLogger.d(TAG, "lipStr.charAt(0)= " + lipString.charAt(0));
            // '7' gives 7, selecting numberImageIds.get(7).
            int xferDrawableId = Character.getNumericValue(lipString.charAt(0));
            readingWordView.setImageResource(numberImageIds.get(xferDrawableId));
            // Hidden so the fade-in starts from nothing; MESSAGE_BIG_NUM_STAY makes it visible
            // when fade-in ends.
            readingWordView.setVisibility(View.INVISIBLE);
            WLogger.d(TAG, "--------------MESSAGE_BIG_NUM_BEGIN-----------------");
            uiHandler.sendEmptyMessage(MESSAGE_BIG_NUM_BEGIN);
        } else {
            WLogger.e(TAG, "lipStr length is " + lipString);
            // Looks up the same title and tip strings by name at runtime instead of through R.
            String title =
                    getStringSafe(getResources().getIdentifier("wbcf_network_fail", "string",
                            getActivity().getPackageName()));
            String tips =
                    getStringSafe(getResources().getIdentifier("wbcf_lips_fail", "string",
                            getActivity().getPackageName()));
            showRetryDialog(title, tips, 33000, null, "lipStr.length()不为4");
        }
    }

    /**
     * Message codes for uiHandler: STAY shows the digit, BEGIN starts bigNumFadeInSet, END starts
     * bigTextFadeOut.
     */
    private static final int MESSAGE_BIG_NUM_STAY = 100;
    private static final int MESSAGE_BIG_NUM_BEGIN = 200;
    private static final int MESSAGE_BIG_NUM_END = 300;

    /**
     * Local codes passed to recorder.reportError by checkRecordFile and matched in recordCallback.
     */
    private static final int ERROR_SHORT_RECORD = -10; // 有拍摄视频，视频长度过小
    private static final int ERROR_CAPTURE_RECORD = -40; // 未获取图片
    private static final int ERROR_LARGE_RECORD = -50;   // 有拍摄视频，视频过大



    /**
     * Main-looper handler that runs the digit timeline; each message also invalidates
     * backgroundLayout, and returning false passes the message on to the Handler's own
     * handleMessage, which does nothing here.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case MESSAGE_BIG_NUM_STAY://读数停留时间
                    WLogger.d(TAG, "BIG NUM STAY");
                    if (currentNum < 8) {
                        readingWordView.post(new Runnable() {
                            @Override
                            public void run() {
                                readingWordView.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                    break;
                case MESSAGE_BIG_NUM_BEGIN:
                    WLogger.d(TAG, "BIG NUM FADE IN");
                    // Needs bigNumFadeInSet built by initSmallTextAnimator for the current digit.
                    bigNumFadeInSet.start();
                    break;
                case MESSAGE_BIG_NUM_END:
                    WLogger.d(TAG, "BIG NUM FADE OUT");
                    bigTextFadeOut.start();
                    break;
                default:
                    break;
            }
            backgroundLayout.invalidate();
            return false;
        }
    });


    /**
     * Polls every 250 ms until the recorder reports it has finished. After the counter passes 5 it
     * moves on anyway. The counter is reset once it moves on.
     */
    private void checkRecordFinished() {
        WLogger.i(TAG, "checkRecordIsFinished! checkIsRecordStoppedNum=" + checkStoppedCount);
        // Because the counter is raised after the nested call, the first two checks both see 0;
        // while recording stays busy, the check that sees 6 moves on, about 1750 ms after the
        // first.
        if (!CameraController.isRecordingIdle()) {
            if (checkStoppedCount > 5) {
                WLogger.i(TAG, "error: media record do not finish, but check start==========");
            } else {
                ThreadOperate.runOnUiThreadDelay(new Runnable() {

                    @Override
                    public void run() {
                        checkRecordFinished();
                        checkStoppedCount++;
                    }
                }, 250L);
                return;
            }
        }
        checkStoppedCount = 0;
        // Reached once the recorder is idle or polling has given up.
        moveToNextStep();
    }

    /**
     * Acts on the latest readyAnimatorSet only, and does nothing before the first digit animation
     * has been built.
     */
    private void clearReadyAnim() {
        WLogger.d(TAG, "clear readyAnim");
        if (readyAnimatorSet != null) {
            readyAnimatorSet.removeAllListeners();
            readyAnimatorSet.end();
            readyAnimatorSet.cancel();
        }
    }

    /**
     * Re-tints the shared outline by theme and sets it on frameView again; it reads
     * sdk.getColorMode() with the same "white" test as isWhiteTheme.
     */
    private void updateOutlineTint() {
        if (sdk.getColorMode().equals("white")) {
            DrawableCompat.setTint(faceOutlineTinted, Color.parseColor("#007eff"));
        } else {
            DrawableCompat.setTint(faceOutlineTinted, Color.parseColor("#409eff"));
        }
        frameView.setImageDrawable(faceOutlineTinted);
    }

    /**
     * 录制完成，进行下一步的动作
     */
    private void moveToNextStep() {
        // ADVANCED goes straight to UPLOAD and MIDDLE to ACTIVEDETECT; any other mode stays on the
        // current step.
        if (faceVerifyStatus.getCurrentStep().equals(Step.FINISHED)) {
            WLogger.d(TAG, "On finish Step,No more works!");
            return;
        }
        if (mode.equals(Mode.ADVANCED)) {
            faceVerifyStatus.setCurrentStep2(Step.UPLOAD);
        } else if (mode.equals(Mode.MIDDLE)) {
            faceVerifyStatus.setCurrentStep2(Step.ACTIVEDETECT);
        }
    }


    /**
     * Installs a key listener on the root view, which needs focus in touch mode to receive keys; a
     * back-key release ends verification with code 22000 like the title bar's left button, and
     * returning true consumes it. getView() must exist, which holds by onResume.
     */
    private void setupBackKey() {
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_UP acts, so one press finishes once rather than on both down and up.
                if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    sdk.setIsFinishedVerify(true);
                    if (sdk.getFaceVerifyResultListener() != null) {
                        sdk.getFaceVerifyResultListener().onFinish(
                                22000, sdk.isShowGuide(),
                                null, "手机返回键：用户验证中取消");
                    }
                    if (sdk.getFaceVerifyResultForSecureListener() != null) {
                        sdk.getFaceVerifyResultForSecureListener().onFinish(
                                22000, sdk.isShowGuide(),
                                null, "手机返回键：用户验证中取消", null, null);
                    }
                    if (resultDialog != null) {
                        resultDialog.dismiss();
                        resultDialog = null;
                    }
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Each call releases the previous voicePool before replacing it, and the sound plays once
     * it has finished loading. When the fragment is detached, the pool is created but nothing is
     * loaded.
     */
    public void playVoice(int id) {
        WLogger.d(TAG, "PlayVoice IN");
        releaseVoicePool();
        voicePool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 1);
        if (getActivity() == null) {
            return;
        }
        // The sound id is captured in PlayCompleteListener so the load callback plays this very
        // sound.
        soundId =
                voicePool.load(getActivity().getApplicationContext(), id, 1); //Load sound file
        voicePool.setOnLoadCompleteListener(new PlayCompleteListener(soundId));
    }

    /**
     * Plays its stored sound once at full volume on both channels, priority 1, no loop, normal
     * rate; static, so it holds no reference to the fragment.
     */
    private static final class PlayCompleteListener implements SoundPool.OnLoadCompleteListener {

        private int soundId;

        public PlayCompleteListener(int soundId) {
            this.soundId = soundId;
        }

        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            WLogger.d(TAG, "PlayVoice BEGIN");
            soundPool.play(soundId, 1, 1, 1, 0, 1);
        }
    }


    /**
     * Terminal error path: pauses callbacks, moves to FINISHED and shows a one-button dialog whose
     * button reports errorCode and msg to both listeners and finishes the Activity. The home-key
     * receiver gets a listener bound to the new dialog, and the dialog is shown only while the
     * Activity exists and is not finishing.
     */
    private void showErrorDialog(String tips, final int errorCode, final String msg) {
        isPaused = true;
        faceVerifyStatus.setCurrentStep2(Step.FINISHED);
        if (resultDialog == null) {
            if (getActivity() == null) {
                return;
            }
            resultDialog = new ConfirmDialog(getActivity()).withTitle(getStringSafe(R.string.wbcf_verify_error))
                    .withTip(tips).withYesText("知道了");
            resultDialog.setListener(new ConfirmDialog.OnButtonClickListener() {

                @Override
                public void onYes() {
                    if (resultDialog != null) {
                        resultDialog.dismiss();
                    }
                    sdk.setIsFinishedVerify(true);
                    if (sdk.getFaceVerifyResultListener() != null) {
                        sdk.getFaceVerifyResultListener().onFinish(errorCode,
                                sdk.isShowGuide(), null, msg);
                    }
                    if (sdk.getFaceVerifyResultForSecureListener() != null) {
                        sdk.getFaceVerifyResultForSecureListener().onFinish(
                                errorCode,
                                sdk.isShowGuide(), null, msg, null, null);
                    }
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }

                @Override
                public void onNo() {

                }
            });
            progressDialog.setListener(new HomeKeyListener(sdk, resultDialog, getActivity()));
        }
        if (getActivity() != null && !getActivity().isFinishing()) {
            resultDialog.show();
        }
    }

    /**
     * Like showErrorDialog but with two buttons. Retry dismisses, sets isTryAgain, clears isPaused
     * and returns to Step.PREVIEW, so the next checkPreviewDone and checkReadNum request action
     * types and lips again. Giving up reports errorCode together with the server code and msg to
     * both listeners and finishes the Activity.
     */
    private void showRetryDialog(String title, String tips, final int errorCode, final String code, final String msg) {
        isPaused = true;
        faceVerifyStatus.setCurrentStep2(Step.FINISHED);
        if (resultDialog == null) {
            if (getActivity() == null) {
                return;
            }
            resultDialog = new ConfirmDialog(getActivity()).withTitle(title).withTip(tips)
                    .withYesText(getStringSafe(R.string.wbcf_try_again)).withNoText(getStringSafe(R.string.wbcf_no_try));
            resultDialog.setListener(new ConfirmDialog.OnButtonClickListener() {

                @Override
                public void onYes() {
                    if (resultDialog != null) {
                        resultDialog.dismiss();
                    }
                    isTryAgain = true;
                    isPaused = false;
                    faceVerifyStatus.setCurrentStep2(Step.PREVIEW);

                }

                @Override
                public void onNo() {
                    if (resultDialog != null) {
                        resultDialog.dismiss();
                    }
                    sdk.setIsFinishedVerify(true);
                    if (sdk.getFaceVerifyResultListener() != null) {
                        sdk.getFaceVerifyResultListener().onFinish(errorCode,
                                sdk.isShowGuide(), code, msg);
                    }
                    if (sdk.getFaceVerifyResultForSecureListener() != null) {
                        sdk.getFaceVerifyResultForSecureListener().onFinish(errorCode, sdk.isShowGuide(), code, msg, null, null);
                    }
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });
            progressDialog.setListener(new HomeKeyListener(sdk, resultDialog, getActivity()));
        }
        if (getActivity() != null && !getActivity().isFinishing()) {
            resultDialog.show();
        }
    }

    /*=========================================================================*/
    /*=================== implements DetectCallback / StepCallback ===================*/

    /**
     * 检测眨眼睛，关闭其它计时器，播放眨眼睛语音，眨眼睛计时器启动
     */
    @Override
    public boolean startBlinkDetect() {
        if (shakeHeadTimer != null) {
            shakeHeadTimer.cancel();
            shakeHeadTimer = null;
        }
        if (openMouthTimer != null) {
            openMouthTimer.cancel();
            openMouthTimer = null;
        }
        WLogger.i(TAG, "wbcf_blinking");
        // Runs 15000 ms with a tick every 3000 ms, replaying the blink prompt on each tick through
        // playVoice; onFinish does nothing.
        blinkTimer = new CountDownTimer2(15000L, 3000L) {

            @Override
            public void onTick(long millisUntilFinished) {
                playVoice(R.raw.wbcf_blinking);
            }

            @Override
            public void onFinish() {

            }
        }.start();
        commandText.setText(R.string.wbcf_blink);
        return false;
    }

    /**
     * 检测摇头，关闭其它计时器，播放摇头语音，摇头计时器启动
     */
    @Override
    public boolean startHeadDetect() {
        if (blinkTimer != null) {
            blinkTimer.cancel();
            blinkTimer = null;
        }
        if (openMouthTimer != null) {
            openMouthTimer.cancel();
            openMouthTimer = null;
        }
        WLogger.i(TAG, "shakeHead");
        // Same 15000 ms and 3000 ms schedule as the blink timer, replaying the head-shake prompt.
        shakeHeadTimer = new CountDownTimer2(15000L, 3000L) {

            @Override
            public void onTick(long millisUntilFinished) {
                playVoice(R.raw.wbcf_shake_head);
            }

            @Override
            public void onFinish() {

            }
        }.start();
        commandText.setText(R.string.wbcf_shake_head);
        return false;
    }

    /**
     * 检测张嘴巴
     */
    @Override
    public boolean startMouthDetect() {
        if (blinkTimer != null) {
            blinkTimer.cancel();
            blinkTimer = null;
        }
        if (shakeHeadTimer != null) {
            shakeHeadTimer.cancel();
            shakeHeadTimer = null;
        }
        WLogger.i(TAG, "openMouth");
        commandText.setText(R.string.wbcf_open_mouth);

        // Same schedule again, replaying the open-mouth prompt.
        openMouthTimer = new CountDownTimer2(15000L, 3000L) {

            @Override
            public void onTick(long millisUntilFinished) {
                playVoice(R.raw.wbcf_open_mouth);
            }

            @Override
            public void onFinish() {

            }
        }.start();
        return false;
    }
    /*检测到人脸*/
    @Override
    public boolean checkFindFace() {
        // Re-tints the outline when a face is found.
        WLogger.i(TAG, "findFace");
        updateOutlineTint();
        return false;
    }

    /*检测到人眼*/
    @Override
    public boolean checkFindEye() {
        WLogger.i(TAG, "findEye");
        updateOutlineTint();
        //声音的播放，只是在这里启动，循环停止在其它几个回调点
        loopPool.play(loopSoundId, 1, 1, 1, -1, 1); //loop indefinitely
        return true;
    }

    @Override
    public boolean checkPreviewDone() {
        WLogger.i(TAG, "preview");
        initVoiceLoop();
        // Clearing the field lets the next error build a fresh dialog with its own texts and
        // listener.
        if (resultDialog != null) {
            resultDialog = null;
        }
        if (isWhiteTheme) {
            commandText.setTextColor(getColorSafe(R.color.wbcf_sdk_base_blue_white));
        } else {
            commandText.setTextColor(getColorSafe(R.color.wbcf_sdk_base_blue));
        }

        commandText.setText(R.string.wbcf_keep_face_in);
        updateOutlineTint();
        lightIcon.setVisibility(View.GONE);
        tipText.setVisibility(View.GONE);
        faceVerifyGif.setVisibility(View.GONE);
        // With no network or 2G the error dialog ends the flow and none of the mode setup runs.
        if (checkNetwork()) {
            playVoice(R.raw.wbcf_keep_face_in);
            if (mode == Mode.ADVANCED) {
                readingWordView.setVisibility(View.GONE);
                unReadWordLayout.setVisibility(View.GONE);
                readyText.setVisibility(View.GONE);
                readyTextChanged.setVisibility(View.GONE);
                readingGif.setVisibility(View.INVISIBLE);
                for (int i = 0; i < starImages.size(); i++) {
                    starImages.get(i).setAlpha(1.0f);
                }
                wordViews.add((TextView) findViewById(R.id.faceWord0));
                wordViews.add((TextView) findViewById(R.id.faceWord1));
                wordViews.add((TextView) findViewById(R.id.faceWord2));
                wordViews.add((TextView) findViewById(R.id.faceWord3));
                for (int i = 0; i < wordViews.size(); i++) {
                    wordViews.get(i).setAlpha(0.0f);
                }
                currentNum = 0;
                startTextAnimators();
            }
            /*获取动作类型串*/
            if (mode.equals(Mode.MIDDLE)) {
                if (isTryAgain) {// 点击重试，不管sdk中是否有动作类型，都需要重新请求获取动作类型串
                    requestActiveType(false);
                } else {

                    if (sdk.getActivityTypes() == null) {// 如果登陆时没有获取到动作类型，在这里重新请求
                        WLogger.d(TAG, "Oops! Login didnt get activeTypes!Try again!");
                        requestActiveType(true);
                    }
                    WLogger.d(TAG, "Already Has activeTypes!mWbCloudFaceVerifySdk.getActivityTypes() ="
                            + sdk.getActivityTypes());

                }
            }
        }
        return true;
    }

    @Override
    public boolean checkReadNum() {
        releaseLoopPool();
        WLogger.i(TAG, "readNum");
        readyAnimDone = false;
        lipsRequestDone = false;
        playVoice(R.raw.wbcf_read_loudly);
        commandText.setText(R.string.wbcf_read_num);
        tipText.setText("");
        eyeDetectGif.setVisibility(View.GONE);
        startReadyTimer();
        if (isTryAgain) {
            //重试
            requestLips(false);
        } else {
            if (sdk.getLipString() != null) {// 如果登陆已经获取到了唇语串，不需要再请求唇语
                WLogger.d(TAG, "Login already has lips!");
                updateWithLips();
            } else {// 如果登陆失败，那么在唇语认证才去请求
                WLogger.d(TAG, "Oops! Login didnt get lips!Try again!");
                requestLips(true);
            }
        }
        return false;
    }

    @Override
    public boolean checkRecord() {
        WLogger.i(TAG, "record");
        if (isWhiteTheme) {
            commandText.setTextColor(getColorSafe(R.color.wbcf_sdk_base_blue_white));
        } else {
            commandText.setTextColor(getColorSafe(R.color.wbcf_sdk_base_blue));
        }
        updateOutlineTint();
        tipText.setText("");
        eyeDetectGif.setVisibility(View.GONE);

        faceVerifyGif.setVisibility(View.VISIBLE);
        ((Animatable) faceVerifyGif.getDrawable()).start();
        startRecording();
        return false;
    }

    @Override
    public boolean checkActiveDetect() {
        WLogger.i(TAG, "activeDetect");
        faceVerifyStatus.setOutOfTime(true);
        faceVerifyGif.setVisibility(View.GONE);
        tipText.setText(R.string.wbcf_keep_face_in);
        tipText.setVisibility(View.VISIBLE);
        releaseSounds();
        updateOutlineTint();
        if (mode.equals(Mode.MIDDLE)) {
            faceVerifyStatus.setTypeSequence(sdk.getActivityTypes());
            faceVerifyStatus.runNextDetectType();
        }
        return false;
    }

    @Override
    public boolean onOutOfTime() {
        String title;
        String tips;
        int error;
        String code = null;
        String msg;
        if (faceVerifyStatus.isOutOfTime()) {
            tips = getStringSafe(R.string.wbcf_verify_timeout_tips_active_detect);
            title = getStringSafe(R.string.wbcf_verify_timeout);
            msg = "活体检测超时";
            error = 72000;
        } else {
            tips = getStringSafe(R.string.wbcf_verify_tips_noface);
            title = getStringSafe(R.string.wbcf_no_face);
            msg = "人脸在框检测超时";
            error = 71000;
        }
        showRetryDialog(title, tips, error, code, msg);
        return false;
    }

    @Override
    public boolean onError() {
        String title = getStringSafe(R.string.wbcf_no_face);
        String tips = getStringSafe(R.string.wbcf_verify_tips_noface);
        int error = 80000;
        String msg = "活体检测脸部移动出框外";
        showRetryDialog(title, tips, error, null, msg);
        return false;
    }

    @Override
    public boolean onUpload() {
        if (blinkTimer != null) {
            blinkTimer.cancel();
            blinkTimer = null;
        }
        if (shakeHeadTimer != null) {
            shakeHeadTimer.cancel();
            shakeHeadTimer = null;
        }
        if (openMouthTimer != null) {
            openMouthTimer.cancel();
            openMouthTimer = null;
        }
        releaseSounds();
        WLogger.i(TAG, "upload");
        updateOutlineTint();
        checkRecordFile();
        return false;
    }

    @Override
    public boolean onFinished() {
        WLogger.i(TAG, "finished!");
        eyeDetectGif.setVisibility(View.GONE);
        if (blinkTimer != null) {
            blinkTimer.cancel();
            blinkTimer = null;
        }
        if (shakeHeadTimer != null) {
            shakeHeadTimer.cancel();
            shakeHeadTimer = null;
        }
        if (openMouthTimer != null) {
            openMouthTimer.cancel();
            openMouthTimer = null;
        }
        releaseSounds();
        return false;
    }


    /**
     * Ends verification on a home press with code 22000, dismissing the dialog it was built with
     * and finishing the Activity it holds. Static, with the fragment's objects passed in; a new
     * instance is installed whenever a result dialog is created.
     */
    static class HomeKeyListener implements HomeKeyReceiver.HomeKeyCallback {
        private WbCloudFaceVerifySdk mWbCloudFaceVerifySdk;
        private ConfirmDialog mResultDialog;
        private Activity mActivity;

        public HomeKeyListener(WbCloudFaceVerifySdk wbCloudFaceVerifySdk,
                               ConfirmDialog resultDialog, Activity activity) {
            mWbCloudFaceVerifySdk = wbCloudFaceVerifySdk;
            mResultDialog = resultDialog;
            mActivity = activity;
        }

        @Override
        public void onHomePressed() {
            WLogger.e(TAG, "onHomePressed");
            // 处理home 按钮
            mWbCloudFaceVerifySdk.setIsFinishedVerify(true);
            if (mWbCloudFaceVerifySdk.getFaceVerifyResultListener() != null) {
                mWbCloudFaceVerifySdk.getFaceVerifyResultListener().onFinish(
                        22000,
                        mWbCloudFaceVerifySdk.isShowGuide(),
                        null, "手机home键：用户验证中取消");
            }
            if (mWbCloudFaceVerifySdk.getFaceVerifyResultForSecureListener() != null) {
                mWbCloudFaceVerifySdk.getFaceVerifyResultForSecureListener().onFinish(
                        22000,
                        mWbCloudFaceVerifySdk.isShowGuide(),
                        null, "手机home键：用户验证中取消"
                        , null, null);
            }
            if (mResultDialog != null) {
                mResultDialog.dismiss();
                mResultDialog = null;
            }
            mActivity.finish();
        }

        @Override
        public void onHomeLongPressed() {
            WLogger.e(TAG, "onHomeLongPressed");
            // 处理长按 Home 按钮
        }
    }
}
