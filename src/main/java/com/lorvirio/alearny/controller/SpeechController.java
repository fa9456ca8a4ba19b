/*
 * Wraps a TextToSpeech engine, using the Google engine package when installed, and feeds it a
 * queue of tagged texts. Callers add texts with addSpeech() and then call startSpeak(); if the
 * engine is not yet initialized the request is remembered and onInit() drains the queue once
 * ready. Each text is sent with its id as the utterance id, so a listener set through
 * getTextToSpeech() can tell which piece finished.
 */
package com.lorvirio.alearny.controller;

import android.content.Context;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;

import com.lorvirio.alearny.util.PackageUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class SpeechController implements TextToSpeech.OnInitListener {

    public static final String SPEECH_INTRO = "speech.intro";
    public static final String SPEECH_STORY = "speech.story";
    public static final String SPEECH_TEXT = "speech.text";
    public static final String SPEECH_TITLE = "speech.title";
    private static final String USE_KEY_FEATURE_NETWORK_SYNTHESIS = "true";
    private TextToSpeech mTTS;
    private boolean isReady;
    private boolean shouldSpeak;
    private float mRate;
    private float mPitch;
    private final BlockingQueue<Speech> queue;
    private Context mContext;

    public SpeechController(Context context) {
        // Rate 0.9 speaks slightly slower than normal; pitch 1.0 is normal.
        this(context, 0.9f, 1.0f);
    }

    public SpeechController(Context context, float rate, float pitch) {
        if (PackageUtil.isPackageInstalled(context, PackageUtil.GOOGLE_TTS)) {
            mTTS = new TextToSpeech(context, this, PackageUtil.GOOGLE_TTS);
        } else {
            mTTS = new TextToSpeech(context, this);
        }
        mRate = rate;
        mPitch = pitch;
        queue = new LinkedBlockingQueue<>();
        mContext = context;
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            mTTS.setLanguage(Locale.ENGLISH);
            mTTS.setSpeechRate(mRate);
            mTTS.setPitch(mPitch);
            isReady = true;
            // Speaks texts queued before initialization finished, if startSpeak() was already
            // called.
            if (shouldSpeak) {
                speak();
            }
        } else {
            // On failure queued texts stay unspoken, since speak() only runs while isReady is
            // true.
            isReady = false;
        }
    }

    public void addSpeech(String text, String id) {
        queue.offer(new Speech(text, id));
    }

    public void startSpeak() {
        // shouldSpeak stays true, so texts added later are spoken on the next startSpeak() or a
        // successful onInit().
        shouldSpeak = true;
        if (isReady) {
            speak();
        }
    }

    public void stop() {
        mTTS.stop();
    }

    public void release() {
        // Clearing shouldSpeak keeps a late onInit() from speaking after shutdown.
        isReady = false;
        shouldSpeak = false;
        mTTS.stop();
        mTTS.shutdown();
    }

    public TextToSpeech getTextToSpeech() {
        return mTTS;
    }

    private void speak() {
        try {
            // Drains every queued text; QUEUE_ADD appends each behind what the engine is already
            // saying, so title and story play in order. take() is reached only after peek() saw an
            // item.
            while (queue.peek() != null) {
                Speech speech = queue.take();
                HashMap<String, String> parameters = getParametersAPI20();
                parameters.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, speech.getId());
                mTTS.speak(speech.getText(), TextToSpeech.QUEUE_ADD, parameters);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private HashMap<String, String> getParametersAPI20() {
        HashMap<String, String> parameters = new HashMap<>();
        // Network synthesis is requested only while a connection is available; audio always goes
        // to the alarm stream, so it follows the alarm volume set by the controllers.
        if (ConnectivityController.isNetworkAvailable(mContext)){
            parameters.put(TextToSpeech.Engine.KEY_FEATURE_NETWORK_SYNTHESIS, USE_KEY_FEATURE_NETWORK_SYNTHESIS);
        }
        parameters.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_ALARM));
        return parameters;
    }

    private class Speech {
        private String text;
        private String id;

        public Speech(String text, String id) {
            this.text = text;
            this.id = id;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
