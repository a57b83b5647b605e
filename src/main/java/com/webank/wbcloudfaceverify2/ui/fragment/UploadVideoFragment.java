/*
 * Runs the upload step of a face verification flow: it shows an animated upload screen, optionally
 * checks the recorded video's audio volume, sends the capture for face comparison, and sends the
 * outcome to a result page or straight to the host's listeners. In ADVANCED mode initContent
 * starts a background HandlerThread. On that thread extractAndDecodeAudio decodes the audio track
 * to PCM with MediaExtractor and MediaCodec, and detectVolume passes the PCM to a native detector.
 * A passing volume leads to the upload, and a low or invalid volume opens a retry dialog. Any
 * decoding failure sets hasError, so startDetectAndUpload uploads without the check, and every
 * other mode uploads at once. The single dialog field is shared by the volume-low, back-key and
 * title-bar exit prompts, and each builds a new dialog only while it is null.
 */
package com.webank.wbcloudfaceverify2.ui.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.music.voice.YoutuVolumnDetectSDKJNI;
import com.webank.mbank.wehttp.WeReq;
import com.webank.normal.tools.WLogger;
import com.webank.wbcloudfaceverify2.R;
import com.webank.wbcloudfaceverify2.Request.GetFaceCompareResultAvdMode;
import com.webank.wbcloudfaceverify2.Request.GetFaceCompareResultMidMode;
import com.webank.wbcloudfaceverify2.tools.WbCloudFaceVerifySdk;
import com.webank.wbcloudfaceverify2.ui.FaceVerifyActivity;
import com.webank.wbcloudfaceverify2.ui.FaceVerifyStatus;
import com.webank.wbcloudfaceverify2.ui.component.ConfirmDialog;
import com.webank.wbcloudfaceverify2.ui.component.TitleBar;
import com.webank.wbcloudfaceverify2.ui.component.UploadLoadingView;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 视频上传页面
 * 主要功能：
 * 1.视频分析，检测视频音量
 * 2.视频上传
 * 3.显示上传结果页面
 *
 */
public class UploadVideoFragment extends BaseFragment{
    /**
     * Set from the WbCloudFaceVerifySdk singleton in onCreate and used for configuration and
     * result listeners. detectVolume declares a local named sdk that hides this field inside that
     * method.
     */
    private WbCloudFaceVerifySdk sdk;

    /**
     * Read from the SDK in onCreate. uploadFaceCompare replaces a null or empty path with ""
     * before sending it.
     */
    private String videoPath;
    private String picPath;
    private String faceCode;
    private String faceMsg;
    /**
     * Written to the result bundle as "isRetry". It starts at "1" and only a non-null retry in a
     * parsed response result replaces it.
     */
    private String retry = "1";
    /**
     * Taken from a parsed response result and handed to the secure listener and the result bundle.
     * It is reset to null when a response arrives without a result.
     */
    private String sign = null;
    /**
     * A single bundle is reused. The failure callbacks write faceCode, faceMsg and isRetry into
     * it, and goToResultPage then writes the same keys again along with the rest.
     */
    private Bundle resultBundle = new Bundle();
    private UploadLoadingView loadingView;
    /**
     * Comes from the "isUploadNullVideo" argument and stays false when there are no arguments.
     * Only the MIDDLE request sends it.
     */
    private boolean uploadNullVideo;
    /**
     * Shared by the volume-low, back-key and title-bar exit prompts. Each prompt builds a dialog
     * only while this is null, and the exit and cancel buttons null it again after dismissing.
     */
    private ConfirmDialog dialog;

    // A handler in a separate thread used for audio detecting.
    private Handler handler;

    // A HandlerThread for detect thread
    private HandlerThread cameraThread;

    // a flag for some exception in detecting audio
    private boolean hasError = false;

    /**
     * Collects every decoded PCM chunk for the volume check. It is sized in extractAndDecodeAudio
     * from the track's duration, and overflowing it ends decoding with hasError set.
     */
    private ByteBuffer audioBuffer;
    /**
     * Written while the audio format is read and read back by detectVolume, both on the detection
     * thread.
     */
    private int channelCount;

    /**
     * Created in bindUploadViews and cancelled in onStop.
     */
    private ObjectAnimator animator;

    // In case sometime user jump out before detection finishing.
    private boolean destroyed = false;

    /**
     * 启动检测线程
     */
    private void startCameraThread() {
        WLogger.d("UploadVideoFragment", "Start Detect Thread!");

        // The thread is created only once. The handler is bound to its looper so that work posted
        // by postDetection runs off the main thread.
        if (cameraThread == null) {
            WLogger.e("UploadVideoFragment", "start camera thread");
            cameraThread = new HandlerThread("CameraBackground");
            cameraThread.start();
            handler = new Handler(cameraThread.getLooper());
        }
    }

