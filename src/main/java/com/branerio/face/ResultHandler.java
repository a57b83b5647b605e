/*
 * A Handler that turns messages into ResultListener calls on the handler's thread. MSG_FACE_RESULT
 * passes msg.obj to onResult, MSG_FINISH calls onFinish, and other codes are ignored.
 */
package com.branerio.face;

import android.os.Handler;
import android.os.Message;

public class ResultHandler extends Handler {

    public static final int MSG_FACE_RESULT = 1;
    public static final int MSG_FINISH = 2;
    private ResultListener listener;

    public interface ResultListener {
        void onResult(FaceValue faceValue);
        void onFinish();
    }

    public ResultHandler(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case MSG_FACE_RESULT:
                if (listener != null) {
                    // Senders must put a FaceValue in obj; anything else throws ClassCastException
                    // here.
                    FaceValue faceValue = (FaceValue) msg.obj;
                    listener.onResult(faceValue);
                }
                break;
            case MSG_FINISH:
                if (listener != null) {
                    listener.onFinish();
                }
                break;
            default:
                break;
        }
    }
}
