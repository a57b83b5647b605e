/*
 * Runs an on-screen face liveness check. The camera view feeds frames to cloudwalkSdk, whose
 * callbacks post messages to analyzeHandler, and FaceValue results that come back through onResult
 * are passed on to LivingController. LivingController reports progress through onStateChanged and
 * onResult, and the activity answers by playing voice prompts, starting SDK detection for the
 * first pending step and removing each passed step from the shared step list until it is empty. A
 * video is recorded from the first action onward; once all actions pass it is compressed on a
 * worker thread, and a Base64 thumbnail and the file path go to FaceSdkManager through
 * MessageHandler. verifyResult shows the outcome, retries go through resetVerification, and every
 * user exit reports error 10003.
 */
package com.branerio.face;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.cloudwalk.CloudwalkSDK;
import cn.cloudwalk.callback.FaceInfoCallback;
import cn.cloudwalk.callback.FrameInfoCallback;
import cn.cloudwalk.callback.LivessCallBack;
import cn.cloudwalk.jni.FaceInfo;

import com.iceteck.silicompressorr.SiliCompressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONObject;
import org.wysaid.camera.CameraInstance;
import org.wysaid.view.CameraGLSurfaceView;
import org.wysaid.view.CameraRecordGLSurfaceView;

/**
 * Acts as the listener for ResultHandler and for both LivingController callbacks, so it receives
 * detection results and also drives the step sequence.
 */