    /**
     * 解码出音频PCM数据
     *
     * @param videoPath 数据路径
     */
    private void extractAndDecodeAudio(String videoPath) throws IOException {
        WLogger.d("UploadVideoFragment", "ExtractorAndCodecFaceVideoToAudio！");
        // Every early return that sets hasError makes startDetectAndUpload go on to upload without
        // a volume result.
        if(videoPath == null){
            WLogger.e("UploadVideoFragment", "the extractor videoPath is empty");
            hasError = true;
            return;
        }
        // startDetectAndUpload calls this only on API 16 or above. Returning here leaves hasError
        // unchanged.
        if (Build.VERSION.SDK_INT < 16) {
            return;
        }

        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(videoPath);
        } catch (IOException e) {
            e.printStackTrace();
            WLogger.e("UploadVideoFragment", "Extractor Media Error:设置文件路径出错 " + e.getMessage());

            hasError = true;
            return;
        }
        int trackCount;
        int audioTrackIndex = -1;
        MediaFormat format = null;
        // Tracks are scanned in order and the first one whose MIME type starts with "audio/" is
        // kept, with format left holding its format for the decoder setup below. When there is no
        // audio track, audioTrackIndex stays -1.
        try{
            trackCount = extractor.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("audio/")) {
                    audioTrackIndex = i;
                    break;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            WLogger.e("UploadVideoFragment", "Extractor Media Error: 音频文件信息读取出错 " + e.getMessage());

            hasError = true;
            extractor.release();
            return;
        }
        MediaCodec decoderAudio = null;
        try{

            // Only an audio track gets a decoder. Otherwise decoderAudio stays null and the check
            // after this block reports that no audio was found.
            if(audioTrackIndex >= 0) {
                extractor.selectTrack(audioTrackIndex);
                String mime = format.getString(MediaFormat.KEY_MIME);
                decoderAudio = MediaCodec.createDecoderByType(mime);
                int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                long duration = format.getLong(MediaFormat.KEY_DURATION);
                WLogger.d("UploadVideoFragment", "Track info: mime:" + mime + " 采样率sampleRate:" + sampleRate + " channels:" + channelCount + " duration:" + duration);
                // KEY_DURATION is in microseconds, so duration × sampleRate × channels ÷ 1,000,000
                // counts the samples and × 2.0 turns them into bytes at two bytes per sample. A 3
                // s mono 44100 Hz track gives 3,000,000 × 44100 × 1 × 2 ÷ 1,000,000 = 264,600
                // bytes, and the 10240-byte margin brings it to 274,840.
                double maxByteCount = (double) (duration * sampleRate * channelCount) * 2.0 / 1000000;
                audioBuffer = ByteBuffer.allocate((int) (maxByteCount) + 10240);
                // With no surface, no crypto and no flags, the decoder is set up to deliver its
                // output in plain ByteBuffers.
                decoderAudio.configure(format, null, null, 0);
            }
        } catch(Exception e) {
            e.printStackTrace();
            WLogger.e("UploadVideoFragment", "Extractor Media Error: 音频文件信息读取出错 " + e.getMessage());
            hasError = true;
            if (decoderAudio != null) {
                decoderAudio.release();
            }
            extractor.release();
            return;
        }
        // Reached when no audio track was found and no decoder was created.
        if(decoderAudio == null) {
            WLogger.e("UploadVideoFragment", "cant find audio info!");
            hasError = true;
            extractor.release();
            return;
        }
        try {
            // start has to come after configure and before the input and output buffer arrays are
            // fetched below.
            decoderAudio.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            WLogger.e("UploadVideoFragment", "decoderAudio start failed!");
            hasError = true;
            decoderAudio.release();
            extractor.release();
            return;
        }

