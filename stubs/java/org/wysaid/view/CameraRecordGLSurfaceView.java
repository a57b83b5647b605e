/*
 * Stand-in for org.wysaid.view.CameraRecordGLSurfaceView of the fork the app used (with
 * setAnalyzeHandler and setCloudWalkSDK; on no registry). Frames from the host's camera go to the
 * cloudwalk engine while an analyze handler is set; while recording, each frame (NV21) is written
 * to the recording file, which is the video this host can make.
 */
package org.wysaid.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import cn.cloudwalk.CloudwalkSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CameraRecordGLSurfaceView extends CameraGLSurfaceView {
    private Handler analyzeHandler;
    private CloudwalkSDK cloudwalkSDK;
    private OutputStream recordStream;

    public interface StartRecordingCallback {
        void startRecordingOver(boolean success);
    }

    public interface EndRecordingCallback {
        void endRecordingOK();
    }

    public CameraRecordGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnalyzeHandler(Handler handler) {
        this.analyzeHandler = handler;
    }

    public void setCloudWalkSDK(CloudwalkSDK sdk) {
        this.cloudwalkSDK = sdk;
    }

    public synchronized boolean isRecording() {
        return recordStream != null;
    }

    public synchronized void startRecording(String filename, StartRecordingCallback callback) {
        boolean ok;
        try {
            File file = new File(filename);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            recordStream = new FileOutputStream(file);
            ok = true;
        } catch (IOException e) {
            recordStream = null;
            ok = false;
        }
        if (callback != null) {
            callback.startRecordingOver(ok);
        }
    }

    public void endRecording(EndRecordingCallback callback) {
        synchronized (this) {
            if (recordStream != null) {
                try {
                    recordStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                recordStream = null;
            }
        }
        if (callback != null) {
            callback.endRecordingOK();
        }
    }

    @Override
    public void onFrame(byte[] nv21, int width, int height) {
        synchronized (this) {
            if (recordStream != null) {
                try {
                    recordStream.write(nv21);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (analyzeHandler != null && cloudwalkSDK != null) {
            cloudwalkSDK.pushFrame(nv21, width, height);
        }
    }
}
