/*
 * Runs first-launch setup through a singleton. initialize checks on a new thread whether any
 * text-to-speech service is installed, stores that result and the initialized flag in AppSettings,
 * then calls the listener. wasInitialized reads that flag back.
 */
package com.lorvirio.alearny.analytics;

import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import com.lorvirio.alearny.AppSettings;

public class Initializer {

    public interface OnInitializedListener {
        void onInitialized();
    }

    private static Initializer ourInstance = new Initializer();

    public static Initializer getInstance() {
        return ourInstance;
    }

    private Initializer() {
        // Do nothing here
    }

    public boolean wasInitialized() {
        return AppSettings.getInstance().isUserInitialized();
    }

    public void initialize(final Context context, final OnInitializedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppSettings settings = AppSettings.getInstance();

                // Find whether any text-to-speech engine is installed
                Intent engine = new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE);
                settings.setSpeechEnginePresence(
                        !context.getPackageManager().queryIntentServices(engine, 0).isEmpty());

                settings.setUserInitialized();

                if (listener != null) {
                    // The callback runs on the background thread, not the main thread, so a
                    // listener that touches views must post back to the main thread.
                    listener.onInitialized();
                }
            }
        }).start();
    }
}