        if (audioTrackIndex >= 0) {
            boolean eos = false;
            // These are the array-style codec buffers, so the output array has to be fetched again
            // whenever INFO_OUTPUT_BUFFERS_CHANGED is reported.
            ByteBuffer[] inputBuffers = decoderAudio.getInputBuffers();
            ByteBuffer[] outputBuffers = decoderAudio.getOutputBuffers();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Each pass feeds at most one input sample and drains at most one output buffer. The
            // loop ends on an end-of-stream output flag, on an output failure or overflow, or when
            // this thread is interrupted.
            while (!Thread.interrupted()) {
                if (!eos) {
                    int index = -1;
                    try {
                        // Waits up to 10,000 µs for a free input buffer. If the call fails, index
                        // stays at -1 and this pass skips feeding without stopping the loop.
                        index = decoderAudio.dequeueInputBuffer(10000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (index >= 0) {
                        ByteBuffer buffer = inputBuffers[index];
                        int sampleSize = extractor.readSampleData(buffer, 0);
                        // readSampleData returns a negative size once the extractor has no more
                        // samples. An empty input buffer flagged END_OF_STREAM tells the decoder
                        // to flush, and eos stops any further feeding.
                        if (sampleSize < 0) {
                            decoderAudio.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            buffer.clear();
                            eos = true;
                            WLogger.e("UploadVideoFragment", "end of media file ...");
                        } else {
                            // The sample is queued with its presentation time before the extractor
                            // moves on to the next sample.
                            decoderAudio.queueInputBuffer(index, 0, sampleSize, extractor.getSampleTime(), 0);
                            buffer.clear();
                            extractor.advance();
                        }
                    }
                }
                int index = -1;
                try {
                    // Unlike on the input side, a failure here stops decoding, sets hasError and
                    // releases both codec and extractor.
                    index = decoderAudio.dequeueOutputBuffer(info, 10000);
                } catch (Exception e) {
                    e.printStackTrace();
                    hasError = true;
                    decoderAudio.release();
                    extractor.release();
                    return;
                }
                switch (index) {
                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                        WLogger.d("UploadVideoFragment", "INFO_OUTPUT_BUFFERS_CHANGED");
                        outputBuffers = decoderAudio.getOutputBuffers();
                        break;
                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                        // Subsequent data will conform to new format.
                        // Can ignore if using getOutputFormat(outputBufferIndex)
                        WLogger.d("UploadVideoFragment", "INFO_OUTPUT_FORMAT_CHANGED");
                        break;
                    case MediaCodec.INFO_TRY_AGAIN_LATER:
                        WLogger.d("UploadVideoFragment", "dequequeOutputBuffer timed out!");
                        break;
                    default:
                        if (index >= 0) {
                            // info.size bytes of decoded PCM are copied out before the buffer goes
                            // back to the decoder. A zero-size buffer is released without
                            // appending anything.
                            ByteBuffer buffer = outputBuffers[index];
                            byte [] pcmChunk = new byte[info.size];
                            buffer.get(pcmChunk);
                            buffer.clear();
                            if(info.size > 0){
                                try{
                                    // Throws when the decoded data exceed the size estimate. The
                                    // handler releases everything and returns with hasError set,
                                    // so the upload then proceeds without a volume check.
                                    audioBuffer.put(pcmChunk);
                                }catch (Exception e){
                                    e.getStackTrace();
                                    WLogger.e("UploadVideoFragment", "Error On Put Data in Dectect!");
                                    hasError = true;
                                    decoderAudio.releaseOutputBuffer(index, false);
                                    decoderAudio.stop();
                                    decoderAudio.release();
                                    extractor.release();
                                    return;
                                }

                            }
                            // Each output buffer is handed back so the decoder can reuse it.
                            // Without this release the decoder would run out of output buffers.
                            decoderAudio.releaseOutputBuffer(index, false);
                        }
                        break;
                }

                // The end-of-stream flag arrives with the last output buffer, after all of its PCM
                // has been appended. Detection therefore sees the whole track, and its result
                // triggers the upload or the dialog from this thread.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    WLogger.i("UploadVideoFragment", "OutputBuffer BUFFER_FLAG_END_OF_STREAM");
                    detectVolume(audioBuffer);
                    break;
                }
            }
        } else {
            hasError = true;
            WLogger.e("UploadVideoFragment", "audio track number < 0");
            return;
        }
        // Normal exit, reached after detectVolume returns.
        decoderAudio.stop();
        decoderAudio.release();
        extractor.release();
    }

