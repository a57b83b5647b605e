/*
 * Drives one camera for a face-verification screen. It opens a camera (the front one when several
 * exist) and picks its preview size, recording profile, frame rate and orientation. It then shows
 * the preview, passes preview frames to a FaceDetectController and records the session to an MP4
 * file. The bound SurfaceHolder's callbacks drive the lifecycle: surfaceCreated opens the camera,
 * surfaceChanged starts the preview and surfaceDestroyed closes it. When useBackgroundThread is
 * set, that work is posted to one HandlerThread, so it runs in the order it was posted. Results
 * and errors reach the caller through ResultCallback, always carried in one shared ResultData.
 */
package com.webank.wbcloudfaceverify2.ui.detect;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.webank.normal.thread.ThreadOperate;
import com.webank.normal.tools.WLogger;
import com.webank.wbcloudfaceverify2.tools.DeviceUtils;
import com.webank.wbcloudfaceverify2.tools.WbCloudFaceVerifySdk;
import com.webank.wbcloudfaceverify2.ui.FaceVerifyStatus;
import com.webank.wbcloudfaceverify2.ui.component.PreviewFrameLayout;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * Camera控制器
 */
public class CameraController implements Camera.PreviewCallback, SurfaceHolder.Callback {

    /**
     * Static, so every instance shares it. startRecord sets it false after startRecording has run,
     * and stopRecord sets it true after stopRecording has run, whether or not the recorder
     * actually started or stopped.
     */
    private static boolean recordingIdle = true;
    /**
     * Handed to the overlay with the public views in startPreview. Assign these before the preview
     * starts.
     */
    public Drawable background;

    /**
     * 监听Camera事件，供外部使用。如预览启动成功、Camera相关错误等事件
     */
    public interface ResultCallback {
        /**
         * Runs on whichever thread performed the camera step, which is the camera thread in
         * background mode. It receives the same ResultData object every time.
         */
        void onResult(ResultData result);
    }

    private Context context;

    private Camera camera;
    /**
     * Assigned only when several cameras exist and one matches cameraFacing. Used for the
     * CamcorderProfile lookup and the orientation info.
     */
    private int cameraId;

    private boolean cameraOpened;
    private boolean recording;
    /**
     * Stops startPreview from starting twice and makes prepareRecorder refuse to record without a
     * preview. closeCamera clears it.
     */
    private boolean previewing;

    public ImageView logoView;
    public TextView tipView;
    public TextView titleView;
    public ImageView flashView;
    public ImageView statusView;

    /**
     * Must be assigned before openCamera runs, because openCamera reads its aspect ratio and may
     * replace it.
     */
    public PreviewFrameLayout previewLayout;

    /**
     * Chosen in configureSizes and passed with every frame to detection and NV21 rotation.
     */
    private int previewWidth, previewHeight;
    /**
     * Chosen in configureSizes, which may overwrite its frame size. prepareRecorder then changes
     * its bit rate, sample rate and file format before handing it to MediaRecorder.
     */
    private CamcorderProfile profile;

    private String videoPath;
    /**
     * Computed in openCamera from the sensor and display rotation and passed to the recorder as
     * its orientation hint.
     */
    private int orientationHint;

    /**
     * Set to the front camera in the constructor and consulted only when more than one camera
     * exists.
     */
    private int cameraFacing;
    private boolean faceCheckEnabled;

    private HandlerThread cameraThread;
    private HandlerThread faceCheckThread;
    /**
     * When true, camera work goes through backgroundHandler; when false, it runs on the thread
     * that calls in, which for the surface callbacks is the thread delivering them.
     */
    private boolean useBackgroundThread;

    private ResultCallback resultCallback;
    /**
     * One instance reused for every report, so each report overwrites the code and message of the
     * last.
     */
    private ResultData resultData;

    private boolean surfaceReady = false;
    private SurfaceHolder surfaceHolder;

    /**
     * Gates onPreviewFrame: frames reach detection only while this is true. startFaceCheck sets it
     * and stopFaceCheck clears it.
     */
    private boolean faceCheckRunning = false;

    private FaceDetectController overlay;

    private FaceVerifyStatus faceVerifyStatus;

    private MediaRecorder mediaRecorder;

    /**
     * Non-null only between startCameraThread and a completed stopCameraThread. Background-mode
     * entry points report -30 when it is null.
     */
    private Handler backgroundHandler;

    /**
     * Static flags shared by all instances, set false when the matching thread starts and true
     * when it is stopped.
     */
    private static boolean faceCheckIdle = true;
    private static boolean cameraThreadIdle = true;

    /**
     * Set through setMode. stopRecording branches on it, so it must be set before a recording is
     * stopped.
     */
    private FaceVerifyStatus.Mode mode;

    /**
     * Creates no camera or thread; those appear only once the surface callbacks or start methods
     * run. The overlay is built here and given the shared status object.
     */
    public CameraController(Context context,
                            ResultCallback callback,
                            boolean useBackgroundThread,
                            boolean faceCheckEnabled,
                            final FaceVerifyStatus faceVerifyStatus) {

        this.context = context;
        this.cameraOpened = false;
        this.recording = false;
        this.previewing = false;

        this.resultCallback = callback;
        this.resultData = new ResultData();

        this.cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;

        this.useBackgroundThread = useBackgroundThread;
        this.cameraThread = null;

        this.faceCheckEnabled = faceCheckEnabled;
        this.faceCheckThread = null;

        this.overlay = new FaceDetectController(context);
        this.faceVerifyStatus = faceVerifyStatus;
        this.overlay.setStatus(faceVerifyStatus);
    }

