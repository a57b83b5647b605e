/*
 * Probes the microphone, camera and external storage by actually using each one, not by asking for
 * permission status. A false result means the device refused or failed the operation. Each probe
 * releases what it opened before returning.
 */
package com.branerio.face;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;

public class DeviceCheckUtils
{
  private static final String TAG = "PermissionCheckUtils";

  /**
   * 录音检测所用参数
   */
  public static int voiceSource = MediaRecorder.AudioSource.MIC;
  public static int sampleRate = 44100;
  public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
  public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
  /**
   * Set as a side effect of hasMicrophone to the minimum buffer size for the parameters above.
   */
  public static int bufferSize;

  public static boolean hasMicrophone(final Context context)
  {
    bufferSize = 0;
    bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
    if (bufferSize <= 0)
    {
      return false;
    }
    AudioRecord audioRecord =
        new AudioRecord(voiceSource, sampleRate, channelConfig, audioFormat,
            bufferSize);
    try
    {

      audioRecord.startRecording();
    }
    catch (IllegalStateException e)
    {
      e.printStackTrace();
    }
    // If starting threw, the state is neither RECORDING nor STOPPED, and the recorder is released
    // with a false result.
    if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING
        && audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED)
    {
      audioRecord.release();
      return false;
    }
    //检查是否可以获取录音结果
    byte[] bytes = new byte[1024];
    // Recording can appear to start while delivering no data, so at least one byte must actually
    // be read from a 1024-byte buffer.
    int ret = audioRecord.read(bytes, 0, 1024);
    if (ret == AudioRecord.ERROR_INVALID_OPERATION || ret <= 0)
    {
      audioRecord.release();
      return false;
    }
    audioRecord.stop();
    audioRecord.release();

    return true;
  }

  /**
   * 返回权限是否打开
   *
   * @param context context
   * @return boolean
   */
  public static boolean hasCamera(Context context)
  {
    boolean canUse = true;
    Camera mCamera = null;
    try
    {
      // Any exception while opening camera 0 or setting its orientation counts as no camera
      // access. The camera is released only when opening succeeded.
      mCamera = Camera.open(0);
      mCamera.setDisplayOrientation(90);
    }
    catch (Exception e)
    {
      canUse = false;
    }
    if (canUse)
    {
      mCamera.release();
    }
    return canUse;
  }

  /**
   * 是否有读写权限
   *
   * @return boolean
   */
  public static boolean hasStorage(Context context)
  {
    boolean hasStorage = false;
    try
    {
      // The result is whether mkdirs creates a test directory on external storage, or a leftover
      // one is writable. The directory is deleted again afterwards.
      File targetFile = new File(
          Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "QAZ_plm");
      hasStorage = targetFile.mkdirs() || (targetFile.isDirectory() && targetFile.canWrite());
      targetFile.delete();
    }
    catch (Exception e)
    {
      hasStorage = false;
    }
    return hasStorage;
  }

}
