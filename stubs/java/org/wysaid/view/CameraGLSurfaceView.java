/*
 * Stand-in for org.wysaid.view.CameraGLSurfaceView (a fork of android-gpuimage-plus, on no
 * registry). The host runs no OpenGL, so this is a plain SurfaceView: onResume opens the host's
 * camera through CameraInstance and each preview frame goes to onFrame.
 */
package org.wysaid.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceView;

import org.wysaid.camera.CameraInstance;

public class CameraGLSurfaceView extends SurfaceView implements CameraInstance.FrameListener {
    protected boolean isCameraBackForward = true;
    protected boolean fitFullView;
    protected int recordWidth = 480;
    protected int recordHeight = 640;
    private OnCreateCallback onCreateCallback;

    public interface OnCreateCallback {
        void createOver(boolean success);
    }

    public interface ReleaseOKCallback {
        void releaseOK();
    }

    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraInstance cameraInstance() {
        return CameraInstance.getInstance();
    }

    public void presetCameraForward(boolean isBackForward) {
        this.isCameraBackForward = isBackForward;
    }

    public void setFitFullView(boolean fit) {
        this.fitFullView = fit;
    }

    public void presetRecordingSize(int width, int height) {
        this.recordWidth = width;
        this.recordHeight = height;
    }

    public void setPictureSize(int width, int height, boolean isBigger) {
        Camera camera = cameraInstance().getCameraDevice();
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPictureSize(width, height);
            camera.setParameters(parameters);
        }
    }

    public void setOnCreateCallback(OnCreateCallback callback) {
        this.onCreateCallback = callback;
    }

    public void focusAtPoint(float x, float y, Camera.AutoFocusCallback callback) {
        Camera camera = cameraInstance().getCameraDevice();
        if (camera != null) {
            camera.autoFocus(callback);
        }
    }

    public void onResume() {
        int facing = isCameraBackForward ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        boolean opened = cameraInstance().tryOpenCamera(facing, this);
        if (onCreateCallback != null) {
            onCreateCallback.createOver(opened);
        }
    }

    public void onPause() {
    }

    public synchronized void release(ReleaseOKCallback callback) {
        cameraInstance().stopCamera();
        if (callback != null) {
            callback.releaseOK();
        }
    }

    @Override
    public void onFrame(byte[] nv21, int width, int height) {
    }
}