    /**
     * Prefers sizes whose long/short ratio matches the target within 0.001, then picks the one
     * whose height is closest to the target's short side. For a 640x480 target (ratio 1.333) and
     * choices 1280x720, 800x600 and 640x480, the first is skipped on ratio and 640x480 wins with a
     * difference of 0. Returns null only for a null or empty list.
     */
    private Camera.Size chooseOptimalPreviewSize(List<Camera.Size> choices, int width, int height) {
        if (choices == null) {
            return null;
        }

        double targetRatio = Math.max(width, height) / (double)Math.min(width, height);

        double minDiff = Double.MAX_VALUE;
        Camera.Size optimalSize = null;
        double minDistanceHeight = Double.MAX_VALUE;

        WLogger.d("we-camera", "sizes size=" + choices.size());

        for (Camera.Size size : choices) {
            double ratio = size.width / (double)size.height;
            // Compares width/height against a max/min ratio, which assumes the camera lists sizes
            // in landscape form.
            if (Math.abs(ratio - targetRatio) > 0.001) {
                continue;
            }

            // The strict less-than keeps the earliest size when two are equally close.
            if (Math.abs(size.height - Math.min(width, height)) < minDistanceHeight) {
                optimalSize = size;
                minDistanceHeight = Math.abs(size.height - Math.min(width, height));
            }
        }

        if (optimalSize != null) {
            return optimalSize;
        }

        WLogger.i("we-camera", "No preview size match the aspect ratio");
        // No size had the right ratio, so the closest height wins regardless of shape.
        for (Camera.Size size : choices) {
            if (Math.abs(size.height - Math.min(width, height)) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - Math.min(width, height));
            }
        }
        return optimalSize;
    }

    /**
     * Builds a path under the app's private files dir, in an openaccount subfolder that it creates
     * if needed. Returns null when that folder cannot be created. The file itself is not created
     * here.
     */
    public static String createVideoFilePath(Context context) {
        File vDir = new File(context.getFilesDir().getPath()
                + File.separator + "openaccount");
        if (!vDir.exists() && !vDir.mkdirs()){
            WLogger.i("we-camera", "failed to createAdapter media dir!");
            return null;
        }

        // A millisecond timestamp keeps the names of successive recordings distinct.
        String timeStamp = System.currentTimeMillis() + "";
        String imageFileName = "VID_" + timeStamp +  ".mp4";
        String path = vDir.getPath() + File.separator + imageFileName;

        WLogger.d("we-camera","test video path="+path);

        return path;
    }

    /**
     * Sets previewWidth/previewHeight and the profile's video frame size. It tries 480P, then
     * 720P, then QUALITY_HIGH for this cameraId. Which branch runs depends on whether the camera
     * reports separate video sizes.
     */
    private void configureSizes(Camera.Parameters parameters) {

        if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_480P)) {
            profile  = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_480P);
            WLogger.d("TAG","480P mCamcorderProfile:"+profile.videoFrameWidth + "x"+profile.videoFrameHeight);
        } else if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_720P)) {
            profile  = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_720P);
            WLogger.d("TAG","720P mCamcorderProfile:"+profile.videoFrameWidth + "x"+profile.videoFrameHeight);
        } else {
            profile  = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH);
            WLogger.d("TAG","High mCamcorderProfile:"+profile.videoFrameWidth + "x"+profile.videoFrameHeight);
        }

        if(null != parameters.getSupportedVideoSizes()){
            List<Camera.Size> videoSizes = parameters.getSupportedVideoSizes();
            for (int i = 0; i < videoSizes.size(); i++) {
                Camera.Size size = videoSizes.get(i);
                WLogger.i("we-camera", "video size : " + size.width + " " + size.height);
            }
        }

        if(null != parameters.getSupportedPreviewSizes()){
            List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
            for (int i = 0; i < previewSizes.size(); i++) {
                Camera.Size size = previewSizes.get(i);
                WLogger.i("we-camera", "preview size : " + size.width + " " + size.height);
            }
        }

        // The same list is filtered in place further down before a size is chosen from it.
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();

        // 某些设备不回返回Video支持size,此时按照预览size进行选择
        if(null == parameters.getSupportedVideoSizes()){

            // Without separate video sizes, preview and recording must share one size, so the
            // profile size is the target.
            previewWidth = profile.videoFrameWidth;
            previewHeight = profile.videoFrameHeight;
            WLogger.i("we-camera", "preview size from profile is : " +previewWidth + " " + previewHeight);

            Camera.Size optimalSize = chooseOptimalPreviewSize(sizes, profile.videoFrameWidth, profile.videoFrameHeight);
            if (optimalSize != null) {
                previewWidth = optimalSize.width;
                previewHeight = optimalSize.height;

            } else {
                WLogger.i("we-camera", "do not find proper preview size, use default");
                previewWidth = 640;
                previewHeight = 480;
            }

            // Writes the chosen preview size back into the profile so the recorder uses exactly
            // the size the preview delivers.
            profile.videoFrameWidth = previewWidth;
            profile.videoFrameHeight = previewHeight;

        } else {

            // The largest preview size this camera recommends while recording. Anything larger is
            // dropped below.
            Camera.Size preferred = parameters.getPreferredPreviewSizeForVideo();
            int product = preferred.width * preferred.height;
            WLogger.d("we-camera","preferred.width="+preferred.width+";preferred.height="+preferred.height+"; product="+product);

            if (sizes != null){
                WLogger.d("we-camera","before sizes size="+sizes.size());
                // 将超过Preview Video的size全部移除
                Iterator<Camera.Size> it = sizes.iterator();
                while (it.hasNext()) {
                    Camera.Size cur = it.next();
                    WLogger.i("we-camera", "size: " + cur.width + "<>" + cur.height);
                    // Compares pixel counts. With a preferred 1280x720 (921600 pixels), a
                    // 1920x1080 size (2073600) is removed and 800x600 stays.
                    if ((cur.width * cur.height) > product) {
                        it.remove();
                        WLogger.d("we-camera", "> true,removed");
                    }
                }
            }

            WLogger.d("we-camera","after sizes size="+sizes.size());
            Camera.Size optimalSize = chooseOptimalPreviewSize(sizes, profile.videoFrameWidth, profile.videoFrameHeight);
            if (optimalSize != null) {
                previewWidth = optimalSize.width;
                previewHeight = optimalSize.height;
            } else {
                WLogger.i("we-camera", "do not find proper preview size, use default");
                previewWidth = 640;
                previewHeight = 480;
            }

            //GT-I9508固定使用1280*720预览
            if(Build.MODEL.equals("GT-I9508")){
                WLogger.d("we-camera","GT-I9508 need to reform preview size");
                previewWidth = 1280;
                previewHeight = 720;
            }
        }

        WLogger.i("we-camera", "select preview size is : " + previewWidth+ " " + previewHeight);

        List<Camera.Size> video_sizes = parameters.getSupportedVideoSizes();

        // The profile size stands only if the camera lists it among its video sizes. Otherwise
        // recording falls back to 640x480. The preview size is not touched here.
        if (null != video_sizes) {
            boolean video_support_size = false;
            for (int i = 0; i < video_sizes.size(); i++) {
                Camera.Size size = video_sizes.get(i);

                if (size.width == profile.videoFrameWidth && size.height == profile.videoFrameHeight) {
                    video_support_size = true;
                }
            }

            //Video的宽高在支持的video size集合中找不到，那么取640*480
            if (!video_support_size) {
                profile.videoFrameWidth = 640;
                profile.videoFrameHeight = 480;
            }
        }
        WLogger.d("we-camera","select video size mCamcorderProfile:"+profile.videoFrameWidth+"x"+profile.videoFrameHeight);
    }

    /**
     * Stores the code and message in the shared ResultData, logs the message and notifies the
     * callback if one was given. Codes in this class are negative for failures, and startPreview
     * reports 0 for success.
     */
    public void reportError(int code, String error) {
        resultData.setCode(code);
        resultData.setMessage(error);
        WLogger.e("we-camera", error);

        if (resultCallback == null) {
                return;
        }
        resultCallback.onResult(resultData);
    }

    public static boolean isRecordingIdle() {
        return recordingIdle;
    }

    /**
     * Builds and prepares a MediaRecorder on the open camera. Returns true only when prepare
     * succeeds. On failure the recorder is released and the camera relocked. The error is then
     * reported when the SDK checks video; otherwise the camera is reconnected.
     */
    private boolean prepareRecorder() {

        if (!previewing) {
            return false;
        }

        // 800*1024 = 819200 bits per second of video, with 16000 Hz audio.
        profile.videoBitRate = 800 * 1024;
        profile.audioSampleRate = 16000;

        WLogger.i("we-camera", "recorder video size: " + profile.videoFrameWidth + " x "+ profile.videoFrameHeight);
        try {
            mediaRecorder = new MediaRecorder();

            // The camera must be unlocked before MediaRecorder can take it. Every failure path
            // below calls lock() to give it back.
            camera.unlock();
            mediaRecorder.setCamera(camera);
            mediaRecorder.setOrientationHint(orientationHint);

            // Sources must be set before setProfile, which applies the output format, encoders and
            // sizes from the profile.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

            profile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;

            mediaRecorder.setProfile(profile);

            videoPath = createVideoFilePath(context);
            // A missing path aborts only when the SDK checks video. Otherwise preparation carries
            // on.
            if (videoPath == null) {
                WLogger.d("we-camera", "get video file path failed");
                if (WbCloudFaceVerifySdk.getInstance().isCheckVideo()) {
                    mediaRecorder.reset();
                    mediaRecorder.release();
                    mediaRecorder = null;
                    camera.lock();
                    reportError(-10, "get video file path failed");
                    return false;
                }
            }

            WLogger.i("we-camera", "Video Path: " + videoPath);
            mediaRecorder.setOutputFile(videoPath);

            // Recording keeps drawing the preview on the same surface that bindSurface stored.
            mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
            mediaRecorder.prepare();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            WLogger.i("we-camera", "Exception preparing MediaRecorder: " + e.getMessage());

            // Release order is reset, then release, then null, so later calls see no recorder.
            if (null != mediaRecorder) {
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
            }

            camera.lock();
            if (WbCloudFaceVerifySdk.getInstance().isCheckVideo()) {
                reportError(-20, "Exception preparing MediaRecorder: " + e.getMessage());
            } else {
                WLogger.d("we-camera", "ignore Exception preparing MediaRecorder,reconnect camera");
                reconnectCamera();
            }
            return false;
        }
    }

    /**
     * Attaches the holder and this frame callback, clears detection state, starts the preview and
     * reports code 0 with "success". Does nothing if the camera is missing or already previewing.
     * Both IO and runtime failures are reported as -2.
     */
    private void startPreview(SurfaceHolder holder) {
        try {
            if (camera != null && !previewing) {
                camera.setPreviewDisplay(holder);
                camera.setPreviewCallback(this);
                // The overlay is reset before frames begin, so detection starts fresh on every new
                // preview.
                resetOverlay();
                camera.startPreview();
                previewing = true;
                WLogger.i("we-camera", "start preview, is previewing");

                // The views are handed to the overlay only after the preview has started.
                overlay.setViews(logoView, background, titleView, tipView, statusView, flashView);
                resultData.setCode(0);
                resultData.setMessage("success");
                resultCallback.onResult(resultData);
            }
        } catch (IOException e) {
            e.printStackTrace();
            reportError(-2,"IOException in camera preview: " + e.getMessage());
        } catch (RuntimeException e){
            e.printStackTrace();
            reportError(-2,"RunException in camera preview: " + e.getMessage());
        }
    }

    /**
     * Starts the preview and the face check on the bound holder when the camera is already open
     * (on the camera thread when one is used); otherwise the surface callbacks start it.
     */
    public void startPreview() {
        if (camera == null || surfaceHolder == null) {
            return;
        }
        Runnable start = new Runnable() {
            @Override
            public void run() {
                startPreview(surfaceHolder);
                startFaceCheck();
            }
        };
        // Falls back to running on the calling thread when background mode is off or the camera
        // thread is not running.
        if (useBackgroundThread && backgroundHandler != null) {
            backgroundHandler.post(start);
        } else {
            start.run();
        }
    }

    /**
     * Starts recording if not already recording. A missing preview is reported, but execution
     * continues. prepareRecorder then returns false because previewing is false, so no recording
     * starts.
     */
    public void startRecording() {

        WLogger.i("we-camera", "startMediaRecord start");
        if (!previewing) {
            reportError(-2, "start record,but camera is not previewing");
        }

        if (recording) {
            WLogger.i("we-camera", "waring is already in recode state");
        }else {

            if (prepareRecorder()) {
                try {
                    mediaRecorder.start();
                    // The flag is set only after start() succeeds, so a failed start leaves the
                    // controller not recording.
                    recording = true;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    WLogger.d("we-camera", "start media record failed: " + e.toString());
                    if (WbCloudFaceVerifySdk.getInstance().isCheckVideo()) {
                        reportError(-21, "start media record failed: " + e.toString());
                    } else {
                        WLogger.d("we-camera", "ignore start record failed,reconnect camera");
                        reconnectCamera();
                    }
                }
            }

            WLogger.i("we-camera", "startMediaRecord end");
        }
    }

    /**
     * Stops and releases the recorder. Outside MIDDLE mode the camera is then relocked. In MIDDLE
     * mode it is reconnected and its preview restarted instead.
     */
    public void stopRecording() {

        WLogger.i("we-camera", "stop media record : " + recording);
        if (!recording) {
            return;
        }

        if (!mode.equals(FaceVerifyStatus.Mode.MIDDLE)) {
            WLogger.i("we-camera", "Easy or Advanced mode stops Record!");
            if (mediaRecorder != null) {
                try {
                    // The flag is cleared before stop(), so even a failed stop leaves the
                    // controller not recording.
                    recording = false;
                    mediaRecorder.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                    WLogger.i("we-camera", "stop media recode failed: " + e.toString());
                    reportError(-20, "stop media recode failed: " + e.toString());
                }
            }
            if (mediaRecorder != null) {
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
            }
    
            // Returns the camera, unlocked in prepareRecorder, to this process.
            if (camera != null) {
                camera.lock();
            }
        } else {
            WLogger.i("we-camera", "Middle mode stops Record!");
            if (mediaRecorder != null) {
                try {
                    recording = false;
                    mediaRecorder.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                    WLogger.i("we-camera", "stop media recode failed: " + e.toString());
                    if (WbCloudFaceVerifySdk.getInstance().isCheckVideo()) {
                        reportError(-20, "stop media recode failed: " + e.toString());
                        return;
                    }
                } finally {
                    // The finally block releases the recorder even when the early return above is
                    // taken. That return skips the reconnect below.
                    mediaRecorder.reset();
                    mediaRecorder.release();
                    mediaRecorder = null;
                }
            }

            // reconnectCamera regains the camera from the finished recorder and restarts the
            // preview on the stored surface.
            reconnectCamera();
        }
    }

    /**
     * Shuts down in order: recording, then preview and frame callback, then the overlay, then the
     * camera. This ensures no frame reaches detection after release. The camera field ends null
     * even if release throws.
     */
    private void closeCamera() {
        WLogger.i("we-camera", "closeCamera start");
        if (camera != null) {

            // Stopping the recording first gives the camera back from MediaRecorder before it is
            // released.
            if (recording) {
                stopRecording();
            }

            try {
                if (previewing) {
                    previewing = false;
                    camera.stopPreview();
                    // Clearing the callback stops further onPreviewFrame calls before the overlay
                    // is released.
                    camera.setPreviewCallback(null);
                    
                    overlay.release();
                    WLogger.i("we-camera", "stop preview, not previewing");
                }
            } catch (Exception e) {
                e.printStackTrace();
                WLogger.i("we-camera", "Error setting camera preview: " + e.toString());
            }

            try {
                camera.release();
                camera = null;
            } catch (Exception e) {
                e.printStackTrace();
                WLogger.i("we-camera", "Error setting camera preview: " + e.toString());
            } finally {
                // Guarantees the camera is null even when release() throws.
                camera = null;
            }
        }

        WLogger.i("we-camera", "closeCamera end");
    }

    /**
     * Frame rates are in the camera API's thousandths, so 30000 means 30 fps. The method first
     * uses an exact fixed range equal to the request. Otherwise it clamps the request into the
     * current range and checks it against the legacy frame-rate list. Returns the rate chosen.
     */
    public static int chooseFps(Camera.Parameters params, int previewFpsInMs) {
        int chosenFpsInMs = previewFpsInMs;
        for (int[] fps : params.getSupportedPreviewFpsRange()) {
            WLogger.i("we-camera", "entry: " + fps[0] + " - " + fps[1]);
            // Only a fixed range equal to the request counts as a match. This path sets the fps
            // range but not the legacy frame rate.
            if (fps[0] == fps[1] && fps[0] == previewFpsInMs) {
                params.setPreviewFpsRange(fps[0], fps[1]);
                WLogger.i("we-camera", "use preview fps range: " + fps[0] + " " + fps[1]);
                return fps[0];
            }
        }

        // Clamping example: with a current range of 15000-30000, a request of 60000 becomes 30000
        // and a request of 10000 becomes 15000. A fixed current range replaces the request
        // outright.
        int[] rangeFps = new int[]{0, 0};
        params.getPreviewFpsRange(rangeFps);
        if (rangeFps[0] == rangeFps[1]) {
            chosenFpsInMs = rangeFps[0];
        } else {
            if (previewFpsInMs > rangeFps[1]) {
                chosenFpsInMs = rangeFps[1];
            }
            if (previewFpsInMs < rangeFps[0]) {
                chosenFpsInMs = rangeFps[0];
            }
        }

        String fps_values=params.get("preview-frame-rate-values");
        // This is a substring test on the raw list, so "5" would count as present inside "15".
        if(!TextUtils.isEmpty(fps_values)&&!fps_values.contains(""+chosenFpsInMs/1000)){

            String[] fps_split=fps_values.split(",");
            for(String fps:fps_split){
                // Takes the first listed rate above the chosen one. For the list "15,20,24" and
                // 20000 requested, "20" is present and this block is skipped.
                int sFps=Integer.parseInt(fps)*1000;
                if(chosenFpsInMs<sFps){
                    params.setPreviewFrameRate(sFps/1000);
                    return sFps;
                }
            }
            // If no listed rate was higher, the last entry caps the choice. For "15,20,24" with
            // 30000 chosen, the result is 24000 and the frame rate is set to 24.
            if(fps_split.length>0){
                int sFps=Integer.parseInt(fps_split[fps_split.length-1])*1000;
                if(chosenFpsInMs > sFps){
                    chosenFpsInMs=sFps;    //最大fps不能超过系统支持的fps值
                }
            }
        }

        params.setPreviewFrameRate(chosenFpsInMs/1000);
        return chosenFpsInMs;
    }

    /**
     * Opens the camera and configures focus, orientation, preview size, aspect ratio and frame
     * rate. Sets cameraOpened only at the very end. Failures to open or read parameters are
     * reported as -1 and return false. Failures to set parameters are only logged.
     */
    private boolean openCamera() {
        WLogger.i("we-camera", "start open camera");
        cameraOpened = false;

        Camera.CameraInfo info = new Camera.CameraInfo();


        try {
            int numCameras = Camera.getNumberOfCameras();
            if (numCameras < 1) {
                reportError(-1, "no camera device found");
                return false;
            }

            // With a single camera, camera 0 is used whatever its facing.
            if (1 == numCameras) {
                camera = Camera.open(0);
            } else {

                // The first camera facing cameraFacing is opened. If none matches, camera stays
                // null and the check below reports it.
                for (int i = 0; i < numCameras; i++) {
                    Camera.getCameraInfo(i, info);
                    if (info.facing == cameraFacing) {
                        cameraId = i;
                        camera = Camera.open(i);
                        break;
                    }
                }
            }

        } catch(Exception e) {
            e.printStackTrace();
            reportError(-1, "Open Camera error: " + e.toString());
            return false;
        }

        // Reached with camera null only when no camera matched the requested facing.
        if (camera == null) {
            reportError(-1, "do not find front camera");
            return false;
        }
        WLogger.i("we-camera", "camera id: " + cameraId);

        Camera.Parameters parameters;
        try {
            parameters = camera.getParameters();
        } catch(Exception e) {
            e.printStackTrace();
            WLogger.i("we-camera", "Camera.getParameters failed!!: " + e.getLocalizedMessage());
            // Releases the camera before reporting, so a failed open holds no device.
            camera.release();
            camera = null;
            reportError(-1, "cant get camera parameters!");
            return false;
        }

            WLogger.d("we-camera","current exposure is "+parameters.getExposureCompensation()+"; " +
                    "current ExposureCompenstionStep is "+parameters.getExposureCompensationStep()+"; " +
                    "maxExposure="+parameters.getMaxExposureCompensation()+"; " +
                    "minExposure="+parameters.getMinExposureCompensation());

            List<String> suporrtedFocusModes = parameters.getSupportedFocusModes();
            for(int i = 0;i < suporrtedFocusModes.size(); i ++){
                WLogger.i("we-camera","suporrtedFocusModes "+i+" :"+suporrtedFocusModes.get(i));
            }
            //存在Gionee账户登录activity时，对焦模式设为auto
            if (hasGioneeAccountActivity()) {
                parameters.setFocusMode("auto");
                WLogger.i("we-camera", "Gionee Phone set camera focus mode auto");
            }else {
                // Prefers continuous-video focus, then auto. If neither is supported, the camera's
                // current mode stays.
                if (suporrtedFocusModes.indexOf("continuous-video")>=0) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                    WLogger.i("we-camera", "set camera focus mode continuous video");
                }else if (suporrtedFocusModes.indexOf("auto")>=0) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    WLogger.i("we-camera", "set camera focus mode auto");
                }
                WLogger.i("we-camera", "NOT set camera focus mode");
            }
            try {
                camera.setParameters(parameters);
            } catch(Exception e) {
                e.printStackTrace();
                WLogger.i("we-camera", "Camera.setParameters.setPreviewSize failed!!: " + e.getLocalizedMessage());
            } finally {
                // Re-reads parameters whether or not setParameters succeeded, so later steps start
                // from the camera's actual state.
                parameters = camera.getParameters();
            }

        Camera.getCameraInfo(cameraId, info);
        int rotationAngle = 0;
        WindowManager mWindow = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = mWindow.getDefaultDisplay();
        switch (display.getRotation()) {
            case Surface.ROTATION_0:
                rotationAngle = 0;
                break;
            case Surface.ROTATION_90:
                rotationAngle = 90;
                break;
            case Surface.ROTATION_180:
                rotationAngle = 180;
                break;
            case Surface.ROTATION_270:
                rotationAngle = 270;
                break;
        }

        int videoOrietation;
        // For the front camera the display orientation is mirrored from the hint. A sensor at 270
        // with the display at rotation 0 gives a hint of 270 and a display orientation of 90. A
        // back sensor at 90 with the display at 0 gives 90 for both.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){
            orientationHint = (info.orientation + rotationAngle) % 360;
            videoOrietation = (360 - orientationHint) % 360;

        } else { // back-facing
            videoOrietation = (info.orientation - rotationAngle + 360) % 360;
            orientationHint = videoOrietation;
        }
        WLogger.i("we-camera", "debug camera orientation is " + info.orientation + " ui degrees is " + rotationAngle);

        camera.setDisplayOrientation(videoOrietation);
        WLogger.i("we-camera","videoOrietation is"+videoOrietation);
        WLogger.i("we-camera","hintOrietation is"+orientationHint);
        // Must run after cameraId is known, because the profile lookup uses it. Its sizes feed
        // setPreviewSize on the next line.
        configureSizes(parameters);//获取支持的video/preview size
        parameters.setPreviewSize(previewWidth, previewHeight);

        double rotio = previewLayout.getmAspectRatio();
        WLogger.d("we-camera","original ratio="+rotio);
        // The preview is landscape-sized, so 640x480 gives 1.333. The layout is changed only when
        // its ratio differs exactly.
        final double newRatio = (double)previewWidth / (double)previewHeight;
        WLogger.d("we-camera","new ratio="+newRatio);
        if (rotio == newRatio){
            WLogger.d("we-camera","NO NEED reset ratio");
        }else{
            WLogger.d("we-camera", "start reset ratio");
            // Layout changes must happen on the UI thread, because this method may run on the
            // camera thread.
            ThreadOperate.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    WLogger.d("we-camera", "reset ratio");
                    previewLayout.setAspectRatio(newRatio);
                    WLogger.d("we-camera","after reset ratio="+previewLayout.getmAspectRatio());
                }
            });

            WLogger.d("we-camera", "start reset ratio end");
        }

        try {
            camera.setParameters(parameters);

        } catch(Exception e) {
            e.printStackTrace();
            WLogger.i("we-camera", "Camera.setParameters.setPreviewSize failed!!: " + e.getLocalizedMessage());
        }
        Camera.Parameters newParameters = camera.getParameters();
        // 以下机型若当前为固定帧率范围，改用第一个非固定的帧率范围
        String MODEL = android.os.Build.MODEL;
        // For three listed device models, a fixed current fps range is replaced by the first
        // variable range they support. All others go through chooseFps.
        if(MODEL.equals("SM-G9008V")||MODEL.equals("SM-N9106W")||MODEL.equals("vivo Y67A")){
            WLogger.d("we-camera","The Phone Model is "+MODEL);
            int[]range;
            for(int[] fps : newParameters.getSupportedPreviewFpsRange()) {
                WLogger.i("we-camera", "entry: " + fps[0] + " - " + fps[1]);
            }
            range = new int[]{0, 0};
            newParameters.getPreviewFpsRange(range);
            WLogger.d("we-camera", "parameters getPreviewFpsRange=" + range[0] + "-" + range[1]);
            if (range[0] == range[1]) {
                for (int[] fps : newParameters.getSupportedPreviewFpsRange()) {
                    if(fps[0] == fps[1])continue;
                    newParameters.setPreviewFpsRange(fps[0], fps[1]);
                    WLogger.d("we-camera", "new choose range is "+fps[0] + "-" + fps[1]);
                    break;
                }
            }
        }else{
            // 1000 * 30 = 30000, asking chooseFps for 30 fps.
            WLogger.i("we-camera", "choose camera fps is : " + chooseFps(newParameters, 1000 * 30));
        }

        try {
            camera.setParameters(newParameters);
        } catch(Exception e){
            e.printStackTrace();
            WLogger.i("we-camera", "Camera.setParameters.preview fps failed!!: " + e.getLocalizedMessage());
        }
        // Parameters are read again only to log what the camera actually accepted.
        newParameters = camera.getParameters();
        int[] range = new int[]{0, 0};
        newParameters.getPreviewFpsRange(range);
        int fps=newParameters.getPreviewFrameRate();
        WLogger.d("we-camera", "after set parameters getPreviewFpsRange=" + range[0] + "-" + range[1]+" ;after set parameter fps="+fps);

        Camera.Size s = newParameters.getPreviewSize();
        WLogger.i("we-camera", "camera preview size is " + s.width + " " + s.height);

        cameraOpened = true;
        return true;
    }

    /**
     * Takes the camera back after MediaRecorder has used it and restarts the preview on the stored
     * surface with this frame callback. Failure is reported as -60. The previewing flag is left as
     * it was.
     */
    private void reconnectCamera() {
        if (camera != null) {
            try {
                camera.reconnect();
                camera.stopPreview();
                camera.setPreviewDisplay(surfaceHolder);
                camera.setPreviewCallback(this);
                camera.startPreview();

            } catch (Exception e) {
                e.printStackTrace();
                WLogger.d("we-camera", "reconnect camera failed:" + e.toString());
                reportError(-60, "reconnect camera failed:" + e.toString());
            }
        }
    }

    /**
     * Must be called before the surface is created so the lifecycle callbacks arrive. The stored
     * holder is also used by startPreview(), prepareRecorder and reconnectCamera.
     */
    public void bindSurface(SurfaceHolder holder) {
        this.surfaceHolder = holder;
        holder.addCallback(this);
    }

    public void setMode(FaceVerifyStatus.Mode mode) {
        this.mode = mode;
    }

    /**
     * Starts the check once per thread lifetime. A second call while the thread exists does
     * nothing. Setting faceCheckRunning is what lets onPreviewFrame pass frames to detection.
     */
    public void startFaceCheck() {
        if (!faceCheckEnabled) {
            return;
        }

        if (faceCheckThread == null) {
            WLogger.i("we-camera", "start faceCheck thread");
            faceCheckRunning = true;
            faceCheckIdle = false;

            faceCheckThread = new HandlerThread("facecheck");
            faceCheckThread.start();
        }
    }

    /**
     * Waits 500 ms, then quits the thread and joins it before clearing the flags. If the join is
     * interrupted, the thread field stays set.
     */
    public void stopFaceCheck() {
        if (!faceCheckEnabled) {
            return;
        }

        if (faceCheckThread == null) {
            return;
        }

        WLogger.i("we-camera", "stop faceCheck thread");

        try {
            Thread.sleep(500, 0);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // quitSafely exists from API 18. It lets messages that are already due finish; quit drops
        // them.
        if (Build.VERSION.SDK_INT >= 18) {
            faceCheckThread.quitSafely();
        } else {
            faceCheckThread.quit();
        }

        try {
            faceCheckThread.join();
            faceCheckThread = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        faceCheckRunning = false;
        faceCheckIdle = true;
        WLogger.i("we-camera", "stop faceCheck thread finish");
    }

    /**
     * Forwards frames to asynchronous detection only while the check runs and the current step is
     * FINDFACE, FINDEYE or ACTIVEDETECT. In background mode this runs on the camera thread.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

        if (faceCheckRunning) {
            if(faceVerifyStatus.getCurrentStep()!=null) {
                if (faceVerifyStatus.getCurrentStep().equals(FaceVerifyStatus.Step.FINDFACE)
                        || faceVerifyStatus.getCurrentStep().equals(FaceVerifyStatus.Step.FINDEYE)
                        || faceVerifyStatus.getCurrentStep().equals(FaceVerifyStatus.Step.ACTIVEDETECT)) {
                    // When the SDK asks for rotation, the NV21 frame is rotated first. The
                    // original width and height are still passed.
                    if (WbCloudFaceVerifySdk.getInstance().isNeedRotation()) {//需要旋转
                        byte[] rotation_data = DeviceUtils.rotateNv21(data, previewWidth, previewHeight);
                        overlay.detectAsync(rotation_data, previewWidth, previewHeight);
                    } else {
                        overlay.detectAsync(data, previewWidth, previewHeight);
                    }
                }
            }else{
                WLogger.e("we-camera", "faceVerifyStatus.getmCurrentStep()=null");
            }
        }
    }

    /**
     * The handler is bound to the new thread's looper. Everything posted to it runs one at a time
     * in posted order, which keeps camera calls serialized.
     */
    public void startCameraThread() {
        if (!useBackgroundThread) {
            return;
        }

        if (cameraThread == null) {
            WLogger.i("we-camera", "start camera thread");
            cameraThreadIdle = false;
            cameraThread = new HandlerThread("CameraBackground");
            cameraThread.start();
            backgroundHandler = new Handler(cameraThread.getLooper());
        }
    }

    /**
     * Blocks the caller for at least 500 ms before quitting, then joins so pending camera work
     * ends before returning. The handler field is cleared only if the join completes.
     */
    public void stopCameraThread() {
        if (!useBackgroundThread) {
            return;
        }

        if (cameraThread == null) {
            return;
        }

        WLogger.i("we-camera", "stop camera thread");
        try {
            Thread.sleep(500, 0);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= 18) {
            cameraThread.quitSafely();
        } else {
            cameraThread.quit();
        }
        try {
            cameraThread.join();
            cameraThread = null;
            backgroundHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        cameraThreadIdle = true;
        WLogger.i("we-camera", "stop camera thread finish");
    }

    /**
     * Runs startRecording on the camera thread in background mode, or inline otherwise. Reports
     * -30 when background mode is on but the thread is not running.
     */
    public void startRecord() {
        WLogger.i("we-camera", "interface start media record : ");
        if (useBackgroundThread) {
            if (backgroundHandler != null) {
                backgroundHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        startRecording();

                        // Set after startRecording regardless of whether recording actually began.
                        recordingIdle = false;
                    }
                });
            } else {
                reportError(-30, "back thread is not running");
            }
        } else {
            startRecording();
            recordingIdle = false;
        }
    }

    /**
     * Mirrors startRecord. The idle flag turns true even if stopRecording failed.
     */
    public void stopRecord() {

        WLogger.i("we-camera", "interface stop media record : ");

        if (useBackgroundThread) {
            if (backgroundHandler != null) {
                backgroundHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopRecording();

                        recordingIdle = true;
                    }
                });
            } else {
                reportError(-30, "back thread is not running");
            }
        } else {
            stopRecording();
            recordingIdle = true;
        }
    }

    /**
     * Starts the preview and face check on the camera thread. That post is queued behind
     * openCamera from surfaceCreated, so the camera is already open when it runs.
     */
    @Override
    public void surfaceChanged(final SurfaceHolder holder, int format, int width, int height) {
        WLogger.i("we-camera", "surfaceChanged");

        if (surfaceHolder.getSurface() == null) {
            return;
        }

        if (useBackgroundThread) {
            if (backgroundHandler != null) {
                backgroundHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        startPreview(holder);
                        startFaceCheck();
                    }
                });
            } else {
                reportError(-30, "back thread is not running");
            }
        } else {
            // Without the background thread, only the preview starts here. The face check is not
            // started.
            startPreview(holder);
        }
    }

    /**
     * Clears the last result, starts the camera thread and opens the camera there. Without
     * background mode, it opens the camera inline.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        WLogger.i("we-camera", "surfaceCreated");
        // Resets so an earlier error code does not carry over into the new surface's session.
        resultData.reset();
        if (useBackgroundThread) {
            startCameraThread();
            if (backgroundHandler != null) {
                backgroundHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        openCamera();
                    }
                });
            } else {
                reportError(-30, "back thread is not running");
            }
        } else {
            openCamera();
        }
    }

    /**
     * Closes the camera. In background mode, closeCamera is posted and then the face-check and
     * camera threads are stopped from the calling thread. On API 18 and above, quitSafely still
     * runs the posted closeCamera before the join returns.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        WLogger.i("we-camera", "surfaceDestroyed");

        // Unregisters first so no further callbacks reach this controller for this holder.
        holder.removeCallback(this);

        if (useBackgroundThread) {
            if (backgroundHandler != null) {
                backgroundHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        closeCamera();
                    }
                });

                if (faceCheckRunning) {
                    stopFaceCheck();
                }

                stopCameraThread();
            } else {
                reportError(-30, "back thread is not running");
            }
        } else {
            closeCamera();
        }
    }

    /**
     * Holds the path from the last prepareRecorder call. It is null before any recording or when
     * the folder could not be created.
     */
    public String getVideoPath() {
        return videoPath;
    }

    /**
     * Returns whatever image path the overlay reports as best.
     */
    public String getPreviewInfo() {
        return overlay.getBestImagePath();
    }

    /**
     * 判断手机上是否存在Gionee账户的登录activity
     * @return true 存在该activity
     *          false 不存在该activity
     */
    public boolean hasGioneeAccountActivity() {
        Intent intent = new Intent();
        intent.setClassName("com.gionee.account", "com.gionee.account.activity.LoginActivity");

        // Queries the package manager for that explicit component with MATCH_DEFAULT_ONLY. Returns
        // true if at least one activity resolves.
        if (context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
            return true;
        }

        return false;
    }

    /**
     * Clears the overlay's detection state. startPreview calls it before each preview starts.
     */
    public void resetOverlay(){
        overlay.initDetection();
    }

    /**
     * A non-static inner class, so each instance belongs to a controller. The controller keeps one
     * and reuses it for every report. Code 0 means success, and reset returns it to code 0 with a
     * null message.
     */
    public class ResultData {
        private int code;
        private String message;

        public ResultData() {
            this.code = 0;
            this.message = null;
        }

        public void reset() {
            this.code = 0;
            this.message = null;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
