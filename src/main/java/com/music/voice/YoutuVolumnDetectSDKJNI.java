package com.music.voice;

public class YoutuVolumnDetectSDKJNI {
    static{
        try{
            // A failure to load the library is logged rather than thrown, so the cause is visible
            // before a native method is first called.
            System.loadLibrary("YoutuVolumnDetectSDK");
        }catch(Throwable e){
            e.printStackTrace();
        }
    }
    public native int Process(byte[] audio_data,int data_size,int miniaudio_db);
    public native int Reset();
}