public class CameraLivingActivity extends Activity
        implements ResultHandler.ResultListener, LivingController.ResultListener, LivingController.StateListener {

    /**
     * Passed to cwInit in onCreate, and the return code kept in initResult is only logged.
     */
    public static String sdkLicense = "MDM1MzYnte6pDAIiJ2Ttx0U7aLywctb6ESbd3JCi0+Rz8+lz7wqh2pv27CVp6Mbz6Lny6ygn0vxglfPa9inu9lif7+Yi2vew5xJi4+Cx6umv++fb417396zT=";
    /**
     * Set in onCreate to the most recently created activity and read through getInstance.
     */
    public static CameraLivingActivity instance;
    /**
     * Built as a field during construction, so its no-argument Handler binds to the main looper
     * and handleMessage runs on the UI thread even though processVideo sends from a worker thread.
     */
    private final MessageHandler messageHandler = new MessageHandler(this);
    private LivingController livingManager;
    private AnimationDrawable faceGifDrawable;
    private SoundPlayer uiCallback;
    private CameraRecordGLSurfaceView cameraView;
    /**
     * Counts ACTION_OVERTIME events for the current step. It is reset to 0 whenever a step is
     * checked or the whole check restarts.
     */
    private int overtimeCount = 0;
    /**
     * Target of every SDK face and liveness message, and also handed to the camera view in
     * onCreate.
     */
    public ResultHandler analyzeHandler;
    public Context appContext;

    public String logTag = "CameraLivingActivity";

    public static CameraLivingActivity getInstance() {
        return instance;
    }

    public CloudwalkSDK cloudwalkSdk;
    public int initResult;


    /**
     * Registers the three SDK callbacks. Face-info and liveness results become messages on
     * analyzeHandler, so analyzeHandler must already exist when this runs.
     */
    private void setupCloudwalkCallbacks(Context context) {
        cloudwalkSdk.cwFaceInfoCallback(new FaceInfoCallback() {
            @Override
            public void detectFaceInfo(FaceInfo[] faceInfos, int i) {
                // A positive i posts what=1 with an empty FaceValue. Zero or a negative value
                // posts what=2 with no object.
                if (i > 0) {
                    FaceValue faceValue = new FaceValue();
                    Message msg = Message.obtain(analyzeHandler, 1, faceValue);
                    msg.sendToTarget();
                } else {
                    Message msg = Message.obtain(analyzeHandler, 2);
                    msg.sendToTarget();
                }
            }
        });

        cloudwalkSdk.cwLivessInfoCallback(new LivessCallBack() {
            @Override
            public void OnActionNotStandard(int i) {
                if (cloudwalkSdk != null) {
                    // Stops the running SDK detection as soon as an action is reported as not done
                    // to standard.
                    cloudwalkSdk.cwStopLivess();
                }
                Log.i(logTag, "OnActionNotStandard:" + i);
            }

            @Override
            public void detectInfo(int i) {
                Log.i(logTag, "detectInfo:" + i);
            }

            @Override
            public void detectFinished() {
                Log.i(logTag, "detectFinished()");
            }

            @Override
            public void detectLivess(int i, byte[] bytes) {
                Log.i(logTag, "detectLives:" + i);
                // Only codes 600, 601, 604 and 605 set a flag, and 604 and 605 both count as a
                // head yaw. For example, 601 posts a FaceValue with eyeBlink set to 1, while any
                // other code still posts a FaceValue with no flag set.
                FaceValue faceValue = new FaceValue();
                switch (i) {
                    case 600:
                        faceValue.setMouthAh(1);
                        break;
                    case 601:
                        faceValue.setEyeBlink(1);
                        break;
                    case 604:
                    case 605:
                        faceValue.setHeadYaw(1);
                        break;
                }
                Message.obtain(analyzeHandler, 1, faceValue).sendToTarget();
            }

            @Override
            public void detectReady() {
                Log.i(logTag, "detectReady()");
                // Detection is stopped once the SDK reports ready, and onStateChanged starts it
                // again for the action being prompted.
                cloudwalkSdk.cwStopLivess();

            }
        });
        cloudwalkSdk.setFrameInfoCallback(new FrameInfoCallback() {
            @Override
            public void detectFrameInfo(int i) {
                Log.i(logTag, "detectFrameInfo:" + i);
            }
        });
    }


    private void setupBackButton() {
        View backView = findViewById(R.id.rl_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 10003 is the code every exit path in this activity reports: the back button,
                // onBackPressed, the "不试了" dialog buttons and the result screen's exit button.
                FaceSdkManager.getInstance().notifyError(10003, "");
                finish();
            }
        });
    }


    /**
     * 重试校验
     */
    private void resetVerification() {
        // Frame pushing has to be turned back on because stopLiveness and finishVerifying switch
        // it off.
        cloudwalkSdk.setPushFrame(true);
        cloudwalkSdk.cwResetLiving();
        // Gives the restarted check its full two prompt replays again before a timeout ends it.
        overtimeCount = 0;
        ((TextView) findViewById(R.id.actionText)).setText(getString(R.string.wbcf_verify_tips_noface));
        ((ImageView) findViewById(R.id.iv_face_status)).setImageResource(R.drawable.wbcf_face_outline_white);
        if (uiCallback != null) {
            uiCallback.playRaw(R.raw.wbcf_keep_face_in);
        }
        if (livingManager != null) {
            // verifyResult released the listeners; a retry from the result screen needs them back.
            livingManager.setListener(this);
            livingManager.setStateListener(this);
            livingManager.reset();
            // Restarts the same delayed check that onResume starts from the INIT state.
            livingManager.startDelayedCheck(4000);
        }
    }


    private void showToast(final String msg) {
        // Posting to cameraView makes the toast show on the UI thread, whatever thread calls this.
        cameraView.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(CameraLivingActivity.this, msg, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    private void startRecording() {
        // Does nothing while a recording is running, so a repeated START_LIVING keeps the first
        // file.
        if (!cameraView.isRecording()) {
            // Builds a new file name from the current time in the "video" directory, for example
            // VIDEO_<millis>.mp4. The name is kept in videoPath so stopRecordingAndProcess later
            // processes the same file.
            videoPath = FileDirUtils.getInstance().getExternalFilesDir(getApplicationContext(), "video") + File.separator + "VIDEO_"
                    + System.currentTimeMillis() + ".mp4";
            cameraView.startRecording(videoPath, new CameraRecordGLSurfaceView.StartRecordingCallback() {
                @Override
                public void startRecordingOver(boolean success) {
                    if (!success)
                        showToast("Start recording failed");
                }
            });
        }
    }

    private void stopRecordingAndProcess() {
        // Only an active recording is ended and processed. The path check in the callback keeps an
        // empty path away from processVideo.
        if (cameraView.isRecording()) {
            cameraView.endRecording(new CameraRecordGLSurfaceView.EndRecordingCallback() {
                @Override
                public void endRecordingOK() {
                    if (!TextUtils.isEmpty(videoPath)) {
                        processVideo(videoPath);
                    }
                }
            });
        }
    }

    /**
     * Path of the latest recording. startRecording writes it, and the end-recording callback reads
     * it.
     */
    String videoPath;

    /**
     * Compresses the recording off the UI thread, then builds a thumbnail and Base64 string and
     * hands both, with the final path, to messageHandler under the keys "base" and "path".
     */
    private void processVideo(final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Passes 480, 640 and 0 to the compressor, matching the 480x640 recording size
                    // set in onCreate. The output goes into the same "video" directory.
                    String destPath = SiliCompressor.with(CameraLivingActivity.this).compressVideo(path, FileDirUtils.getInstance().getExternalFilesDir(getApplicationContext(), "video"),
                            480, 640, 0);
                    // The uncompressed file is deleted only after compression has returned, so the
                    // catch branch can still read it when compression throws.
                    File deleeltfile=new File(path);
                    if (deleeltfile.exists()){
                        deleeltfile.delete();
                    }
                    Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(destPath, MediaStore.Images.Thumbnails.MINI_KIND);
                    // If no thumbnail can be made, the value already held in thumbnailBase64 is
                    // sent.
                    if (thumbnail != null) {
                        thumbnailBase64 = bitmapToBase64(thumbnail);
                    }
                    Message message = Message.obtain();
                    Bundle bundle = new Bundle();
                    bundle.putString("base", thumbnailBase64);
                    bundle.putString("path", destPath);
                    message.setData(bundle);
                    // A message with no what value is enough, because MessageHandler reads only
                    // the bundle.
                    messageHandler.sendMessage(message);

                } catch (Exception e) {
                    // On any exception the uncompressed recording's own path and thumbnail are
                    // sent instead.
                    Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
                    if (thumbnail != null) {
                        thumbnailBase64 = bitmapToBase64(thumbnail);
                    }
                    Message message = Message.obtain();
                    Bundle bundle = new Bundle();
                    bundle.putString("base", thumbnailBase64);
                    bundle.putString("path", path);
                    message.setData(bundle);
                    messageHandler.sendMessage(message);
                }
            }
        }).start();


    }

    /**
     * Stops detection and frame pushing. Any running recording is ended with an empty callback, so
     * the clip is neither compressed nor sent, unlike in stopRecordingAndProcess.
     */
    private void stopLiveness() {
        cloudwalkSdk.cwStopLivess();
        cloudwalkSdk.setPushFrame(false);
        if (cameraView.isRecording()) {
            cameraView.endRecording(new CameraRecordGLSurfaceView.EndRecordingCallback() {
                @Override
                public void endRecordingOK() {
                }
            });
        }
    }

    /**
     * Shows the looping verifying animation and ends capture at once. The outcome screen appears
     * when verifyResult is called.
     */
    private void showVerifying() {
        findViewById(R.id.verify_layout).setVisibility(View.VISIBLE);
        AnimationDrawable animationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.verifying)).getDrawable();
        animationDrawable.setOneShot(false);
        animationDrawable.start();
        finishVerifying();
    }

    private void finishVerifying() {
        // Ending the recording triggers processVideo from its callback, so the video is handed on
        // only after every action has passed.
        stopRecordingAndProcess();
        cloudwalkSdk.setPushFrame(false);
        cloudwalkSdk.cwStopLivess();
    }


    @Override
    public void onActionChanged(ActionType action) {
        // Each action change replaces the prompt text with that action's message.
        Log.i(logTag, "action:" + action.getMsg());
        ((TextView) findViewById(R.id.actionText)).setText(action.getMsg());
    }


    @Override
    public void onResult(FaceValue faceValue) {
        onFaceDetected(faceValue);
    }


    @Override
    public void onResult(ResultCode result) {
        if (livingManager == null) return;
        switch (result) {
            case ACTION_COMPLETE:
                showVerifying();
                break;
            case ACTION_OVERTIME:
                // Timeouts are ignored once the state's value has reached HEAD_YAW_CHECKED's value
                // or higher.
                if (livingManager.getLivingState().getValue() >= LivingStep.HEAD_YAW_CHECKED.getValue())
                    return;
                // Traced: the first timeout takes overtimeCount from 0 to 1 and replays the
                // prompt, and the second takes it from 1 to 2 and replays again. The third finds
                // 2, which is not below 2, and ends the check with a retry dialog.
                if (overtimeCount < 2) {
                    overtimeCount++;
                    livingManager.setLivingState(LivingStep.ACTION_VOICE);
                } else {
                    // Ends living, stops detection and discards the recording before asking
                    // whether to retry.
                    livingManager.finishLiving();
                    stopLiveness();
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("");
                    builder.setMessage(getString(R.string.wbcf_verify_timeout_tips_active_detect));
                    builder.setPositiveButton(getString(R.string.wbcf_try_again), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            resetVerification();
                        }
                    });
                    builder.setNegativeButton("不试了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FaceSdkManager.getInstance().notifyError(10003, "");
                            finish();
                        }
                    });
                    builder.show();
                }
                break;
        }

    }


    @Override
    public void onFinish() {
        // The controller's finish callback is handled as the face being lost.
        showNoFaceDialog();
    }


    @Override
    public void onStateChanged(LivingStep status) {
        Log.i(logTag, "status:" + status.getMsg());
        if (livingManager == null) return;
        // Drives the step sequence. ACTION_VOICE prompts for the first step in getSteps(), each
        // *_CHECKED state removes that step, and after one second the state returns to
        // ACTION_VOICE for the next step.
        switch (status) {
            case FACE_GIF:
                showFaceGif();
                break;
            case START_LIVING:
                // Recording starts together with the first action and runs until verification or a
                // stop.
                startRecording();
                findViewById(R.id.faceText).setVisibility(View.VISIBLE);
                faceGifDrawable.stop();
                findViewById(R.id.iv_face_gif).setVisibility(View.INVISIBLE);

                // Moves straight on to prompting the first action.
                livingManager.setLivingState(LivingStep.ACTION_VOICE);
                break;
            case ACTION_VOICE:
                // With no steps left, every action has passed and verification completes instead
                // of prompting again.
                if (livingManager.getSteps().size() == 0) {
                    livingManager.verifyComplete();
                    return;
                }

                if (uiCallback != null) {
                    uiCallback.playRaw(livingManager.getSteps().get(0).getVoiceRes());
                }
                // Maps the step's action value to an SDK start code: 1 to 1004, 2 to 1005 and 4 to
                // 1000. Any other value starts no detection.
                switch (livingManager.getSteps().get(0).getAction().getValue()) {
                    case 1:
                        cloudwalkSdk.cwStartLivess(1004);
                        break;
                    case 2:
                        cloudwalkSdk.cwStartLivess(1005);
                        break;
                    case 4:
                        cloudwalkSdk.cwStartLivess(1000);
                        break;
                }
                // After one second the state moves to the step's checking status and the action
                // starts, unless the state has become PAUSE_LIVING by then.
                findViewById(R.id.faceText).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (LivingStep.PAUSE_LIVING == livingManager.getLivingState()) return;
                        livingManager.setLivingState(livingManager.getSteps().get(0).getStatus());
                        livingManager.startAction(livingManager.getSteps().get(0).getAction());
                    }
                }, 1000);
                break;
            case HEAD_YAW_CHECKED:
                if (uiCallback != null) {
                    uiCallback.playRaw(R.raw.wbcf_good);
                }
                overtimeCount = 0;
                // Removes the step that just passed. For example, with steps [blink, mouth], a
                // blink check leaves [mouth], and the next ACTION_VOICE prompts for the mouth.
                if (livingManager.getSteps().size() > 0) {
                    livingManager.getSteps().remove(0);
                }
                // The detector is reset and restarted before the next prompt, so leftover results
                // from the passed action are cleared.
                cloudwalkSdk.cwResetLiving();
                cloudwalkSdk.cwStartLivess(1000);

                findViewById(R.id.faceText).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (LivingStep.PAUSE_LIVING == livingManager.getLivingState()) return;
                        livingManager.setLivingState(LivingStep.ACTION_VOICE);
                    }
                }, 1000);
                break;
            case EYE_BLINK_CHECKED:
                if (uiCallback != null) {
                    uiCallback.playRaw(R.raw.wbcf_good);
                }
                overtimeCount = 0;
                if (livingManager.getSteps().size() > 0) {
                    livingManager.getSteps().remove(0);
                }
                cloudwalkSdk.cwResetLiving();
                cloudwalkSdk.cwStartLivess(1004);

                findViewById(R.id.faceText).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (LivingStep.PAUSE_LIVING == livingManager.getLivingState()) return;
                        livingManager.setLivingState(LivingStep.ACTION_VOICE);
                    }
                }, 1000);
                break;
            case MOUTH_AH_CHECKED:
                if (uiCallback != null) {
                    uiCallback.playRaw(R.raw.wbcf_good);
                }
                overtimeCount = 0;
                if (livingManager.getSteps().size() > 0) {
                    livingManager.getSteps().remove(0);
                }
                cloudwalkSdk.cwResetLiving();
                cloudwalkSdk.cwStartLivess(1005);

                findViewById(R.id.faceText).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (LivingStep.PAUSE_LIVING == livingManager.getLivingState()) return;
                        livingManager.setLivingState(LivingStep.ACTION_VOICE);
                    }
                }, 1000);
                break;
        }
    }

    /**
     * Holds the last thumbnail produced, and is sent as it is when no new thumbnail can be made.
     */
    String thumbnailBase64 = "";

    /**
     * Encodes the bitmap as PNG and then as single-line Base64. Returns null for a null bitmap or
     * an IOException.
     */
    public String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 100 is ignored by Bitmap.compress.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                baos.flush();
                baos.close();
                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * Holds the activity only weakly, so a pending message from processVideo does not keep a
     * finished activity in memory.
     */
    static class MessageHandler extends Handler {
        private final WeakReference<CameraLivingActivity> activityRef;

        public MessageHandler(CameraLivingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // A message that arrives after the activity has been collected is dropped without
            // notifying anyone.
            if (activityRef != null && activityRef.get() != null) {
                Bundle bundle = msg.getData();
                String base = bundle.getString("base");
                String path = bundle.getString("path");
                // Passes 2 together with the thumbnail string and the video path.
                FaceSdkManager.getInstance().notifyVideo(activityRef.get(), 2, base, path);
            }
        }
    }


    /**
     * Turns the face outline blue for every result that arrives, then forwards non-null values to
     * the controller.
     */
    public void onFaceDetected(FaceValue faceValue) {
        if (livingManager == null) return;

        ((ImageView) findViewById(R.id.iv_face_status)).setImageResource(R.drawable.wbcf_face_outline_blue);
        if (faceValue != null) livingManager.onFaceValue(faceValue);
    }


    @Override
    public void onBackPressed() {
        // super finishes the activity first, then the cancellation is reported.
        super.onBackPressed();
        FaceSdkManager.getInstance().notifyError(10003, "");
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gdca_activity_camera_living);


        setupBackButton();
        appContext = this;

        // refreshState is called right after construction, before any sound is played.
        uiCallback = new SoundPlayer(this);
        uiCallback.refreshState();

        livingManager = new LivingController(this);
        livingManager.setStateListener(this);

        cameraView = (CameraRecordGLSurfaceView) findViewById(R.id.myGLSurfaceView);
        // analyzeHandler has to be created before setupCloudwalkCallbacks, because the callbacks
        // post to it.
        analyzeHandler = new ResultHandler(this);
        cameraView.setAnalyzeHandler(analyzeHandler);

        cameraView.presetCameraForward(false);

        cloudwalkSdk = new CloudwalkSDK();

        // cwInit has to run before the SDK is handed to the camera view and its callbacks are
        // registered.
        initResult = cloudwalkSdk.cwInit(this, sdkLicense);
        Log.i(logTag, "initRet:" + initResult);

        cameraView.setCloudWalkSDK(cloudwalkSdk);

        setupCloudwalkCallbacks(appContext);


        instance = this;
        cameraView.setFitFullView(true);
        // The recording size matches the 480x640 target that processVideo passes to the
        // compressor.
        cameraView.presetRecordingSize(480, 640);
        cameraView.setPictureSize(2048, 2048, true);
        cameraView.setZOrderOnTop(false);
        cameraView.setZOrderMediaOverlay(true);

        cameraView.setOnCreateCallback(new CameraGLSurfaceView.OnCreateCallback() {
            @Override
            public void createOver(boolean success) {
            }
        });

        cameraView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, final MotionEvent event) {
                // Turns the tap into view-relative coordinates. For example, a tap at (540, 960)
                // on a 1080x1920 view focuses at (0.5, 0.5).
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    float x = event.getX() / cameraView.getWidth();
                    float y = event.getY() / cameraView.getHeight();

                    cameraView.focusAtPoint(x, y, new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            if (!success) {
                                // If tap focus fails, the camera falls back to continuous-video
                                // focus mode.
                                cameraView.cameraInstance().setFocusMode("continuous-video");
                            }
                        }
                    });
                }
                // Returning true consumes every touch on the camera view.
                return true;
            }
        });


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onPause() {
        super.onPause();
        // The camera and view are released first in every case, including the early return below.
        CameraInstance.getInstance().stopCamera();
        cameraView.release(null);
        cameraView.onPause();
        if (uiCallback != null) {
            uiCallback.stopPlaying();
        }
        if (livingManager != null) {
            // States whose value lies between VERIFY_LIVING and RESULT_LIVING, both included, skip
            // pausing and stopLiveness, so an ongoing verification is left running.
            if (livingManager.getLivingState().getValue() <= LivingStep.RESULT_LIVING.getValue() && livingManager.getLivingState().getValue() >= LivingStep.VERIFY_LIVING.getValue())
                return;
            livingManager.pauseLiving();
            findViewById(R.id.faceText).setVisibility(View.INVISIBLE);
            ((TextView) findViewById(R.id.actionText)).setText(getString(R.string.wbcf_keep_face_in));
        }
        stopLiveness();
    }


    @Override
    public void onResume() {
        super.onResume();
        cameraView.onResume();
        if (livingManager == null) return;
        // INIT replays the prompt and restarts the delayed check. FINISH_LIVING offers a retry.
        // Any other state only resumes the camera view.
        switch (livingManager.getLivingState()) {
            case INIT:
                if (uiCallback != null) {
                    uiCallback.playRaw(R.raw.wbcf_keep_face_in);
                }
                livingManager.startDelayedCheck(4000);
                break;
            case FINISH_LIVING:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage("重新检测活体");
                builder.setPositiveButton(getString(R.string.wbcf_try_again), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetVerification();
                    }
                });
                builder.setNegativeButton("不试了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FaceSdkManager.getInstance().notifyError(10003, "");
                        finish();
                    }
                });
                builder.show();
                break;
        }
    }

    public void showNoFaceDialog() {
        if (livingManager == null) return;
        // FACE_GIF first stops the guide animation and then falls through to the same teardown and
        // dialog as the active states. Any state not listed shows nothing.
        switch (livingManager.getLivingState()) {
            case FACE_GIF:
                if (faceGifDrawable != null) {
                    faceGifDrawable.stop();
                    findViewById(R.id.iv_face_gif).setVisibility(View.INVISIBLE);
                }
            case CHECK_FACE:
            case START_LIVING:
            case ACTION_VOICE:
            case HEAD_YAW_CHECKED:
            case EYE_BLINK_CHECKED:
            case MOUTH_AH_CHECKED:
            case HEAD_YAW_CHECKING:
            case EYE_BLINK_CHECKING:
            case MOUTH_AH_CHECKING:
                if (uiCallback != null) {
                    uiCallback.stopPlaying();
                }
                // The controller is finished before capture stops, so later timeouts and state
                // callbacks see a finished check.
                livingManager.finishLiving();

                stopLiveness();
                findViewById(R.id.faceText).setVisibility(View.INVISIBLE);
                ((TextView) findViewById(R.id.actionText)).setText(getString(R.string.wbcf_keep_face_in));
                ((ImageView) findViewById(R.id.iv_face_status)).setImageResource(R.drawable.wbcf_face_outline_red);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.wbcf_no_face));
                builder.setMessage(getString(R.string.wbcf_verify_tips_noface));
                builder.setPositiveButton(getString(R.string.wbcf_try_again), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetVerification();
                    }
                });
                builder.setNegativeButton("不试了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FaceSdkManager.getInstance().notifyError(10003, "");
                        finish();
                    }
                });
                builder.show();
                break;
        }
    }


    public void showFaceGif() {
        if (uiCallback != null) {
            uiCallback.playRaw(R.raw.wbcf_in_mos);
        }
        findViewById(R.id.iv_face_gif).setVisibility(View.VISIBLE);
        // Kept in faceGifDrawable so that START_LIVING and showNoFaceDialog can stop it later.
        faceGifDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.iv_face_gif)).getDrawable();
        faceGifDrawable.setOneShot(false);
        faceGifDrawable.start();
    }


    /**
     * Shows the result screen. A resultCode of 1 counts as success, and any other value is a
     * failure whose compareMsg becomes the displayed reason.
     */
    public void verifyResult(int resultCode, String compareMsg) {
        // Does nothing once the activity is finishing.
        if (isFinishing()) return;
        if (livingManager != null) {
            livingManager.release();
        }

        // Every result view is hidden first, so each branch shows only its own views.
        findViewById(R.id.verify_layout).setVisibility(View.GONE);
        findViewById(R.id.result_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.reasonLl).setVisibility(View.GONE);
        findViewById(R.id.verify_result_sucess).setVisibility(View.GONE);
        findViewById(R.id.verify_result_fail).setVisibility(View.GONE);
        findViewById(R.id.complete_button).setVisibility(View.GONE);
        findViewById(R.id.retry_button).setVisibility(View.GONE);

        findViewById(R.id.exit_button).setVisibility(View.GONE);

        // On success the camera is shut down and the analyzer detached, because no retry is
        // offered from this screen.
        if (resultCode == 1) {
            if (cameraView != null) {
                cameraView.setAnalyzeHandler(null);
                CameraInstance.getInstance().stopCamera();
                cameraView.release(null);
                cameraView.onPause();
            }

            findViewById(R.id.verify_result_sucess).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tip_type)).setText(getString(R.string.wbcf_verify_success));
            findViewById(R.id.complete_button).setVisibility(View.VISIBLE);

            findViewById(R.id.complete_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Success is reported only when the user taps complete, not when the result is
                    // shown.
                    FaceSdkManager.getInstance().notifySuccess(1);
                    finish();
                }
            });
        } else {
            findViewById(R.id.verify_result_fail).setVisibility(View.VISIBLE);
            findViewById(R.id.reasonLl).setVisibility(View.VISIBLE);

            ((TextView) findViewById(R.id.tip_type)).setText(getString(R.string.wbcf_verify_failed));

            try {
                // compareMsg may be JSON. For example, {"compareMsg":"x"} displays x, while text
                // that is not JSON, or JSON without that key, is shown unchanged.
                JSONObject jsonObject = new JSONObject(compareMsg);
                if (jsonObject.has("compareMsg")) {
                    compareMsg = jsonObject.getString("compareMsg");
                }
            } catch (Exception e) {

            }
            ((TextView) findViewById(R.id.reason)).setText(compareMsg);
            findViewById(R.id.retry_button).setVisibility(View.VISIBLE);
            findViewById(R.id.retry_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the result screen before restarting, so the camera view is visible
                    // again for the new attempt.
                    findViewById(R.id.verify_layout).setVisibility(View.GONE);
                    findViewById(R.id.result_layout).setVisibility(View.GONE);
                    findViewById(R.id.exit_button).setVisibility(View.GONE);
                    resetVerification();
                }
            });
            findViewById(R.id.exit_button).setVisibility(View.VISIBLE);
            findViewById(R.id.exit_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FaceSdkManager.getInstance().notifyError(10003, "");
                    finish();
                }
            });
        }
    }


}
