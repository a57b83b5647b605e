/*
 * Stand-in for libYoutuVolumnDetectSDK, Tencent Youtu's native volume check bundled with the WeBank face SDK
 * (no registry serves it). Backs com.music.voice.YoutuVolumnDetectSDKJNI:
 *   int Process(byte[] audio_data, int data_size, int miniaudio_db)
 *     audio_data: 16-bit little-endian PCM; the level is the loudest 1024-sample window's RMS in dB
 *     (20 * log10(rms), re one sample step). 1 = level >= miniaudio_db, 0 = quieter, -1 = bad arguments.
 *   int Reset()  forgets the last measured level; returns 0.
 * Build (host, for the JVM/Robolectric run):
 *   gcc -shared -fPIC -O2 -I$JAVA_HOME/include -I$JAVA_HOME/include/linux -o libYoutuVolumnDetectSDK.so \
 *       YoutuVolumnDetectSDK.c -lm
 * and put its folder on java.library.path.
 */
#include <jni.h>
#include <math.h>

static double last_db = -1.0;

JNIEXPORT jint JNICALL Java_com_music_voice_YoutuVolumnDetectSDKJNI_Reset(JNIEnv *env, jobject self) {
    last_db = -1.0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_music_voice_YoutuVolumnDetectSDKJNI_Process(JNIEnv *env, jobject self,
        jbyteArray audio, jint size, jint min_db) {
    if (audio == NULL || size < 2) {
        return -1;
    }
    jsize length = (*env)->GetArrayLength(env, audio);
    if (size > length) {
        return -1;
    }
    jbyte *data = (*env)->GetByteArrayElements(env, audio, NULL);
    if (data == NULL) {
        return -1;
    }
    const int window = 1024;
    int samples = size / 2;
    double best = 0.0, sum = 0.0;
    int n = 0;
    for (int i = 0; i < samples; i++) {
        short s = (short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8));
        sum += (double) s * s;
        if (++n == window || i == samples - 1) {
            double rms = sqrt(sum / n);
            if (rms > best) {
                best = rms;
            }
            sum = 0.0;
            n = 0;
        }
    }
    (*env)->ReleaseByteArrayElements(env, audio, data, JNI_ABORT);
    last_db = best > 0.0 ? 20.0 * log10(best) : 0.0;
    return last_db >= min_db ? 1 : 0;
}