    /**
     * 通过handler在检测线程中进行检测和上传
     *
     */
    private void postDetection(){
        // handler is null unless startCameraThread has run, and in that case nothing is posted.
        if(handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs on the detection thread, so the decoding and the native volume check
                    // stay off the main thread.
                    startDetectAndUpload();
                }
            });
        }
    }

    /**
     * 开始音量检测和上传
     *
     */
    private void startDetectAndUpload(){
        WLogger.d("UploadVideoFragment", "startDetectAndUpload!");
        if(Build.VERSION.SDK_INT >= 16) {
            WLogger.i("UploadVideoFragment", "This can support volumn & face detection!");
            try {
                extractAndDecodeAudio(videoPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Without an error, detectVolume has already uploaded or shown the dialog, so
            // returning here avoids a second upload. After an error, and on API levels below 16,
            // the code falls through to upload without a volume check.
            if(!hasError) {
                return;
            }
        } else {
            WLogger.e("UploadVideoFragment", "This cant support volumn or face detection!");
        }
        uploadFaceCompare(videoPath,picPath,uploadNullVideo);
    }

    /**
     * 显示音量过低信息
     *
     */
    private void showVolumeLowDialog() {
        // The prompt is built only when no other dialog is held, so a volume result is not shown
        // while an exit prompt is open.
        if (dialog == null) {
            if (getActivity() == null) {
                return;
            }
            dialog = new ConfirmDialog(getActivity())
                    .withTitle(getActivity().getString(R.string.wbcf_verify_failed))
                    .withTip(getActivity().getString(R.string.wbcf_volumn_low))
                    .withYesText(getActivity().getString(R.string.wbcf_try_again))
                    .withNoText(getActivity().getString(R.string.wbcf_no_try));

            dialog.setListener(new ConfirmDialog.OnButtonClickListener() {

                @Override
                public void onYes() {//重试
                    // Try again replaces this fragment with FaceRecordFragment and passes
                    // isTryAgain = true in its arguments.
                    Bundle faceRecordBundle = new Bundle();
                    faceRecordBundle.putBoolean("isTryAgain", true);
                    ((FaceVerifyActivity)getActivity()).replaceFragment(FaceVerifyActivity.FragmentType.FaceRecordFragment, faceRecordBundle);
                }

                @Override
                public void onNo() { //退出
                    //结束整个sdk流程
                    sdk.setIsFinishedVerify(true);
                    // Each registered listener is notified, and either one may be missing. Code
                    // 24000 with a null faceCode separates this exit from the 23000 used by the
                    // give-up prompts.
                    if (sdk.getFaceVerifyResultListener() != null) {
                        sdk.getFaceVerifyResultListener().onFinish(24000, sdk.isShowGuide(), null, "音量太低用户取消");
                    }
                    if (sdk.getFaceVerifyResultForSecureListener() != null) {
                        sdk.getFaceVerifyResultForSecureListener().onFinish(24000, sdk.isShowGuide(), null, "音量太低用户取消", null, null);
                    }

                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    getActivity().finish();
                }
            });

            // The dialog is shown only while the activity is still running, but the field stays
            // set either way.
            if (getActivity() != null && !getActivity().isFinishing()) {
                dialog.show();
            }
        }
    }


    private void registerBackKeyListener() {

        // The root view has to be focusable in touch mode and hold focus to receive key events
        // through this listener. Because onResume calls this method, focus is requested again on
        // every resume.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Acts only when the key is released. Releasing back is always consumed by
                // returning true, even when a dialog already exists, so a second press does not
                // stack prompts.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) { //监听返回
                        if (dialog == null) {
                            if (getActivity() == null) {
                                return true;
                            }
                            dialog = new ConfirmDialog(getActivity())
                                    .withTitle(getActivity().getString(R.string.wbcf_giveup_verify))
                                    .withTip(getActivity().getString(R.string.wbcf_giveup_verify_tips))
                                    .withYesText(getActivity().getString(R.string.wbcf_sure))
                                    .withNoText(getActivity().getString(R.string.wbcf_cancle));
                            dialog.setListener(new ConfirmDialog.OnButtonClickListener() {

                                @Override
                                public void onYes() {
                                    // Same give-up exit as the title-bar button: both listeners
                                    // get code 23000, then the dialog is cleared and the activity
                                    // finishes.
                                    sdk.setIsFinishedVerify(true);
                                    if (sdk.getFaceVerifyResultListener() != null) {
                                        sdk.getFaceVerifyResultListener().onFinish(23000, sdk.isShowGuide(), null, "用户上传时取消");
                                    }
                                    if (sdk.getFaceVerifyResultForSecureListener() != null) {
                                        sdk.getFaceVerifyResultForSecureListener().onFinish(23000, sdk.isShowGuide(), null, "用户上传时取消", null, null);
                                    }

                                    if (dialog != null) {
                                        dialog.dismiss();
                                        dialog = null;
                                    }

                                    if (getActivity() != null) {
                                        getActivity().finish();
                                    }

                                }

                                @Override
                                public void onNo() {
                                    // onNoClick dismisses the dialog and clears the reference,
                                    // so later back or exit presses can show a dialog again.
                                    dialog.dismiss();
                                    dialog = null;

                                }
                            });
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                dialog.show();
                            }
                        }

                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * 跳转到结果页面
     */
    private void goToResultPage(int errorCode, boolean success) {

        // Upload callbacks can arrive after the fragment has detached or while the activity is
        // finishing. In that case nothing is shown and no listener is notified.
        if (null == getActivity()) {
            WLogger.d("UploadVideoFragment", "Activity is null");

            return;
        }

        if (getActivity().isFinishing()) {
            WLogger.d("UploadVideoFragment", "Activity is finishing!");
            return;
        }

        WLogger.d("UploadVideoFragment", "goToResultPage");
        if (success) { //用户成功

            // When the SDK is set not to show a success page, the result goes straight to the
            // listeners and the activity closes. Otherwise control falls through to the result
            // fragment below.
            if (!sdk.isShowSuccessPage()) {
                //结束sdk流程
                sdk.setIsFinishedVerify(true);
                if (sdk.getFaceVerifyResultListener() != null)
                    sdk.getFaceVerifyResultListener().onFinish(errorCode, sdk.isShowGuide(), faceCode, faceMsg);
                if (sdk.getFaceVerifyResultForSecureListener() != null)
                    sdk.getFaceVerifyResultForSecureListener().onFinish(errorCode, sdk.isShowGuide(), faceCode, faceMsg, sign, null);
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }

                if (getActivity() != null) {
                    getActivity().finish();
                }
                return;
            }

        } else {
            // Mirrors the success case for failures: the listeners get errorCode, faceCode,
            // faceMsg and sign, and the activity finishes.
            if(!sdk.isShowFailPage()) {
                //结束sdk流程
                sdk.setIsFinishedVerify(true);
                if (sdk.getFaceVerifyResultListener() != null) {
                    sdk.getFaceVerifyResultListener().onFinish(errorCode, sdk.isShowGuide(), faceCode, faceMsg);
                }
                if (sdk.getFaceVerifyResultForSecureListener() != null) {
                    sdk.getFaceVerifyResultForSecureListener().onFinish(errorCode, sdk.isShowGuide(), faceCode, faceMsg, sign, null);
                }
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }

                if (getActivity() != null) {
                    getActivity().finish();
                }
                return;
            }
        }
        // This bundle becomes the arguments of FaceResultFragment. success and errorCode come from
        // the caller, and the other values come from the fields last set by the upload callbacks.
        resultBundle.putInt("errorCode",errorCode);
        resultBundle.putString("faceCode", faceCode);
        resultBundle.putString("faceMsg", faceMsg);
        resultBundle.putString("sign", sign);
        resultBundle.putString("isRetry", retry);
        resultBundle.putBoolean("FACE_UPLOAD_VERIFY_SUCCESS",success);
        ((FaceVerifyActivity)getActivity()).replaceFragment(FaceVerifyActivity.FragmentType.FaceResultFragment,resultBundle);
    }

    /**
     * 上传音频检测通过的视频和截图
     */
    private void uploadFaceCompare(String videoPath,String picPath,boolean isUploadNullVideo) {
        //当视频地址为空时，传空字符串
        if(TextUtils.isEmpty(videoPath)){
            WLogger.i("videoPath is empty");
            videoPath = "";
        }
        //当截图地址为空时，传空字符串
        if(TextUtils.isEmpty(picPath)){
            WLogger.i("picPath is empty");
            picPath = "";
        }
        // MIDDLE sends the video, the picture, the null-video flag and the activity types.
        // ADVANCED sends only the video, and any other mode sends no request.
        if(sdk.getFaceMode().equals(FaceVerifyStatus.Mode.MIDDLE)){
            String activityType = sdk.getActivityTypes();
            String activityExtInfo = ";liveImage=0;";
            // A picPath containing "LIVE", such as one ending in LIVE.jpg, gives ";liveImage=1;",
            // while any other path, including "", gives ";liveImage=0;".
            if(picPath.contains("LIVE")){
                activityExtInfo = ";liveImage=1;";
            }

            GetFaceCompareResultMidMode.requestExec("api/middle/facecompare", sdk.getSrcPhotoType(), sdk.getSrcPhotoString(),isUploadNullVideo , videoPath, picPath,activityType,activityExtInfo, new WeReq.WeCallback<GetFaceCompareResultMidMode.GetResultMidModeResponse>() {

                @Override
                public void e(final WeReq weReq, final GetFaceCompareResultMidMode.GetResultMidModeResponse baseResponse) {
                    // The handler first fills the loading bar over 1000 and only handles the
                    // response in onComplete, so the page changes after the animation ends.
                    loadingView.animateToFull(1000, new UploadLoadingView.OnProgressCompleteListener() {
                        @Override
                        public void onComplete() {
                            // 34000 is reported when the response, its result or its code is
                            // missing. A code other than "0" is reported as 10000, and "0" is
                            // reported as 0.
                            int errorCode= 34000;
                            if (baseResponse != null) {
                                GetFaceCompareResultMidMode.Result cp = (GetFaceCompareResultMidMode.Result) baseResponse.result;
                                faceCode = baseResponse.code;
                                faceMsg = baseResponse.msg;
                                if (null != cp) {

                                    WLogger.i("UploadVideoFragment", "Mid Mode upload  faceCode=" + faceCode + "; faceMsg=" + faceMsg + "; sign=" + cp.sign + "; retry=" + cp.retry);
                                    sign = cp.sign;
                                    String cpRetry = cp.retry;
                                    if (cpRetry != null) {
                                        retry = cpRetry;
                                    }
                                    if (faceCode != null) {
                                        // Only the exact string "0" counts as a pass. For example
                                        // "00" or "66660004" goes to the failure page with 10000.
                                        if (faceCode.equals("0")) {//人脸比对成功
                                            WLogger.i("UploadVideoFragment", "Mid Mode verify success");
                                            goToResultPage(0, true);
                                        }else{
                                            //代码为非0表示验证失败
                                            WLogger.i("UploadVideoFragment", "mid Mode verify failed!");
                                            errorCode = 10000;
                                            goToResultPage(errorCode,false);
                                        }
                                    } else {
                                        WLogger.e("UploadVideoFragment", "Mid Mode upload failed! faceCode is null!");
                                        goToResultPage(errorCode, false);
                                    }
                                } else {
                                    WLogger.e("UploadVideoFragment", "Mid Mode upload failed! result is null! baseResponse.code:" + baseResponse.code + "; baseResponse.msg:" + baseResponse.msg);
                                    // Cleared so that a sign left over from an earlier response is
                                    // not handed on with this failure.
                                    sign = null;

                                    goToResultPage(errorCode, false);
                                }
                            } else {

                                WLogger.i("UploadVideoFragment", "mid Mode upload failed! baseResponse is null！");
                                // With no response at all, faceCode keeps whatever value it held
                                // before. Only faceMsg is replaced.
                                faceMsg = "返回baseResponse为空";
                                goToResultPage(errorCode, false);
                            }
                        }
                    });
                }

                @Override
                public void c() {
                }

                @Override
                public void d(WeReq weReq) {
                }

                @Override
                public void b(WeReq weReq, int i, int i1, final String s, IOException e) {
                    // Also fills the bar first. It then records faceCode "-200" with the message s
                    // and reports 34000.
                    loadingView.animateToFull(1000, new UploadLoadingView.OnProgressCompleteListener() {
                        @Override
                        public void onComplete() {
                            WLogger.w("UploadVideoFragment", "upload failed！" + s);
                            //上传失败
                            faceCode = "-200";
                            faceMsg = s;
                            resultBundle.putString("faceCode", faceCode);
                            resultBundle.putString("faceMsg", faceMsg);
                            resultBundle.putString("isRetry", retry);
                            goToResultPage(34000, false);
                        }
                    });
                }
            });

        }else if(sdk.getFaceMode().equals(FaceVerifyStatus.Mode.ADVANCED)){//表示高阶
            // ADVANCED sends only the video path. picPath and uploadNullVideo are not part of this
            // request.
            GetFaceCompareResultAvdMode.requestExec("api/senior/facecompareFour", sdk.getSrcPhotoType(), sdk.getSrcPhotoString(),videoPath, new WeReq.WeCallback<GetFaceCompareResultAvdMode.GetResultAvdModeResponse>() {

                @Override
                public void e(final WeReq weReq, final GetFaceCompareResultAvdMode.GetResultAvdModeResponse baseResponse) {
                    // Same handling as the MIDDLE handler, applied to the ADVANCED response and
                    // result types.
                    loadingView.animateToFull(1000, new UploadLoadingView.OnProgressCompleteListener() {
                        @Override
                        public void onComplete() {
                            int errorCode= 34000;
                            if (baseResponse != null) {
                                GetFaceCompareResultAvdMode.Result cp = (GetFaceCompareResultAvdMode.Result) baseResponse.result;
                                faceCode = baseResponse.code;
                                faceMsg = baseResponse.msg;
                                if (null != cp) {
                                    WLogger.i("UploadVideoFragment", "Avd Mode upload  faceCode=" + faceCode + "; faceMsg=" + faceMsg + "; sign=" + cp.sign + "; retry=" + cp.retry);
                                    sign = cp.sign;
                                    String cpRetry = cp.retry;
                                    if (cpRetry != null) {
                                        retry = cpRetry;
                                    }
                                    if (faceCode != null) {
                                        if (faceCode.equals("0")) {//人脸比对成功
                                            WLogger.i("UploadVideoFragment", "Avd Mode verify success");
                                            goToResultPage(0, true);
                                        }else{
                                            //代码为非0表示验证失败
                                            WLogger.i("UploadVideoFragment", "Avd Mode verify failed!");
                                            errorCode = 10000;
                                            goToResultPage(errorCode,false);
                                        }
                                    } else {
                                        WLogger.e("UploadVideoFragment", "Avd Mode upload failed! faceCode is null!");
                                        goToResultPage(errorCode, false);
                                    }
                                } else {
                                    WLogger.e("UploadVideoFragment", "Avd Mode upload failed! result is null! baseResponse.code:" + baseResponse.code + "; baseResponse.msg:" + baseResponse.msg);
                                    sign = null;

                                    goToResultPage(errorCode, false);
                                }
                            } else {

                                WLogger.i("UploadVideoFragment", "Avd Mode upload failed! baseResponse is null！");
                                faceMsg = "返回baseResponse为空";
                                goToResultPage(errorCode, false);
                            }
                        }
                    });
                }

                @Override
                public void c() {
                }

                @Override
                public void d(WeReq weReq) {

                }

                @Override
                public void b(WeReq weReq, int i, int i1, final String s, IOException e) {
                    // Same as the MIDDLE branch: after the bar fills, faceCode becomes "-200",
                    // faceMsg becomes s and the page gets 34000.
                    loadingView.animateToFull(1000, new UploadLoadingView.OnProgressCompleteListener() {
                        @Override
                        public void onComplete() {
                            WLogger.w("UploadVideoFragment", "upload failed！" + s);
                            //上传失败
                            faceCode = "-200";
                            faceMsg = s;
                            resultBundle.putString("faceCode", faceCode);
                            resultBundle.putString("faceMsg", faceMsg);
                            resultBundle.putString("isRetry", retry);
                            goToResultPage(34000, false);
                        }
                    });
                }
            });
        }
    }

    /**
     * 检测解码出的音频数据的音量
     *
     * @param pcmData 音频PCM数据
     *
     */
    private void detectVolume(ByteBuffer pcmData) {
        WLogger.d("UploadVideoFragment", "Detect Volumn！");
        // The only guard is on the backing array. If it were missing, the flow would stop here
        // with no upload and no dialog.
        if(pcmData.array() == null){
            WLogger.e("UploadVideoFragment", "解析的音频数据为空！");
            hasError = true;
            return;
        }
        int channels = channelCount;
        // This local hides the sdk field, so inside this method sdk means the native volume
        // detector. Reset is called on the new detector before Process.
        YoutuVolumnDetectSDKJNI sdk = new YoutuVolumnDetectSDKJNI();
        sdk.Reset();
        int volume = sdk.Process(pcmData.array(), pcmData.array().length, channels);
        WLogger.d("UploadVideoFragment", "the detected volumn is " + volume);
        // A result of 1 uploads. Both 0 and -1 stop the progress timers and show the volume-low
        // dialog unless the fragment is destroyed, and any other value takes no action.
        switch (volume) {
            case 1:
                WLogger.d("UploadVideoFragment", "DetectVolumn Success: 音量检测通过");
                uploadFaceCompare(videoPath,picPath,uploadNullVideo);
                return;
            case 0:
                WLogger.d("UploadVideoFragment", "DetectVolumn Success:音量太低！");
                // The timers are stopped before the destroyed check, so progress halts even when
                // no dialog follows.
                loadingView.cancelTimers();
                if (destroyed) {
                    return;
                }
                showVolumeLowDialog();
                return;
            case -1:
                WLogger.d("UploadVideoFragment", "DetectVolumn Failed: 函数参数异常！");
                loadingView.cancelTimers();
                if (destroyed) {
                    return;
                }
                showVolumeLowDialog();
                return;
            default:
                break;
        }

    }

    private void bindUploadViews(){
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.upload_rl);
        ImageView uploadFace = (ImageView) findViewById(R.id.uploadFace);
        TextView uploadText = (TextView) findViewById(R.id.face_upload_title);
        ImageView uploadBg = (ImageView) findViewById(R.id.uploadLine);

        // Only the exact value "white" selects the light assets. Any other colour mode, including
        // an unexpected one, gets the dark set.
        if (sdk.getColorMode().equals("white")) {
            rl.setBackgroundResource(R.color.wbcf_white);
            uploadFace.setImageResource(R.mipmap.wbcf_upload_face_white);
            uploadBg.setImageResource(R.mipmap.wbcf_upload_line_white);
            uploadText.setTextColor(getResources().getColor(R.color.wbcf_black_text));
        }else{
            rl.setBackgroundResource(R.color.wbcf_upload_bg);
            uploadFace.setImageResource(R.mipmap.wbcf_upload_face);
            uploadBg.setImageResource(R.mipmap.wbcf_upload_line);
            uploadText.setTextColor(getResources().getColor(R.color.wbcf_white));
        }

        // The scan line slides from 0 to 160 along Y once per second and restarts until onStop
        // cancels it.
        animator = ObjectAnimator.ofFloat(uploadBg, "translationY", 0f, 160f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.start();

        loadingView = (UploadLoadingView) findViewById(R.id.uploadPb);
        // Caps the first progress animation at 0.85. The upload callbacks later call animateToFull
        // before the page changes.
        final float maxPr = 0.85f;
        loadingView.animateToCount(1000,maxPr);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paths are read once here, so the values set on the SDK before this fragment was created
        // are the ones that get uploaded.
        sdk = WbCloudFaceVerifySdk.getInstance();
        videoPath = sdk.getVideoPath();
        picPath = sdk.getPicPath();
        if(getArguments() != null){
            uploadNullVideo = getArguments().getBoolean("isUploadNullVideo");
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        registerBackKeyListener();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initContent() {
        inflateContent(R.layout.wbcf_video_upload_layout);
        setTitle("人脸验证");

        setTitleBarListener(new TitleBar.ClickListener() {
            @Override
            public void onLeftClick() {//退出按钮
                if (dialog == null) {
                    if (getActivity() == null) {
                        return;
                    }
                    dialog = new ConfirmDialog(getActivity())
                            .withTitle(getActivity().getString(R.string.wbcf_giveup_verify))
                            .withTip(getActivity().getString(R.string.wbcf_giveup_verify_tips))
                            .withYesText(getActivity().getString(R.string.wbcf_sure))
                            .withNoText(getActivity().getString(R.string.wbcf_cancle));
                    dialog.setListener(new ConfirmDialog.OnButtonClickListener() {

                        @Override
                        public void onYes() {
                            sdk.setIsFinishedVerify(true);
                            if (sdk.getFaceVerifyResultListener() != null) {
                                sdk.getFaceVerifyResultListener().onFinish(23000, sdk.isShowGuide(), null, "用户上传时取消");
                            }
                            if (sdk.getFaceVerifyResultForSecureListener() != null) {
                                sdk.getFaceVerifyResultForSecureListener().onFinish(23000, sdk.isShowGuide(), null, "用户上传时取消", null, null);
                            }

                            if (dialog != null) {
                                dialog.dismiss();
                                dialog = null;
                            }

                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }


                        @Override
                        public void onNo() {
                            dialog.dismiss();
                            dialog = null;

                        }
                    });
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        dialog.show();
                    }
                }
            }

            @Override
            public void onRightClick() {

            }
        });

        bindUploadViews();

        // ADVANCED checks the volume on the background thread before it uploads. Every other mode
        // starts the upload directly from this call.
        if(sdk.getFaceMode().equals(FaceVerifyStatus.Mode.ADVANCED)){
            startCameraThread();
            postDetection();
        }else{
            uploadFaceCompare(videoPath,picPath,uploadNullVideo);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set before the thread is stopped, so a volume result that finishes during
        // stopCameraThread's wait skips the dialog.
        destroyed = true;
        stopCameraThread();
    }

    @Override
    public void onStop() {
        super.onStop();
        animator.cancel();
    }

    public void stopCameraThread() {
        // Does nothing when startCameraThread never ran, which covers every mode except ADVANCED.
        if (cameraThread == null) return;
        WLogger.e("UploadVideoFragment", "stop DETECT thread");
        try {
            // Blocks the calling thread for 500 ms before quitting. When called from onDestroy,
            // that is the main thread.
            Thread.sleep(500, 0);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // quitSafely, on API 18 and above, lets messages that are already due finish first, while
        // quit on older versions drops pending ones. In both cases join then waits for the thread
        // to end, so a decoding run in progress delays the return.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            cameraThread.quitSafely();
        else
            cameraThread.quit();
        try {
            cameraThread.join();
            // The fields are cleared only when join completes. If the wait is interrupted they
            // keep their old values.
            cameraThread = null;
            handler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        WLogger.e("UploadVideoFragment", "stop detect thread finish");
    }
}
