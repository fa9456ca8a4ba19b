package com.lorvirio.alearny.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lorvirio.alearny.AppSettings;
import com.lorvirio.alearny.R;
import com.lorvirio.alearny.analytics.Initializer;
import com.lorvirio.alearny.analytics.Tracker;
import com.lorvirio.alearny.controller.SyncController;
import com.lorvirio.alearny.database.DatabaseController;
import com.lorvirio.alearny.fragment.AlarmlistFragment;
import com.lorvirio.alearny.fragment.DebugFragment;
import com.lorvirio.alearny.fragment.IntroductionFragment;
import com.lorvirio.alearny.model.Story;
import com.lorvirio.alearny.service.UpdateService;
import com.lorvirio.alearny.util.PackageUtil;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.google.gson.Gson;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Arrays;

/**
 * Launcher screen. It sets up settings, bundled stories, analytics and SDKs, then shows the debug,
 * alarm list or introduction screen once the Initializer is ready.
 */
public class MainActivity extends Activity {

    /**
     * When true, the launch session-start event is not logged, and the flag is passed on to the
     * alarm list.
     */
    public static final String EXTRA_NO_SESSION_START = "extra.no_session_start";
    public static final String EXTRA_DEBUG = "extra.debug";

    private static final String STORIES_FILE = "stories/included.json";

    private static final int MESSAGE_DRAW = 1;

    /**
     * Created on the main thread, so draw always runs there. Messages that arrive after the
     * activity starts finishing are dropped.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == MESSAGE_DRAW && !isFinishing()) {
                draw();
            }
        }
    };

    private boolean noSessionStart;
    private boolean debug;

    /**
     * Order matters: AppSettings is initialized before loadStories, which throws without it.
     * Session start is logged once, either here after setContentView when the Initializer was
     * already ready, or from the listener.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get boolean for no session start
        noSessionStart = getIntent().getBooleanExtra(EXTRA_NO_SESSION_START, false);
        debug = getIntent().getBooleanExtra(EXTRA_DEBUG, false);

        // Initialize Crashlytics
        Fabric.with(this, new Crashlytics());

        // Initialize application settings
        AppSettings.getInstance().initialize(this);

        // Load the included stories on first launch
        loadStories();

        // Initialize analytics tracker
        Tracker.initialize(this);

        // Initialize Facebook SDK
        FacebookSdk.sdkInitialize(getApplicationContext());

        // Get initializer
        Initializer initializer = Initializer.getInstance();

        // In this branch draw runs before setContentView. Its transaction is only scheduled by
        // commit, so content_frame exists by the time it executes.
        if (initializer.wasInitialized()) {

            // With initialized support
            initializer.initialize(this, null);

            // Synchronize
            synchronize();

            // Draw now if was initialized
            draw();
        } else {

            // Wait for initialization before drawing
            initializer.initialize(this, new Initializer.OnInitializedListener() {
                // Drawing is posted through the handler, so it runs on the main thread and is
                // skipped if the activity is finishing by then.
                @Override
                public void onInitialized() {

                    // Send analytics about launch session start
                    if (!noSessionStart) {
                        Tracker.logLaunchSessionStart();
                    }

                    // Synchronize
                    synchronize();

                    // Send to draw
                    handler.sendEmptyMessage(MESSAGE_DRAW);
                }
            });
        }

        // Set the appropriate layout
        setContentView(R.layout.activity_main);

        // Send analytics about launch session start if was initialized
        if (Initializer.getInstance().wasInitialized() && !noSessionStart) {
            Tracker.logLaunchSessionStart();
        }
    }

    private void synchronize() {

        // Start an update service
        startService(new Intent(this, UpdateService.class));
    }

    /**
     * The flag is set before reading, so the bundled stories are read at most once, even when
     * reading throws.
     */
    private void loadStories() {

        // Get settings
        AppSettings settings = AppSettings.getInstance();

        // Load stories if never loaded before
        if (!settings.isStoriesLoaded()) {

            // Set stories was loaded
            settings.setStoriesLoaded();

            // Stories are stored under the lower-cased language of SyncController.LOCALE_DEFAULT.
            try {
                Gson gson = new Gson();

                // Get asset manager
                AssetManager assets = getAssets();

                // Create database controller
                DatabaseController databaseController = new DatabaseController(MainActivity.this);

                // Open input stream
                InputStream inputStream = assets.open(STORIES_FILE);
                Reader reader = new InputStreamReader(inputStream);

                // Read stories
                Story[] stories = gson.fromJson(reader, Story[].class);
                reader.close();

                // Insert read stories to database
                databaseController.insertStories(Arrays.asList(stories), SyncController.LOCALE_DEFAULT.getLanguage().toLowerCase());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Debug takes precedence; otherwise the alarm list shows once the launched flag is set, and
     * the introduction shows until then. commitAllowingStateLoss lets a late posted draw commit
     * without throwing after state was saved. The TTS check runs on every draw.
     */
    protected void draw() {

        // Begin fragment replace transaction
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        // Select fragment if application was already launched
        if (debug) {
            transaction.replace(R.id.content_frame, new DebugFragment(), DebugFragment.TAG);
        } else if (AppSettings.getInstance().isAlreadyLaunched()) {

            AlarmlistFragment alarmlistFragment = AlarmlistFragment.newInstance(noSessionStart);

            // If was launched, show the main list of alarms
            transaction.replace(R.id.content_frame, alarmlistFragment, AlarmlistFragment.TAG);
        } else {

            // If application launches first time, show introduction fragment
            transaction.replace(R.id.content_frame, new IntroductionFragment(), IntroductionFragment.TAG);
        }

        // Commit changes
        transaction.commitAllowingStateLoss();

        // Check for Google Text-To-Speech service
        checkGoogleTextToSpeechPresence();
    }

    /**
     * Suggests installing the Google TTS package each time it is missing. Declining does nothing
     * and records nothing, so the dialog appears again on the next draw.
     */
    protected void checkGoogleTextToSpeechPresence() {

        // Check for Google Text-To-Speech package
        if (!PackageUtil.isPackageInstalled(this, PackageUtil.GOOGLE_TTS)) {

            // Show suggest to install Google Text-To-Speech if package is not present
            new AlertDialog.Builder(this)
                    .setMessage(R.string.google_tts_install_suggest__text)
                    .setPositiveButton(R.string.dialog_button__positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Try to open Google Play
                            try {
                                // The market URI needs an app store to handle it. Without one, the
                                // web link is opened in a browser instead.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PackageUtil.MARKET_URI + PackageUtil.GOOGLE_TTS)));
                            } catch (ActivityNotFoundException e) {

                                // If not present open Google Play through browser
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PackageUtil.MARKET_LINK + PackageUtil.GOOGLE_TTS)));
                            }
                        }
                    })
                    .setNegativeButton(R.string.dialog_button__negative, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Do nothing
                        }
                    })
                    .create()
                    .show();
        }
    }
}
