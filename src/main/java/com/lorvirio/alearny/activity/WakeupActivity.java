package com.lorvirio.alearny.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.lorvirio.alearny.AppSettings;
import com.lorvirio.alearny.R;
import com.lorvirio.alearny.analytics.Initializer;
import com.lorvirio.alearny.analytics.Tracker;
import com.lorvirio.alearny.controller.WakelockController;
import com.lorvirio.alearny.fragment.StorytellFragment;
import com.lorvirio.alearny.fragment.WakeupFragment;
import com.lorvirio.alearny.model.Alarm;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;

import io.fabric.sdk.android.Fabric;

/**
 * Alarm screen shown over the lock screen. It finishes itself whenever it is paused, unless share
 * was pressed since the last resume.
 */
public class WakeupActivity extends Activity implements StorytellFragment.OnShareClickedListener {

    private boolean isShare;
    private boolean isDrawn;

    /**
     * setIntent comes first so readAlarm sees the new alarm. An existing fragment is fired again
     * in place, and a missing alarm finishes the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Set an intent
        setIntent(intent);

        // Find current wakeup fragment
        WakeupFragment fragment =  (WakeupFragment) getFragmentManager().findFragmentByTag(WakeupFragment.TAG);

        // Fire alarm if fragment exists
        if (fragment != null) {

            // Read an alarm
            Alarm alarm = readAlarm();

            // Finish if alarm is null
            if (alarm == null) {
                finish();
            } else {

                // Fire with new alarm
                fragment.fire(alarm);
            }
        } else {

            // Draw if fragment is not present
            draw();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize Crashlytics
        Fabric.with(this, new Crashlytics());

        // Initialize application settings
        AppSettings.getInstance().initialize(this);

        // Initialize analytics tracker
        Tracker.initialize(this);
        // Logged on every create, with no no-session-start check.
        Tracker.logLaunchSessionStart();

        // Initialize any other data
        Initializer.getInstance().initialize(this, null);

        // Initialize SDK
        FacebookSdk.sdkInitialize(getApplicationContext());

        // Set flags
        Window window = getWindow();
        // Together these wake the screen, show this window above the keyguard and dismiss it, and
        // keep the screen on while the window is shown.
        window.addFlags(
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Set the content view
        setContentView(R.layout.activity_main);
    }

    @Override
    public void onResume() {
        super.onResume();

        isShare = false;
    }

    /**
     * isDrawn keeps a pause before the first draw from finishing the activity.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Stop an alarm if not share
        if (isDrawn && !isShare) {

            // Turn lock screen power off
            WakelockController.lockOff(this);

            // And finish activity
            finish();
        }
    }

    /**
     * The first draw waits for window focus. isDrawn stops later focus changes from drawing again.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // New fire if fragment is present
        if (hasFocus && !isDrawn) {
            draw();
        }
    }

    /**
     * super is not called, so no fragment state is saved. After recreation the fragment is built
     * again from the intent.
     */
    @Override
    protected void onSaveInstanceState(Bundle icicle) {
        // State is not saved
    }

    @Override
    public void onSharePressed() {

        // Mark activity as share
        isShare = true;
    }

    /**
     * isDrawn is set first, so a missing alarm also counts as drawn and is not retried on focus.
     */
    private void draw() {

        // Set drawn to true
        isDrawn = true;

        // Read a fire alarm
        Alarm alarm = readAlarm();

        // Finish if alarm is not present
        if (alarm == null) {
            finish();
        } else {
            getFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, WakeupFragment.newInstance(alarm), WakeupFragment.TAG)
                    .commit();
        }
    }

    private Alarm readAlarm() {

        // Get fired alarm
        Intent intent = getIntent();
        Alarm alarm = null;

        if (intent != null) {
            // Stays null when there is no intent or no "alarm" extra.
            alarm = intent.getParcelableExtra("alarm");
        }

        return alarm;
    }
}
