/*
 * Runs a face verification flow on camera preview frames, using the YoutuLiveCheck engine.
 * detectAsync hands each frame to detectFrame for analysis, and handleFaceStatus then reads the
 * stored result against the current FaceVerifyStatus step. In FINDFACE it checks lighting, framing
 * and face size, then saves the engine's chosen photo and moves to FINDEYE; in FINDEYE it places
 * an eye marker over the preview; in ACTIVEDETECT it waits for a blink, mouth or head action and
 * saves a liveness photo. setViews and setStatus must supply the views and the status object
 * before any result is handled. release frees the prompt sounds loaded at construction.
 */
package com.webank.wbcloudfaceverify2.ui.detect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.youtulivecheck.YoutuLiveCheck;
import com.webank.normal.thread.ThreadOperate;
import com.webank.normal.tools.WLogger;
import com.webank.wbcloudfaceverify2.R;
import com.webank.wbcloudfaceverify2.tools.CountDownTimer2;
import com.webank.wbcloudfaceverify2.tools.DeviceUtils;
import com.webank.wbcloudfaceverify2.tools.WbCloudFaceVerifySdk;
import com.webank.wbcloudfaceverify2.ui.FaceVerifyStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.Callable;

class FaceDetectController {
    private static final String TAG = "FaceDetect";

    private Context context;
    /**
     * Engine instance from getInstance; the constructor licenses and initialises it before any
     * frame is detected.
     */
    private YoutuLiveCheck liveCheck = YoutuLiveCheck.getInstance();

    private ImageView statusImage;
    private Drawable tintDrawable;
    private TextView tipText;
    private ImageView eyeRectView;
    private ImageView warningView;

    /**
     * Keeps a reference to the last frame passed to detectFrame; it is not cleared after
     * detection.
     */
    private byte[] frameData = null;

    /**
     * Last result of DoDetectionProcess. handleFaceStatus reads this field, not the callback
     * argument, and treats null as "no face found".
     */
    private YoutuLiveCheck.FaceStatus faceStatus = null;
    /**
     * Maps the keys 0, 1 and 2 to the SoundPool sample ids for the lighting, move-closer and
     * success prompts; initSounds fills it.
     */
    private HashMap<Integer, Integer> soundIds = new HashMap<>();

    private SoundPool soundPool;

    // 表示目标音播放完了 ，不要再播
    private boolean nearPlayed;
    /**
     * Like nearPlayed, this is only ever set to true, so each of these prompts plays at most once
     * per controller.
     */
    private boolean keepBrightPlayed;

    private WbCloudFaceVerifySdk sdk;
    private FaceVerifyStatus verifyStatus;

    /**
     * Busy flag for detectFrame: a frame that arrives while a detection is running is dropped
     * instead of queued.
     */
    private volatile boolean detecting;
    /**
     * True from a passed liveness action until the 500 ms timer in onLivenessPass clears it;
     * results that arrive in that gap are ignored.
     */
    private boolean livenessDone;

    /**
     * Absolute paths of the photos saved by saveBitmap; each stays null until a save of its kind
     * succeeds.
     */
    private String findFacePath;
    private String liveCheckPath;
    private TextView titleText;

    /**
     * Order matters: the licence is set before init, and the models are loaded before any
     * detection can use them.
     */
    FaceDetectController(Context context) {
        sdk = WbCloudFaceVerifySdk.getInstance();
        this.context = context;
        YoutuLiveCheck.initLicenceStr(context, sdk.getYoutuLicence());
        liveCheck.init(context, "", 1, true);
        initModel();
        initSounds();
    }

    /**
     * Clears the tip, shows the error tint and red title, then puts the given string in the tip.
     */
    private void showTip(int strId) {
        resetTips();
        tipText.setText(strId);
    }

