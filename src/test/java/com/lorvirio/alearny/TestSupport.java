package com.lorvirio.alearny;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import com.lorvirio.alearny.activity.MainActivity;
import com.lorvirio.alearny.database.DatabaseController;
import com.lorvirio.alearny.model.Alarm;
import com.lorvirio.alearny.util.AlarmUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests share: the phone's parts as a test plays them, and waiting for the app's threads. */
public final class TestSupport {

    /**
     * TestSupport has no instances; use its static helpers.
     */
    private TestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper until the condition holds, while the app's own threads run. */
    public static void idleUntil(BooleanSupplier condition) {
        // Gives up after 1000 rounds of at least 10 ms, so about 10 s or more. The condition is
        // checked before each round, so one that already holds costs no waiting.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Idling the looper alone does not let the app's background threads run, so real
                // time must pass between rounds.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than being swallowed.
                throw new AssertionError(e);
            }
        }
        // Runs whatever the last round's thread work posted, so the final check sees it. A
        // condition still false after this fails with "timed out waiting".
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out waiting", condition.getAsBoolean());
    }

    /** An alarm at this time, repeating on these days (none: one time). */
    public static Alarm alarm(int hour, int minute, int... days) {
        Alarm alarm = new Alarm();
        alarm.setHour(hour);
        alarm.setMinute(minute);
        for (int day : days) {
            alarm.getRepeat().add(day);
        }
        return alarm;
    }

    /** A one-time alarm this many minutes on, saved as the alarm screen saves it. */
    public static Alarm savedAlarmIn(int minutes) {
        // Seconds are dropped when the hour and minute are taken. At 12:03:40, five minutes on
        // saves 12:08, which is 4 min 20 s away.
        Calendar time = Calendar.getInstance();
        time.add(Calendar.MINUTE, minutes);
        Alarm alarm = alarm(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
        AlarmUtil.saveAlarm(app(), alarm);
        return alarm;
    }

    /** Starts MainActivity as the launcher does and waits until it has drawn its first fragment. */
    public static ActivityController<MainActivity> launch(Intent intent) {
        // setup() takes the activity through create, start, resume and visible. The first fragment
        // can still come later from the app's threads, hence the wait.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        final MainActivity activity = controller.get();
        idleUntil(() -> activity.getFragmentManager().findFragmentById(R.id.content_frame) != null);
        return controller;
    }

    public static ActivityController<MainActivity> launch() {
        return launch(new Intent(app(), MainActivity.class));
    }

    /** First launch, then "Let's start": the list with the two preset alarms. */
    public static ActivityController<MainActivity> launchToList() {
        ActivityController<MainActivity> controller = launch();
        click(controller.get(), R.id.button_lets_start);
        return controller;
    }

    public static Fragment fragment(Activity activity, String tag) {
        return activity.getFragmentManager().findFragmentByTag(tag);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(Activity activity, int id) {
        // performClick() returns true only if a click listener ran, so a view that ignores the
        // click fails here. An id missing from the layout throws.
        assertTrue(activity.findViewById(id).performClick());
        idle();
    }

    public static String text(Activity activity, int id) {
        // The view must be a TextView, or the cast throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static boolean visible(Activity activity, int id) {
        View view = activity.findViewById(id);
        // A view missing from the layout counts as not visible. Only this view's own flag is
        // checked, not its parents'.
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public static boolean enabled(Alarm alarm) {
        // Alarms are matched by id, so any enabled row with the same id counts.
        return new DatabaseController(app()).selectAlarmsEnabled().stream().anyMatch(a -> a.getId() == alarm.getId());
    }

    /** The alarm rings: the phone vibrates with the ringtone. */
    public static boolean ringing(Activity activity) {
        // Ringing is judged by vibration alone; the sound is not checked.
        return shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    /** Installs a text-to-speech engine on the phone, as a phone with one has it. */
    public static void installSpeechEngine() {
        // Any component will do. It only has to resolve for the engine service action so that
        // TextToSpeech finds an engine.
        ComponentName engine = new ComponentName("com.example.tts", "com.example.tts.Engine");
        shadowOf(app().getPackageManager()).addServiceIfNotPresent(engine);
        shadowOf(app().getPackageManager()).addIntentFilterForService(engine,
                new IntentFilter(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE));
    }

    /** The speech engine answers the app's newest TextToSpeech as ready. */
    public static TextToSpeech speechReady() {
        // Takes the newest instance. Call it only after the code under test has created its
        // TextToSpeech, or an older one is answered.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Runs the speech the app posts in answer to SUCCESS.
        shadowOf(Looper.getMainLooper()).idle();
        return tts;
    }

    /** Lets the media player play any file, as if each lasted this long. */
    public static void playableMedia(int durationMs) {
        // Every data source gets the same duration and a zero preparation delay, so the ringtone's
        // length is set by the test.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    /** How many story syncs have ended: each ends by logging the count it downloaded. */
    public static int syncsDone() {
        // Counts log lines by their prefix only.
        return (int) ShadowLog.getLogsForTag("Alearny.Tracker").stream()
                .filter(log -> log.msg.startsWith("launch_stories_downloaded")).count();
    }

    public static List<ShadowAlarmManager.ScheduledAlarm> scheduledAlarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** The alarm scheduled for this alarm id, or null. */
    public static ShadowAlarmManager.ScheduledAlarm scheduled(long alarmId) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduledAlarms()) {
            // Matches by the PendingIntent's request code. The alarm id is narrowed to int before
            // comparing.
            if (shadowOf(alarm.operation).getRequestCode() == (int) alarmId) {
                return alarm;
            }
        }
        return null;
    }

    public static Intent nextStartedActivity() {
        // Takes the intent off Robolectric's queue, so each start can be read once. Gives null
        // when none is left.
        return shadowOf(app()).getNextStartedActivity();
    }
}
