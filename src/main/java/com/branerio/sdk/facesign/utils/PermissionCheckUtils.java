/*
 * Checks whether the microphone, camera 0 and external storage can be used by briefly using each
 * one and then giving it back. Each check is a separate static method that returns a boolean.
 * checkMicrophone uses the public static audio settings, which callers may change first, and
 * stores the buffer size it computes in the shared bufferSize field.
 */
package com.branerio.sdk.facesign.utils;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;

public class PermissionCheckUtils {

    private static final String TAG = "PermissionCheckUtils";
    public static int audioSource = MediaRecorder.AudioSource.MIC;
    //录音采样率 44.1KHz
    public static int sampleRate = 44100;
    //录制通道：立体声
    public static int channelConfig= AudioFormat.CHANNEL_IN_STEREO;
    //录制编码格式：16 位 PCM
    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    //录音最小buffer大小
    public static int bufferSize = 0;

    public static boolean checkMicrophone(Context context) {
        boolean microphoneAvailable = true;
        // getMinBufferSize returns a negative error code for a configuration the device does not
        // support, so any value of zero or less fails the check before a recorder is created.
        bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        if (bufferSize <= 0) {
            return false;
        }
        AudioRecord audioRecord = new AudioRecord(audioSource,sampleRate,channelConfig,audioFormat,bufferSize);

        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        //只在录音中或已停止的状态下继续检测
        if(audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING
                && audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED){
            audioRecord.release();
            return false;
        }

        //读取一段数据，能读到才算麦克风可用
        byte[] buffer = new byte[1024];
        // Zero bytes, a negative error code or ERROR_INVALID_OPERATION all count as unusable. The
        // recorder is released on each failing path.
        int read = audioRecord.read(buffer, 0, buffer.length);
        if (read == AudioRecord.ERROR_INVALID_OPERATION || read <= 0) {
            audioRecord.release();
            return false;
        }
        audioRecord.stop();
        audioRecord.release();

        return microphoneAvailable;
    }

    public static boolean checkCamera(Context context) {
        boolean cameraAvailable = true;
        Camera mCamera = null;
        try {
            // Camera.open throws when the camera is busy, missing or not permitted. In that case
            // nothing is open, so release is called only after a successful open.
            mCamera = Camera.open(0);
            mCamera.setDisplayOrientation(90);
            cameraAvailable = true;
        } catch (Exception e) {
            cameraAvailable = false;

        }
        if (cameraAvailable) {
            mCamera.release();
        }

        return cameraAvailable;
    }

    public static boolean checkStorageWritable(Context context) {

        boolean storageWritable = true;

        try {
            File tmpfile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"QAZ_plm");
            // mkdirs returns false if the folder already exists, so a leftover folder from an
            // earlier run is accepted when it is a writable directory.
            storageWritable = tmpfile.mkdirs() || (tmpfile.isDirectory() && tmpfile.canWrite());
            tmpfile.delete();

        } catch (Exception e) {
            storageWritable = false;
        }


        return storageWritable;
    }
}
