/*
 * Stand-in for the cloudwalk liveness SDK (cn.cloudwalk.CloudwalkSDK, a native vendor engine on no
 * registry). The camera stand-in (org.wysaid CameraRecordGLSurfaceView) pushes each preview frame
 * here. A frame whose luminance is not flat counts as one face, a flat (blank) frame as none. While
 * an action is started, each frame with a face reports that action per the setting ACTION_RESULT
 * (system property "cloudwalk.action"): "done" reports it performed, "notstandard" reports it not
 * standard, "timeout" reports nothing, so the caller's timer runs out.
 */
package cn.cloudwalk;

import android.content.Context;

import cn.cloudwalk.callback.FaceInfoCallback;
import cn.cloudwalk.callback.FrameInfoCallback;
import cn.cloudwalk.callback.LivessCallBack;
import cn.cloudwalk.jni.FaceInfo;

public class CloudwalkSDK {
    public static String ACTION_RESULT = System.getProperty("cloudwalk.action", "done");

    private FaceInfoCallback faceInfoCallback;
    private LivessCallBack livessCallBack;
    private FrameInfoCallback frameInfoCallback;
    private boolean pushFrame = true;
    /** The running detection (1000 head, 1004 blink, 1005 mouth), 0 when none. */
    private int action;

    public int cwInit(Context context, String licence) {
        return licence == null || licence.length() == 0 ? -1 : 0;
    }

    public void cwFaceInfoCallback(FaceInfoCallback callback) {
        this.faceInfoCallback = callback;
    }

    public void cwLivessInfoCallback(LivessCallBack callback) {
        this.livessCallBack = callback;
    }

    public void setFrameInfoCallback(FrameInfoCallback callback) {
        this.frameInfoCallback = callback;
    }

    public int cwStartLivess(int action) {
        this.action = action;
        return 0;
    }

    public int cwStopLivess() {
        this.action = 0;
        return 0;
    }

    public int cwResetLiving() {
        this.action = 0;
        return 0;
    }

    public void setPushFrame(boolean pushFrame) {
        this.pushFrame = pushFrame;
    }

    /** Called by the camera with each NV21 preview frame. */
    public void pushFrame(byte[] nv21, int width, int height) {
        if (!pushFrame || nv21 == null) {
            return;
        }
        int faces = hasFace(nv21, width, height) ? 1 : 0;
        if (frameInfoCallback != null) {
            frameInfoCallback.detectFrameInfo(faces);
        }
        if (faceInfoCallback != null) {
            FaceInfo[] infos = new FaceInfo[faces];
            if (faces > 0) {
                infos[0] = new FaceInfo();
                infos[0].width = width;
                infos[0].height = height;
            }
            faceInfoCallback.detectFaceInfo(infos, faces);
        }
        if (faces == 0 || action == 0 || livessCallBack == null) {
            return;
        }
        if ("done".equals(ACTION_RESULT)) {
            livessCallBack.detectLivess(resultOf(action), nv21);
        } else if ("notstandard".equals(ACTION_RESULT)) {
            livessCallBack.OnActionNotStandard(action);
        }
    }

    private static int resultOf(int action) {
        switch (action) {
            case 1004:
                return 601;
            case 1005:
                return 600;
            default:
                return 604;
        }
    }

    private static boolean hasFace(byte[] nv21, int width, int height) {
        int n = Math.min(nv21.length, Math.max(1, width * height));
        int min = 255, max = 0;
        for (int i = 0; i < n; i++) {
            int y = nv21[i] & 0xff;
            if (y < min) min = y;
            if (y > max) max = y;
        }
        return max - min > 16;
    }
}
