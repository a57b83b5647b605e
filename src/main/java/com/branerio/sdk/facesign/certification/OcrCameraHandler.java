/*
 * Main-thread state machine that ties the camera preview to DecodeThread for front-side
 * recognition. The constructor starts the decode thread and the preview, then requests a single
 * preview frame for the decode thread's handler. OcrDecodeHandler replies with messages that this
 * handler turns into tip updates, a request for the next frame, the manual take button, or
 * onDecodeSucceeded. onPause ends the cycle through quitSynchronously.
 */
package com.branerio.sdk.facesign.certification;

import android.os.Handler;
import android.os.Message;

import com.branerio.sdk.qs.camera.CameraManager;

import com.branerio.sdk.facesign.ResourceIds;

/**
 * This class handles all the messaging which comprises the state machine for capture.
 */
public final class OcrCameraHandler extends Handler {

    private static final String TAG = OcrCameraHandler.class.getSimpleName();

    private final OcrCameraActivity activity;
    private final DecodeThread decodeThread;
    private State state;
    private final CameraManager cameraManager;

    public enum State {
        PREVIEW,
        SUCCESS,
        DONE
    }

    /**
     * 构造函数；创建并启动解码线程，然后开启预览和识别。
     */
    OcrCameraHandler(OcrCameraActivity activity, CameraManager cameraManager, int idType) {
        // 接收当前handler的activity，主要用于调用activity中的方法，如完成后的回调方法
        this.activity = activity;
        // 创建一个decode线程来处理每帧时间
        this.decodeThread = new DecodeThread(activity, idType);
        // After the thread starts, state is set to SUCCESS because restartPreviewAndDecode
        // requests a frame only from that state.
        decodeThread.start();
        // 设置为识别完成状态，用于后面不断获取camera图片数据
        state = State.SUCCESS;
        this.cameraManager = cameraManager;
        // 启动预览模式
        cameraManager.startPreview();
        // 开启预览和decode
        restartPreviewAndDecode();

    }

    private void restartPreviewAndDecode() {
        // Only one frame is requested here; each further request comes from a decode-failed
        // message, so frames are decoded one at a time.
        if (state == State.SUCCESS) {
            // 设置为预览状态
            state = State.PREVIEW;
            // 每获取camera的一帧解码就识别一帧
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), ResourceIds.IdRes.ocr_decode);
        }
    }

    public State getState() {
        return state;
    }

    /**
     * DONE is set, the preview stops, and the quit message ends the decode Looper. The join waits
     * up to 500 ms, then any pending success or failure messages are removed so none reach the
     * activity after pause.
     */
    public void quitSynchronously() {
        state = State.DONE;
        cameraManager.stopPreview();
        Message quit = Message.obtain(decodeThread.getHandler(), ResourceIds.IdRes.ocr_quit);
        quit.sendToTarget();
        try {
            // Wait at most half a second
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }
        // Be absolutely sure we don't send any queued up messages
        removeMessages(ResourceIds.IdRes.ocr_decode_succeeded);
        removeMessages(ResourceIds.IdRes.ocr_face_decode_failed);
    }

    /**
     * 接收消息，并处理
     */
    @Override
    public void handleMessage(Message message) {
        if (message.what == ResourceIds.IdRes.ocr_decoding) {
            // 进入decode状态
            activity.showVerifySuccessTip();
        } else if (message.what == ResourceIds.IdRes.ocr_decode_succeeded) {//识别成功
            // 设置为识别完成状态
            state = State.SUCCESS;
            // 回调onDecodeSucceeded方法
            activity.onDecodeSucceeded((byte[]) message.obj, message.getData().getInt("width"),
                    message.getData().getInt("height"));
        } else if (message.what == ResourceIds.IdRes.ocr_face_decode_failed) {// We're decoding as fast as possible, so when one decode fails, start another.
            // Returns to PREVIEW and asks for exactly one more frame.
            state = State.PREVIEW;
            // 发送当前帧的下一帧给decode模块处理
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), ResourceIds.IdRes.ocr_decode);
        } else if (message.what == ResourceIds.IdRes.ocr_hand) {
            activity.showTakePictureButton();
        } else if (message.what == ResourceIds.IdRes.ocr_face_decode_move) {
            activity.showFaceDecodeMoveTip();
        }
    }

}
