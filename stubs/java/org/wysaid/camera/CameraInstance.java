/*
 * Stand-in for org.wysaid.camera.CameraInstance (a fork of android-gpuimage-plus, on no registry):
 * opens the host's android.hardware.Camera and hands each preview frame to a listener.
 */
package org.wysaid.camera;

import android.hardware.Camera;

public class CameraInstance {
    private static CameraInstance instance;
    private Camera camera;

    public interface FrameListener {
        void onFrame(byte[] nv21, int width, int height);
    }

    public static synchronized CameraInstance getInstance() {
        if (instance == null) {
            instance = new CameraInstance();
        }
        return instance;
    }

    public Camera getCameraDevice() {
        return camera;
    }

    /** Opens the camera facing the given way (the first camera when none faces so) and starts its preview. */
    public synchronized boolean tryOpenCamera(int facing, final FrameListener listener) {
        if (camera == null) {
            int id = 0;
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                if (info.facing == facing) {
                    id = i;
                    break;
                }
            }
            try {
                camera = Camera.open(id);
            } catch (RuntimeException e) {
                camera = null;
                return false;
            }
        }
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera cam) {
                Camera.Size size = cam.getParameters().getPreviewSize();
                if (listener != null) {
                    listener.onFrame(data, size.width, size.height);
                }
            }
        });
        camera.startPreview();
        return true;
    }

    public void setFocusMode(String focusMode) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFocusMode(focusMode);
            camera.setParameters(parameters);
        }
    }

    public synchronized void stopCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
