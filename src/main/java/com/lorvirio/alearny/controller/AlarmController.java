/*
 * Drives one ringing alarm through its phases by alternating a ringtone with spoken text. intro()
 * starts the ringtone, and each time it finishes the alert callback speaks an intro phrase; when
 * that speech ends the ringtone starts again, so ringtone and phrase alternate until story(),
 * snooze(), awake() or stop() is called. story() silences both and queues the story title and
 * body, and when the body finishes the listener is notified and the controller moves to OUTRO,
 * where the ringtone replays on each completion. The state field and isStopped flag are read by
 * both callbacks to decide whether the cycle goes on, and release() frees both engines.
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

public class AlarmController {

    public enum State {
        NEW, INTRO, OUTRO, STORY, AWAKEN, SNOOZED
    }

    /**
     * Random intro phrases come from the first 9 entries of intro_phrases, so that array needs at
     * least 9 items or playIntro throws ArrayIndexOutOfBoundsException.
     */
    private static final int INTRO_STORY_RANGE = 9;
    /**
     * On the second intro (introNumber 1) the story title is spoken instead of a random phrase,
     * provided a story exists.
     */
    private static final int INTRO_STORY_TITLE_POSITION = 1;
    private Context mContext;
    private Alarm mAlarm;
    private Story mStory;
    private int introNumber = 0;
    private State state;
    private AlertController alertController;
    private String[] introPhrases;
    /**
     * Set by stop() so speech callbacks that arrive afterwards do not restart the ringtone; every
     * phase method clears it again.
     */
    private boolean isStopped;
    private boolean isSpeechAvailable;
    private SpeechController mSpeechController;
    private OnStoryCompleteListener mOnStoryCompleteListener;

    public AlarmController(Context context, Alarm alarm, Story story) {
        mContext = context;
        mAlarm = alarm;
        mStory = story;
        state = State.NEW;
        initialize();
    }

    public boolean isSnooze() {
        return mAlarm.getId() == AlarmUtil.SNOOZE_ALARM_ID;
    }

    public void intro() {
        isStopped = false;
        state = State.INTRO;
        alertController.start();
    }

    public void outro() {
        isStopped = false;
        state = State.OUTRO;
        alertController.start();
    }

    public void snooze() {
        isStopped = false;
        // SNOOZED makes onDone ignore any utterance that finishes later, so nothing restarts the
        // ringtone.
        state = State.SNOOZED;
        alertController.stop();
        mSpeechController.stop();
    }

    public void awake() {
        isStopped = false;
        state = State.AWAKEN;
        // stop() only acts while isStopped is false, which is why the flag is cleared just above.
        stop();
    }

    public void story() {
        isStopped = false;
        state = State.STORY;
        // Silencing the current speech and ringtone first keeps the intro cycle from overlapping
        // the story; title and body are then queued in that order.
        mSpeechController.stop();
        alertController.stop();
        if (mStory != null) {
            mSpeechController.addSpeech(mStory.getTitle(), SpeechController.SPEECH_TITLE);
            mSpeechController.addSpeech(mStory.getStory(), SpeechController.SPEECH_STORY);
            mSpeechController.startSpeak();
        }
    }

    public void stop() {
        // The guard makes a repeated stop() call do nothing.
        if (!isStopped) {
            isStopped = true;
            alertController.stop();
            mSpeechController.stop();
        }
    }

    public void release() {
        mSpeechController.release();
        alertController.release();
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

    public State getState() {
        return state;
    }

    public boolean isSpeechAvailable() {
        return isSpeechAvailable;
    }

    public void setOnStoryCompleteListener(OnStoryCompleteListener callback) {
        mOnStoryCompleteListener = callback;
    }

    private void initialize() {
        introPhrases = mContext.getResources().getStringArray(R.array.intro_phrases);
        isSpeechAvailable = AppSettings.getInstance().isSpeechEnginePresent();
        AudioManager amanager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int alarmVolume = amanager.getStreamVolume(AudioManager.STREAM_ALARM);
        int maxVolume = amanager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        // Caps the alarm stream at 75% of its maximum with integer math: a max of 7 gives 7*75/100
        // = 5, so a volume of 7 is written back as 5 while 3 stays 3.
        maxVolume = maxVolume * 75 / 100;
        if (alarmVolume > maxVolume) {
            alarmVolume = maxVolume;
        }
        amanager.setStreamVolume(AudioManager.STREAM_ALARM, alarmVolume, 0);
        alertControllerInitialize();
        speechControllerInitialize();
    }

    private void speechControllerInitialize() {
        mSpeechController = new SpeechController(mContext);
        mSpeechController.getTextToSpeech().setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {

            }

            @Override
            public void onDone(String utteranceId) {
                if (state != State.SNOOZED) {
                    // Only the intro and story-body ids lead anywhere; the title utterance
                    // finishing changes nothing.
                    switch (utteranceId) {
                        case SpeechController.SPEECH_INTRO:
                            if (state == State.INTRO && !isStopped) {
                                alertController.start();
                            }
                            break;
                        case SpeechController.SPEECH_STORY:
                            if (state == State.STORY && !isStopped) {
                                if (mOnStoryCompleteListener != null) {
                                    mOnStoryCompleteListener.onComplete(mAlarm, mStory);
                                }
                                // In OUTRO every ringtone completion restarts it, so it keeps
                                // ringing until another phase method or stop() is called.
                                state = State.OUTRO;
                                alertController.start();
                            }
                            break;
                    }
                }
            }

            @Override
            public void onError(String utteranceId) {

            }
        });
    }

    private void alertControllerInitialize() {
        alertController = new AlertController(mContext, new AlertController.OnCompleteListener() {
            @Override
            public void onComplete() {
                // Runs when a non-looping play finishes: INTRO speaks the next phrase, OUTRO
                // replays the ringtone, other states do nothing. Looping is chosen only when no
                // speech engine is present.
                switch (state) {
                    case INTRO:
                        playIntro();
                        break;
                    case OUTRO:
                        alertController.start();
                        break;
                }
            }
        }, !AppSettings.getInstance().isSpeechEnginePresent());
    }

    /**
     * Each phrase is tagged SPEECH_INTRO so onDone restarts the ringtone after it; the counter
     * advances even when there is no speech controller.
     */
    private void playIntro() {
        if (mSpeechController != null) {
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

    public interface OnStoryCompleteListener {
        void onComplete(Alarm alarm, Story story);
    }
}
