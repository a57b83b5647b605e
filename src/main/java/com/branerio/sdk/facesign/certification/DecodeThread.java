package com.branerio.sdk.facesign.certification;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/**
 * This thread does all the heavy lifting of decoding the frames from the cameraManager off
 * the main UI thread.
 * <p>
 * OcrDecodeHandler在本线程上接收识别请求，逐帧进行识别。
 */
final class DecodeThread extends Thread {

    private final OcrCameraActivity activity;
    private Handler handler;
    private final CountDownLatch readyLatch;
    private int idType;//类型 0:正面 ; 1:反面

    DecodeThread(OcrCameraActivity activity, int idType) {
        this.activity = activity;
        this.idType = idType;
        readyLatch = new CountDownLatch(1);
    }

    /**
     * Blocks until run() has created the handler on this thread, so callers never receive null. An
     * interrupt returns early, and the handler may then still be null.
     */
    Handler getHandler() {
        try {
            readyLatch.await();
        } catch (InterruptedException ie) {
            // continue
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        // 在本线程的Looper上创建解码Handler
        handler = new OcrDecodeHandler(activity, idType);
        readyLatch.countDown();
        Looper.loop();
    }

}
