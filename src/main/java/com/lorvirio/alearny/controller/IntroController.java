/*
 * Runs only the intro part of an alarm: the ringtone and vibration play, and each time a play
 * finishes a short phrase is spoken, after which the ringtone starts again. The two listener
 * fields connect AlertController and SpeechController into this loop, and isStopped, set by
 * stop(), breaks it from either side. Volume capping, the speech-engine check and phrase choice
 * work as in AlarmController, without story or snooze phases. isPlaying reports whether start()
 * was called more recently than stop().
 */
package com.lorvirio.alearny.controller;

import android.content.Context;
import android.media.AudioManager;
import android.speech.tts.UtteranceProgressListener;

import com.lorvirio.alearny.AppSettings;
import com.lorvirio.alearny.R;
import com.lorvirio.alearny.model.Alarm;
import com.lorvirio.alearny.model.Story;
import com.lorvirio.alearny.util.AlarmUtil;

import java.util.Random;

public class IntroController {

    private static final int INTRO_STORY_RANGE = 9;
    private static final int INTRO_STORY_TITLE_POSITION = 1;
    private Context mContext;
    private Alarm mAlarm;
    private Story mStory;
    private int introNumber = 0;
    private boolean isPlaying;
    private boolean isStopped;
    private String[] introPhrases;
    private AlertController alertController;
    private boolean isSpeechAvailable;
    private SpeechController mSpeechController;
    private UtteranceProgressListener utteranceProgressListener = new UtteranceProgressListener() {
        @Override
        public void onStart(String utteranceId) {

        }

        @Override
        public void onDone(String utteranceId) {
            // Restarts the ringtone when an intro utterance ends, unless stop() came first; other
            // utterance ids are ignored.
            if (SpeechController.SPEECH_INTRO.equals(utteranceId) && !isStopped) {
                alertController.start();
            }
        }

        @Override
        public void onError(String utteranceId) {

        }
    };
    private AlertController.OnCompleteListener alertCompleteListener = new AlertController.OnCompleteListener() {
        @Override
        public void onComplete() {
            // Speaks the next phrase after each ringtone play; the guard keeps a completion that
            // arrives after stop() from speaking.
            if (!isStopped) {
                playIntro();
            }
        }
    };

    public IntroController(Context context, Alarm alarm, Story story) {
        mContext = context;
        mAlarm = alarm;
        mStory = story;
        initialize();
    }

    public boolean isSnooze(){
        return mAlarm.getId() == AlarmUtil.SNOOZE_ALARM_ID;
    }

    public void start() {
        isPlaying = true;
        // Clearing isStopped re-arms both callbacks, so start() after stop() resumes the cycle;
        // introNumber is not reset.
        isStopped = false;
        alertController.start();
    }

    public void stop() {
        isPlaying = false;
        if (!isStopped) {
            isStopped = true;
            alertController.stop();
            mSpeechController.stop();
        }
    }

    public void release() {
        // Stopping first silences the ringtone and speech before both engines are freed.
        stop();
        alertController.release();
        mSpeechController.release();
    }

    public void setAlarm(Alarm alarm) {
        mAlarm = alarm;
    }

    public Alarm getAlarm() {
        return mAlarm;
    }

    public Story getStory() {
        return mStory;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public boolean isSpeechAvailable() {
        return isSpeechAvailable;
    }

    private void initialize() {
        introPhrases = mContext.getResources().getStringArray(R.array.intro_phrases);
        isSpeechAvailable = AppSettings.getInstance().isSpeechEnginePresent();
        AudioManager amanager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int alarmVolume = amanager.getStreamVolume(AudioManager.STREAM_ALARM);
        int maxVolume = amanager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        // With a max of 15, 15*75/100 = 11, so any higher alarm volume is lowered to 11.
        maxVolume = maxVolume * 75 / 100;
        if (alarmVolume > maxVolume) {
            alarmVolume = maxVolume;
        }
        amanager.setStreamVolume(AudioManager.STREAM_ALARM, alarmVolume, 0);
        // The ringtone loops only when no speech engine exists; a looping MediaPlayer reports no
        // completion, so then no phrases are spoken.
        alertController = new AlertController(mContext, alertCompleteListener, !AppSettings.getInstance().isSpeechEnginePresent());
        mSpeechController = new SpeechController(mContext);
        mSpeechController.getTextToSpeech().setOnUtteranceProgressListener(utteranceProgressListener);
    }

    private void playIntro() {
        if (mSpeechController != null) {
            // The second intro (introNumber 1) speaks the story title when there is a story; the
            // rest pick one of the first 9 phrases at random.
            if (introNumber == INTRO_STORY_TITLE_POSITION && mStory != null) {
                mSpeechController.addSpeech(mStory.getTitle(), SpeechController.SPEECH_INTRO);
            } else {
                int position = new Random().nextInt(INTRO_STORY_RANGE);
                mSpeechController.addSpeech(introPhrases[position], SpeechController.SPEECH_INTRO);
            }
            mSpeechController.startSpeak();
        }
        introNumber++;
    }
}
