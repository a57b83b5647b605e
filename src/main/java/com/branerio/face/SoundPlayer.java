/*
 * Plays short raw-resource sounds for an Activity. refreshState turns sound on only while the
 * ringer is in normal mode, and then builds a prepared default player. playRaw swaps in a player
 * for another resource and starts it, and close releases whichever player is current. refreshState
 * always turns vibration off. Because the public methods are synchronized on the instance, calls
 * from different threads take turns on the single mediaPlayer field.
 */
package com.branerio.face;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;

public final class SoundPlayer implements
        MediaPlayer.OnErrorListener, Closeable {

    private static final String TAG = SoundPlayer.class.getSimpleName();

    /**
     * Volume for both the left and right channels, as a fraction of full scale.
     */
    private static final float VOLUME = 0.10f;

    /**
     * Length of the vibration, in milliseconds.
     */
    private static final long VIBRATE_DURATION = 200L;

    private final Activity activity;
    private MediaPlayer mediaPlayer;
    private boolean soundEnabled;
    private boolean vibrateEnabled;


    public SoundPlayer(Activity activity) {
        this.activity = activity;
        mediaPlayer = null;
        refreshState();
    }

    /**
     * Follows the same steps as createPlayer but always loads R.raw.wbcf_in_mos. On an IOException
     * it releases the half-built player and returns null.
     */
    private MediaPlayer createDefaultPlayer(Context activity) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            AssetFileDescriptor file = activity.getResources().openRawResourceFd(R.raw.wbcf_in_mos);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            } finally {
                file.close();
            }
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setLooping(false);
            mediaPlayer.setVolume(VOLUME, VOLUME);
            // prepare() is synchronous, so start() can later be called without waiting for a
            // callback.
            mediaPlayer.prepare();
            return mediaPlayer;
        } catch (IOException ioe) {
            Log.w(TAG, ioe);
            mediaPlayer.release();
            return null;
        }
    }

    private MediaPlayer createPlayer(Context activity, int resId) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            AssetFileDescriptor file = activity.getResources().openRawResourceFd(resId);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            } finally {
                file.close();
            }
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setLooping(false);
            mediaPlayer.setVolume(VOLUME, VOLUME);
            mediaPlayer.prepare();
            return mediaPlayer;
        } catch (IOException ioe) {
            Log.w(TAG, ioe);
            mediaPlayer.release();
            return null;
        }
    }

    /**
     * Returns true only for RINGER_MODE_NORMAL, so silent and vibrate modes mute every sound.
     */
    private static boolean isRingerNormal(SharedPreferences preferences, Context activity) {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        return ringerMode == AudioManager.RINGER_MODE_NORMAL;
    }

    /**
     * Plays nothing when sound is off or no player could be built.
     */
    public synchronized void playAndVibrate() {
        if (soundEnabled && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrateEnabled) {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    @Override
    public synchronized void close() {
        if (null != mediaPlayer) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * If the media server died, the activity is finished. Any other error drops the player and
     * rebuilds the default one through refreshState. Returning true marks the error as handled, so
     * MediaPlayer does not also call its completion listener.
     */
    @Override
    public synchronized boolean onError(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            activity.finish();
        } else {
            close();
            refreshState();
        }
        return true;
    }

    public synchronized void playRaw(int resId) {
        if (soundEnabled) {
            // Only runs when a player already exists, so a raw sound never plays until the default
            // player was built. If createPlayer returns null, nothing is started.
            if (null != mediaPlayer) {
                // The old player is released before it is replaced, because each resource gets its
                // own prepared player.
                close();
                mediaPlayer = createPlayer(activity, resId);
                if (null != mediaPlayer) {
                    mediaPlayer.start();
                }
            }
        }
    }

    /**
     * stop() can throw in some player states. The exception is caught and printed, so callers
     * never see it.
     */
    public synchronized void stopPlaying() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Runs from the constructor and after player errors. The ringer mode is read again on each
     * call, so a change takes effect the next time it runs. setVolumeControlStream makes the
     * volume keys adjust the music stream while this activity is in front.
     */
    public synchronized void refreshState() {
        soundEnabled = isRingerNormal(PreferenceManager.getDefaultSharedPreferences(activity), activity);
        vibrateEnabled = false;

        if (soundEnabled && mediaPlayer == null) {
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = createDefaultPlayer(activity);
        }
    }

}
