/*
 * Plays the bundled ringtone asset on the alarm stream together with a repeating vibration, and
 * reports each finished playback to a listener. The constructor opens the asset and creates the
 * player; start() prepares and plays from the same file descriptor every time, so stop() and the
 * completion callback both reset the player before the next start() sets the data source again.
 * After release() the instance holds no player and cannot be used.
 */
package com.lorvirio.alearny.controller;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import java.io.IOException;

public class AlertController {

    private static final String RINGTONE = "ringtones/elegant_ringtone-v1.mp3";
    private boolean isInitialized;
    private boolean isPlaying;
    private MediaPlayer mPlayer;
    /**
     * Vibrates for 1 second, pauses 2 seconds, with no initial delay; repeat index 0 in vibrate()
     * loops this until cancel().
     */
    private final long[] pattern = {0, 1000, 2000}; // {delay, vibrate, sleep,}
    private boolean looping;
    private Vibrator mVibrator;
    private AssetFileDescriptor ringtone;
    private Context mContext;
    private OnCompleteListener onCompleteListener;

    public AlertController(Context context, OnCompleteListener onCompleteListener, boolean looping) {
        mContext = context;
        this.onCompleteListener = onCompleteListener;
        this.looping = looping;
        try {
            init();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void start() {
        // If opening the asset failed in the constructor, start() does nothing.
        if (isInitialized) {
            try {
                soundStart();
                mVibrator.vibrate(pattern, 0);
                isPlaying = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void stop() {
        if (isPlaying) {
            mPlayer.stop();
            isPlaying = false;
        }
        mVibrator.cancel();
        // Returns the player to the idle state, the only state in which setDataSource may be
        // called by the next start().
        mPlayer.reset();
    }

    public void release() {
        stop();
        mPlayer.release();
        if (isInitialized) {
            try {
                ringtone.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        ringtone = null;
        onCompleteListener = null;
        mPlayer = null;
        mVibrator = null;
        mContext = null;
    }

    private void init() throws IOException {
        mVibrator = ((Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE));
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                isPlaying = false;
                // Resetting here lets the listener call start() again from inside this callback.
                mPlayer.reset();
                mVibrator.cancel();
                onCompleteListener.onComplete();
            }
        });
        ringtone = mContext.getAssets().openFd(RINGTONE);
        isInitialized = true;
    }

    private void soundStart() throws IOException {
        mPlayer.setLooping(looping);
        mPlayer.setDataSource(ringtone.getFileDescriptor(), ringtone.getStartOffset(), ringtone.getLength());
        mPlayer.prepare();
        mPlayer.start();
    }

    public interface OnCompleteListener {
        void onComplete();
    }
}
