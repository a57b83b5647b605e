package com.music.voice;

public class YoutuVolumnDetectSDKJNI {
    static{
        try{
            // A failure to load the library is swallowed, so a missing library only shows up when
            // a native method is first called.
            System.loadLibrary("YoutuVolumnDetectSDK");
        }catch(Throwable e){

        }
    }
    public native int Process(byte[] audio_data,int data_size,int miniaudio_db);
    public native int Reset();
}
