/*
 * Stores the app's one-time flags and a speech-engine presence value in the default shared
 * preferences, using one eagerly created instance. initialize(Context) must run before any other
 * instance method, because each accessor first calls checkInitialize, which throws otherwise. Each
 * flag setter writes an int 1, and the matching getter tests only whether the key exists, so a
 * flag reads true from then on; nothing here removes a key.
 */
package com.lorvirio.alearny;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppSettings {

    public static final String NO_SPEECH_ENGINE = "0";

    public static final String PREFERENCE_APPLICATION_LAUNCHED = "preference.application.launched";
    public static final String PREFERENCE_SPEECH_ENGINE = "preference.speech.engine";
    public static final String PREFERENCE_STORIES_LOADED = "preference.stories.loaded";
    public static final String PREFERENCE_TRIAL_CLOSED = "preference.trial.closed";
    public static final String PREFERENCE_TRIAL_PRESSED = "preference.trial.pressed";
    public static final String PREFERENCE_USER_INITIALIZED = "preference.user.initialized";
    public static final String PREFERENCE_SPEECH_ENGINE_PRESENCE = "preference.speech.engine.presence";
    public static final String PREFERENCE_RATEDIALOG_SHOWN = "preference.ratedialog.shown";
    public static final String PREFERENCE_USER_GAID = "preference.user.gaid";
    public static final String PREFERENCE_USER_EMAIL = "preference.user.email";

    private static final String EXCEPTION_MESSAGE = "Settings not initialized...";

    /**
     * Created when the class loads, so getInstance never returns null, but the instance cannot be
     * used until initialize has been called.
     */
    private static AppSettings ourInstance = new AppSettings();

    public static AppSettings getInstance() {
        return ourInstance;
    }

    private SharedPreferences preferences;

    private AppSettings() {
        // Do nothing here
    }

    /**
     * Each call replaces the handle with the default shared preferences for the given context, so
     * repeated calls from several activities are harmless.
     */
    public void initialize(Context context) {

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private void checkInitialize() {

        // A null handle means initialize has not run yet; throwing here gives a clear message
        // instead of a NullPointerException on the first preferences call.
        if (preferences == null) {
            throw new IllegalArgumentException(EXCEPTION_MESSAGE);
        }
    }

    public void setAlreadyLaunched() {

        checkInitialize();

        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so isAlreadyLaunched sees the flag immediately.
        preferences.edit().putInt(PREFERENCE_APPLICATION_LAUNCHED, 1).apply();
    }

    public boolean isAlreadyLaunched() {

        checkInitialize();

        // The key's presence is the flag and the stored value is never read, so any stored value,
        // even 0, reads as true.
        return preferences.contains(PREFERENCE_APPLICATION_LAUNCHED);
    }

    public void setTrialClosed() {

        checkInitialize();

        preferences.edit().putInt(PREFERENCE_TRIAL_CLOSED, 1).apply();
    }

    public boolean isTrialClosed() {

        checkInitialize();

        return preferences.contains(PREFERENCE_TRIAL_CLOSED);
    }

    public void setTrialPressed() {

        checkInitialize();

        preferences.edit().putInt(PREFERENCE_TRIAL_PRESSED, 1).apply();
    }

    public boolean isTrialPressed() {

        checkInitialize();

        return preferences.contains(PREFERENCE_TRIAL_PRESSED);
    }

    public void setStoriesLoaded() {

        checkInitialize();

        preferences.edit().putInt(PREFERENCE_STORIES_LOADED, 1).apply();
    }

    public boolean isStoriesLoaded() {

        checkInitialize();

        return preferences.contains(PREFERENCE_STORIES_LOADED);
    }

    public void setUserInitialized() {

        checkInitialize();

        preferences.edit().putInt(PREFERENCE_USER_INITIALIZED, 1).apply();
    }

    public boolean isUserInitialized() {

        checkInitialize();

        return preferences.contains(PREFERENCE_USER_INITIALIZED);
    }

    public void setSpeechEnginePresence(boolean presence) {

        checkInitialize();

        // Unlike the flags, this stores a real boolean, so it can be set back to false.
        preferences.edit().putBoolean(PREFERENCE_SPEECH_ENGINE_PRESENCE, presence).apply();
    }

    public boolean isSpeechEnginePresent() {

        checkInitialize();

        // Returns false when the value has never been stored.
        return preferences.getBoolean(PREFERENCE_SPEECH_ENGINE_PRESENCE, false);
    }

    public void setRatedialogShown() {

        checkInitialize();

        preferences.edit().putInt(PREFERENCE_RATEDIALOG_SHOWN, 1).apply();
    }

    public boolean isRatedialogShown() {

        checkInitialize();

        return preferences.contains(PREFERENCE_RATEDIALOG_SHOWN);
    }
}
