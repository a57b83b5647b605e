/*
 * Probes hardware by using it instead of asking the permission system: canRecordAudio records a
 * short burst from the microphone, canOpenCamera opens camera 0, and canWriteStorage creates and
 * deletes a directory on external storage. Each returns true only when its probe succeeds. The
 * audio settings are mutable static fields read by every recording probe.
 */
package com.branerio.sdk.qs.util;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;

public class HardwareCheck {
    private static final String TAG = "PermissionCheckUtils";
    public static int audioSource = MediaRecorder.AudioSource.MIC;
    public static int sampleRate = 44100;
    public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Overwritten on every canRecordAudio call with the minimum buffer size for the static rate,
     * channel and encoding settings.
     */
    public static int bufferSize;

    public static boolean canRecordAudio(final Context context) {
        bufferSize = 0;
        bufferSize = AudioRecord.getMinBufferSize(sampleRate,
                channelConfig, audioFormat);
        if (bufferSize <= 0) {
            return false;
        }
        AudioRecord audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig,
                audioFormat, bufferSize);
        // A failed start is only logged; the recording-state check below decides the result.
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING
                || audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
            byte[] bytes = new byte[1024];
            int readSize = audioRecord.read(bytes, 0, bytes.length);
            // Success needs at least one byte read into the 1024-byte buffer; an error code or
            // zero bytes means no usable audio.
            if (readSize == AudioRecord.ERROR_INVALID_OPERATION || readSize <= 0) {
                audioRecord.release();
                return false;
            }
            audioRecord.stop();
            audioRecord.release();
            return true;
        } else {
            audioRecord.release();
            return false;
        }
    }

    public static boolean canOpenCamera(Context context) {
        boolean canUse = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open(0);     //获取第一个摄像头
            mCamera.setDisplayOrientation(90);
        } catch (Exception e) {
            canUse = false;
        }
        // Release runs only on success, because after an exception mCamera may still be null.
        if (canUse) {
            mCamera.release();
        }
        return canUse;
    }

    public static boolean canWriteStorage(Context context) {
        try {
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                    File.separator + "QAZ_plm");
            // The result is whether mkdirs created the directory, or a leftover one is writable;
            // the delete removes it again so repeated calls start from the same state.
            boolean isSuccess = file.mkdirs() || (file.isDirectory() && file.canWrite());
            file.delete();
            return isSuccess;
        } catch (Exception e) {
            return false;
        }
    }
}