    /**
     * width and height are the frame size used for the bounds check and the screen scaling. Every
     * branch except a passed liveness action first calls checkTimeout, so a step that runs past 15
     * s ends as OUTOFTIME.
     */
    private void handleFaceStatus(int width, int height) {
        FaceVerifyStatus.Step currentStep = verifyStatus.getCurrentStep();
        if (livenessDone) {
            return;
        }

        // No face: FINDEYE and ACTIVEDETECT fail at once to ERROR, while FINDFACE only shows the
        // red tips and keeps waiting until it times out.
        if (faceStatus == null) {
            if (checkTimeout()) {
                return;
            }
//            更新ui红色
            WLogger.i(TAG, "faceStatus null");
            resetTips();
            if (currentStep.equals(FaceVerifyStatus.Step.FINDEYE)) {
                WLogger.e(TAG, "find eye red!");
                // Resets the eye marker to 45 dp at the top-left corner and hides it, so a stale
                // position is not shown later.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DeviceUtils.dpToPx(context, 45f),
                        DeviceUtils.dpToPx(context, 45f));
                layoutParams.leftMargin = 0;
                layoutParams.topMargin = 0;
                eyeRectView.setId(0);
                eyeRectView.setLayoutParams(layoutParams);
                eyeRectView.setVisibility(View.GONE);
                verifyStatus.setCurrentStep2(FaceVerifyStatus.Step.ERROR);
            } else if (currentStep.equals(FaceVerifyStatus.Step.ACTIVEDETECT)) {
                WLogger.e(TAG, "active detect red!");
                verifyStatus.setCurrentStep2(FaceVerifyStatus.Step.ERROR);
            }
        } else {
            if (currentStep.equals(FaceVerifyStatus.Step.FINDFACE)) {
                if (checkTimeout()) {
                    return;
                }
//                    判断当前是否是超时
//                光照度判断 检测人脸是否超出屏幕 检测人脸距离
                if (faceStatus.illumination_score < 30) {
                    WLogger.i(TAG, "太暗或不均匀:" + faceStatus.illumination_score);
                    showErrorTint();
                    warningView.setVisibility(View.VISIBLE);
                    tipText.setVisibility(View.VISIBLE);
                    tipText.setText(R.string.wbcf_keep_bright);
                    if (!keepBrightPlayed) {
                        soundPool.play(soundIds.get(0), 1, 1, 1, 0, 1f);
                        keepBrightPlayed = true;
                    }
                } else if (faceStatus.x < 0 || faceStatus.y < 0 || faceStatus.x + faceStatus.w > width || faceStatus.y + faceStatus.h > height) {
                    WLogger.i(TAG, "人脸框x|y|w|h==" + faceStatus.x + "|" + faceStatus.y + "|" + faceStatus.w + "|" + faceStatus.h + " 超出屏幕");
                    showTip(R.string.wbcf_faraway);
                } else if (faceStatus.w < 96 || faceStatus.h < 96) {
                    WLogger.i(TAG, "人脸框w|h=" + faceStatus.w + "|" + faceStatus.h + " 人脸太小");
                    showTip(R.string.wbcf_near);
                    if (!nearPlayed) {
                        soundPool.play(soundIds.get(1), 1, 1, 1, 0, 1f);
                        nearPlayed = true;

                    }
                } else if (faceStatus.save_photo == 1) {
                    WLogger.i(TAG, faceStatus.illumination_score + " 角度p|y|r=" + faceStatus.pitch + "|" + faceStatus.yaw + "|" + faceStatus.roll
                            + " 模糊度=" + faceStatus.blur_score + " 保存照片 :D");
                    Bitmap bitmap = liveCheck.GetResultImage();
                    if (bitmap == null) {
                        WLogger.e(TAG, "find face GetResultImage null");
                    }
                    WLogger.e(TAG, "find face GetResultImage success");
                    saveBitmap(bitmap, false);
                    showBlueTint();
                    warningView.setVisibility(View.GONE);
                    tipText.setVisibility(View.VISIBLE);
                    verifyStatus.setCurrentStep2(FaceVerifyStatus.Step.FINDEYE);
                } else {

                    // The face is in frame and large enough but not yet accepted, which the log
                    // treats as blur or pose; the tips go back to the red empty state.
                    WLogger.i(TAG, " 模糊度=" + faceStatus.blur_score + "; 角度p|y|r=" + faceStatus.pitch + "|" + faceStatus.yaw + "|" + faceStatus.roll + " 姿态不端正");
                    resetTips();
                }

            } else if (currentStep.equals(FaceVerifyStatus.Step.FINDEYE)) {
//                如果超过15秒出错

                if (checkTimeout()) {
                    return;
                }

                WLogger.i(TAG, "EYEPOS:" + faceStatus.lefteye.x + "  ,  " + faceStatus.lefteye.y + " " + faceStatus.righteye.x + "," + faceStatus.righteye.y);

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DeviceUtils.dpToPx(context, 45f),
                        DeviceUtils.dpToPx(context, 45f));


                // 计算传给YT的预览图片帧和屏幕显示的坐标系统间缩放系数
                DisplayMetrics dm = context.getResources().getDisplayMetrics();

                WLogger.d(TAG, "heightPixels=" + dm.heightPixels + "  ; widthPixels=" + dm.widthPixels + "  ; width=" + height + "  ; height=" + width);

                // Scales frame coordinates to screen pixels. Example: a 1080x1920 screen with
                // width 480 and height 640 gives widthTrans 2.25 and heightTrans 3.0, so a left
                // eye at (200,300) maps to (450,900).
                float widthTrans = (float) (dm.widthPixels) / (float) width;
                float heightTrans = (float) (dm.heightPixels) / (float) (height);

                WLogger.d(TAG, "widthTrans=" + widthTrans + "  ; heightTrans=" + heightTrans);

                float x = widthTrans * faceStatus.lefteye.x;
                float y = heightTrans * faceStatus.lefteye.y;
                // z is a fixed 48 dp upward shift, taken off the eye's y before the marker is
                // placed.
                float z = DeviceUtils.dpToPx(context, 48f);

                WLogger.d(TAG, "x=" + x + "  ; y=" + y + "  ; z=" + z + "  ; X-50=" + (x - 50) + "  ; y-z-50=" + (y - z - 50));

                WLogger.d(TAG, "eyeRect.getWidth=" + eyeRectView.getWidth() / 2 + "  ; eyeRect.getWidth/2=" + eyeRectView.getWidth() / 2 + "  ; x - eyeRect.getWidth()/2=" + (x - eyeRectView.getWidth() / 2)
                        + "  ; y -z- eyeRect.getheight()/2=" + (y - z - eyeRectView.getHeight() / 2));

                // Centres the marker on the eye with small pixel nudges. Example: x=450 and a 135
                // px wide view (135/2 is 67 in integer division) give leftMargin 450-67-5 = 378;
                // y=900, z=144 and a 135 px high view give topMargin 900-144-67+10 = 699.
                layoutParams.leftMargin = (int) (x - eyeRectView.getWidth() / 2 - 5);
                layoutParams.topMargin = (int) (y - z -eyeRectView.getHeight() / 2 + 10);

                WLogger.d(TAG, "after transform:" + layoutParams.leftMargin + "  ,  " + layoutParams.topMargin);

                eyeRectView.setId(0);
                eyeRectView.setLayoutParams(layoutParams);
                eyeRectView.setVisibility(View.VISIBLE);
            } else if (currentStep.equals(FaceVerifyStatus.Step.ACTIVEDETECT)) {
                WLogger.i(TAG, faceStatus.illumination_score + " 角度p|y|r=" + faceStatus.pitch + "|" + faceStatus.yaw + "|" + faceStatus.roll);
                // The normal tint is applied before the timeout check, so it shows even on the
                // frame that ends the step.
                showBlueTint();
                if (checkTimeout()) {
                    return;
                }

                FaceVerifyStatus.DetectType type = verifyStatus.getCurrentType();
                if (type.equals(FaceVerifyStatus.DetectType.BLINKING)) {
                    // An action is accepted only after the step has run more than 1000 ms, so a
                    // result from the first second of the step is ignored.
                    if (System.currentTimeMillis() - verifyStatus.getStepStartTime() > 1000) {
                        if (faceStatus.liveness_eye == 1) {
                            WLogger.i(TAG, "liveness_eye wbcf_blinking pass");
                            onLivenessPass();
                        } else {
                            WLogger.i(TAG, "liveness_eye wbcf_blinking fail");
                        }
                    }
                } else if (type.equals(FaceVerifyStatus.DetectType.OPENMOUTH)) {
                    if (System.currentTimeMillis() - verifyStatus.getStepStartTime() > 1000) {
                        if (faceStatus.liveness_mouth == 1) {
                            WLogger.i(TAG, "liveness_mouth open pass");
                            onLivenessPass();
                        } else {
                            WLogger.i(TAG, "liveness_mouth open fail");
                        }
                    }
                } else if (type.equals(FaceVerifyStatus.DetectType.SHAKEHEAD)) {
                    if (System.currentTimeMillis() - verifyStatus.getStepStartTime() > 1000) {
                        if (faceStatus.liveness_head == 1) {
                            WLogger.i(TAG, "liveness_head shaking pass");
                            onLivenessPass();
                        } else {
                            WLogger.i(TAG, "liveness_head shaking fail");
                        }
                    }
                }

            }
        }

    }

    /**
     * Writes the bitmap as a JPEG under filesDir/WebankImage and records its path. A null bitmap
     * is a no-op, and the recorded path changes only after the stream opens.
     */
    private void saveBitmap(Bitmap bitmap, boolean isLiveCheck) {
        if (bitmap == null) {
            return;
        }

        File appDir = new File(context.getFilesDir().getPath() + File.separator + "WebankImage");
        if (!appDir.exists()) {
            if (!appDir.mkdirs()) {
                WLogger.i(TAG, "failed to createAdapter media dir!");
            }
        }
        // Names look like IMG_<millis>.jpg or LIVE_IMG_<millis>.jpg; the millisecond stamp keeps
        // repeated saves from overwriting each other.
        String fileName = isLiveCheck ? "LIVE_IMG_" : "IMG_";
        fileName += System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        FileOutputStream fos = null;
        // If the stream cannot be opened, the photo is not saved and the path is left as it was.
        try {
            // If the stream cannot be opened, the photo is not saved and the path is left as it
            // was.
            fos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        //通过io流的方式来压缩保存图片
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        try {
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // getBestImagePath chooses between these two paths, preferring the liveness one.
        if (isLiveCheck) {
            WLogger.d(TAG, "liveCheck已拉到最佳照片");
            liveCheckPath = appDir.getPath() + File.separator + fileName;
        } else {
            WLogger.d(TAG, "findFace已拉到最佳照片");
            findFacePath = appDir.getPath() + File.separator + fileName;
        }
    }


    /**
     * Runs the engine on one frame and stores the result in faceStatus. It returns null when busy
     * or when the frame is null; in both cases faceStatus keeps its previous value.
     */
    private YoutuLiveCheck.FaceStatus detectFrame(byte[] frame, int width, int height) {
        if (detecting) {
            return null;
        }
        detecting = true;
        this.frameData = frame;
        if (frameData == null) {
            WLogger.i("FrameData is null!");
            detecting = false;
            return null;
        }
        faceStatus = liveCheck.DoDetectionProcess(frameData, width, height);
        detecting = false;
        return faceStatus;
    }

    private void showErrorTint() {
        // Error look: tints the shared drawable with a fixed colour and sets it on the status
        // image.
        DrawableCompat.setTint(tintDrawable, Color.parseColor("#e94b2c"));
        statusImage.setImageDrawable(tintDrawable);
    }

    private void showBlueTint() {
        // Chooses the title colour resource and tint by the SDK colour mode: "white" gets one
        // pair, any other mode the other.
        String colorMode = sdk.getColorMode();
        if (colorMode.equals("white")) {
            titleText.setTextColor(context.getResources().getColor(R.color.wbcf_sdk_base_blue_white));
            DrawableCompat.setTint(tintDrawable, Color.parseColor("#007eff"));
        } else {
            titleText.setTextColor(context.getResources().getColor(R.color.wbcf_sdk_base_blue));
            DrawableCompat.setTint(tintDrawable, Color.parseColor("#409eff"));
        }
        statusImage.setImageDrawable(tintDrawable);
    }

    /**
     * Shared reset used before most tips: the tip stays visible but empty, the warning icon is
     * hidden, the title turns red and the error tint is applied.
     */
    private void resetTips() {
        tipText.setVisibility(View.VISIBLE);
        titleText.setTextColor(context.getResources().getColor(R.color.wbcf_red));
        warningView.setVisibility(View.GONE);
        tipText.setText("");
        showErrorTint();
    }

    /**
     * Sets livenessDone first so later frames stop changing the flow, plays the success sound, and
     * saves the liveness image only if a live check was started.
     */
    private void onLivenessPass() {
        livenessDone = true;
        soundPool.play(soundIds.get(2), 1, 1, 1, 0, 1f);
        if (verifyStatus.isLiveCheckStarted()) {
            liveCheck.EndLiveCheck();
            Bitmap bitmap = liveCheck.GetResultLiveCheckImage();
            if (bitmap == null) {
                WLogger.e(TAG, "live check GetResultLiveCheckImage is null!");
            }
            WLogger.d(TAG, "live check GetResultLiveCheckImage success!");
            saveBitmap(bitmap, true);
        }

        // After 500 ms, runNextDetectType chooses what follows and livenessDone is cleared so
        // frames are handled again.
        new CountDownTimer2(500, 500) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                verifyStatus.runNextDetectType();
                livenessDone = false;
            }
        }.start();
    }

    /**
     * Compares against the step start time. Example: a step started 15001 ms ago is moved to
     * OUTOFTIME and true is returned; callers then stop handling that frame.
     */
    private boolean checkTimeout() {
        if ((System.currentTimeMillis() - verifyStatus.getStepStartTime()) > 15000) {
            verifyStatus.setCurrentStep2(FaceVerifyStatus.Step.OUTOFTIME);
            return true;
        }
        return false;
    }

    private void initSounds() {
        // At most three streams play at once; the keys 0 to 2 match the soundIds lookups in
        // handleFaceStatus and onLivenessPass.
        soundPool = new SoundPool(3, AudioManager.STREAM_SYSTEM, 0);
        soundIds.put(0, soundPool.load(context, R.raw.wbcf_keep_light, 1));
        soundIds.put(1, soundPool.load(context, R.raw.wbcf_near_phone, 1));
        soundIds.put(2, soundPool.load(context, R.raw.wbcf_good, 1));
    }

    /**
     * Loads the two model files from assets when both SDK paths are empty, or from disk when both
     * are set. If only one is set, neither branch runs and Init is not called.
     */
    private void initModel() {
        String ufdmtccPath = sdk.getYtUfdmtccLoc();
        String ufatPath = sdk.getYtUfatLoc();
        if (TextUtils.isEmpty(ufdmtccPath) && TextUtils.isEmpty(ufatPath)) {
// 加载在装在assets中的模型文件
            WLogger.d(TAG, "default model in assets");
            InputStream ufdmtccIS = null;
            InputStream ufatIS = null;
            try {
                ufdmtccIS = context.getAssets().open("ufdmtcc.bin");
                // Each buffer is sized from available() and filled with a single read before the
                // stream is closed.
                byte[] ufdmtccData = new byte[ufdmtccIS.available()];
                ufdmtccIS.read(ufdmtccData);
                ufdmtccIS.close();

                ufatIS = context.getAssets().open("ufat.bin");
                byte[] ufatData = new byte[ufatIS.available()];
                ufatIS.read(ufatData);
                ufatIS.close();

                liveCheck.Init(ufdmtccData, ufatData);
            } catch (IOException e) {
                e.printStackTrace();
                WLogger.e(TAG, "initModel error:" + e.getMessage());
            } finally {
                closeQuietly(ufdmtccIS);
                closeQuietly(ufatIS);
            }

        } else if (!TextUtils.isEmpty(ufdmtccPath) && !TextUtils.isEmpty(ufatPath)) {
// 加载在外部目录中的模型文件
            WLogger.d(TAG, "model in ufdmtccPath=" + ufdmtccPath + ";ufatPath=" + ufatPath);
            FileInputStream ufdmtccIS = null;
            FileInputStream ufatIS = null;
            try {
                ufdmtccIS = new FileInputStream(ufdmtccPath);
                byte[] ufdmtccData = new byte[ufdmtccIS.available()];
                ufdmtccIS.read(ufdmtccData);
                ufdmtccIS.close();

                ufatIS = new FileInputStream(ufatPath);
                byte[] ufatData = new byte[ufatIS.available()];
                ufatIS.read(ufatData);
                ufatIS.close();

                liveCheck.Init(ufdmtccData, ufatData);
            } catch (Exception e) {
                e.printStackTrace();
                WLogger.e(TAG, "initModel error:" + e.getMessage());
            } finally {
                closeQuietly(ufdmtccIS);
                closeQuietly(ufatIS);
            }
        }
    }

    /**
     * Closes a stream, ignoring null and logging any IOException so cleanup never throws.
     */
    private static void closeQuietly(InputStream is) {
        if (is == null) {
            return;
        }
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepares the engine for a new detection pass; call it before frames are sent through
     * detectAsync.
     */
    void initDetection() {
        liveCheck.DoDetectionInit();
    }

    public void setViews(ImageView statusImage, Drawable drawable, TextView tipText, TextView titleText, ImageView eyeRect, ImageView warningView) {
        this.statusImage = statusImage;
        this.tintDrawable = drawable;
        this.tipText = tipText;
        this.titleText = titleText;
        this.eyeRectView = eyeRect;
        this.warningView = warningView;
    }

    public void setStatus(FaceVerifyStatus status) {
        this.verifyStatus = status;
    }

    /**
     * detectFrame runs in the Callable given to runOnSubThread, and the result handling goes
     * through the UiThreadCallback.
     */
    void detectAsync(final byte[] data, final int dataX, final int dataY) {
        /// 异步子线程
        ThreadOperate.runOnSubThread(new Callable<YoutuLiveCheck.FaceStatus>() {
            @Override
            public YoutuLiveCheck.FaceStatus call() throws Exception {
                return detectFrame(data, dataX, dataY);
            }
        }, new ThreadOperate.UiThreadCallback<YoutuLiveCheck.FaceStatus>() {
            @Override
            public void b(YoutuLiveCheck.FaceStatus faceStatus) {
                // Passes dataY as width and dataX as height, and handleFaceStatus reads the
                // faceStatus field rather than the callback argument.
                FaceDetectController.this.handleFaceStatus(dataY, dataX);
            }
        });

    }

    /**
     * Returns the liveness photo path when one exists and deletes the find-face file, since it is
     * no longer needed. Otherwise it returns the find-face path, which may be null.
     */
    public String getBestImagePath() {
        if (liveCheckPath == null) {
            WLogger.d(TAG, "return findFace最佳照片");
            return findFacePath;
        } else {
            WLogger.d(TAG, "return liveCheck最佳照片");
            if (!TextUtils.isEmpty(findFacePath)) {
                File file = new File(findFacePath);
                if (file.exists()) {
                    boolean res = file.delete();
                    if (!res) {
                        WLogger.i("findFacePic file detele failed!");
                    }
                }
            }
        }
        return liveCheckPath;
    }

    /**
     * Frees the SoundPool; the prompt sounds cannot be played after this.
     */
    public void release() {
        if (soundPool != null) {
            soundPool.release();
        }
    }
}
