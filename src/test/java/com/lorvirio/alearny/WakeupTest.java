/*
 * Exercises the wake-up flow of a stored alarm under Robolectric. Alarms are saved through
 * AlarmUtil and fired through the shadow AlarmManager, and WakeupActivity is built from the intent
 * that was captured. Ringing is read from the vibrator shadow and speech from the TextToSpeech
 * shadow. Scheduled alarms are matched by PendingIntent request code, and stories are read
 * straight from DatabaseController. The tests cover snooze and awake, sharing, an empty story
 * table, and the rating dialog shown when the list is opened after an alarm.
 */
package com.lorvirio.alearny;

import static com.lorvirio.alearny.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.lorvirio.alearny.activity.MainActivity;
import com.lorvirio.alearny.activity.WakeupActivity;
import com.lorvirio.alearny.database.DatabaseController;
import com.lorvirio.alearny.fragment.StorytellFragment;
import com.lorvirio.alearny.model.Alarm;
import com.lorvirio.alearny.model.Story;
import com.lorvirio.alearny.util.AlarmUtil;
import com.lorvirio.alearny.view.RateAppDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class WakeupTest {

    @Before
    public void setUp() {
        Locale.setDefault(Locale.US);
        // Same device setup as the trial tests: the engine and playable media must exist before
        // any activity starts.
        installSpeechEngine();
        playableMedia(1000);
    }

    /** Opens the wake-up screen for the first alarm, as the alarm receiver does. */
    private static ActivityController<WakeupActivity> wakeUp(MainActivity main) {
        // selectAlarms() must not be empty, so callers launch to the list first, which seeds the
        // preset alarms.
        Intent intent = new Intent(main, WakeupActivity.class).putExtra("alarm", new DatabaseController(main).selectAlarms().get(0));
        // setup() is followed by windowFocusChanged(true) so the activity also sees its window
        // gain focus.
        ActivityController<WakeupActivity> controller = Robolectric.buildActivity(WakeupActivity.class, intent)
                .setup().windowFocusChanged(true);
        idleUntil(() -> controller.get().findViewById(R.id.button_awake) != null);
        return controller;
    }

    /**
     * ShadowDialog keeps every dialog shown during the test, so filtering by RateAppDialog counts
     * rating prompts across several launches.
     */
    private static Object[] rateDialogs() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof RateAppDialog).toArray();
    }

    @Test
    public void alarmWakesWithRingAndSpeechSnoozesThenAwakeReadsTheStory() {
        MainActivity main = launchToList().get();
        // Reads the story the database serves for today before the alarm fires, so the wake-up
        // title can be compared with it.
        Story story = new DatabaseController(main).selectStoryNext(new Date());
        // The alarm is five minutes ahead, so the AlarmManager holds a real entry for it, which
        // scheduled() finds by alarm id as the request code.
        Alarm alarm = savedAlarmIn(5);

        // The alarm manager fires the alarm: the receiver opens the wake-up screen
        shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).fireAlarm(scheduled(alarm.getId()));
        // Idling delivers the receiver's broadcast, which starts WakeupActivity and takes a wake
        // lock that is still held when the screen opens.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = nextStartedActivity();
        assertEquals(WakeupActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        WakeupActivity wakeup = Robolectric.buildActivity(WakeupActivity.class, intent)
                .setup().windowFocusChanged(true).get();
        idleUntil(() -> wakeup.findViewById(R.id.wakeup_title) != null);
        assertEquals(story.getTitle(), text(wakeup, R.id.wakeup_title));
        assertFalse(text(wakeup, R.id.wakeup_time).isEmpty());
        assertTrue(ringing(wakeup));

        // Between rings it speaks an intro phrase
        TextToSpeech introSpeech = speechReady();
        // 1100 ms covers one 1000 ms ringtone play. After it, one of the intro_phrases is spoken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(Arrays.asList(wakeup.getResources().getStringArray(R.array.intro_phrases))
                .contains(shadowOf(introSpeech).getLastSpokenText()));

        click(wakeup, R.id.button_snooze);
        ShadowAlarmManager.ScheduledAlarm snooze = scheduled(AlarmUtil.SNOOZE_ALARM_ID);
        assertNotNull(snooze);
        // Snooze uses the fixed SNOOZE_ALARM_ID. Integer division truncates and a little time
        // passes, so 10 minutes ahead reads as 9 or 10; for example, 599 s gives 9.
        long minutesOn = (snooze.triggerAtTime - System.currentTimeMillis()) / 60000;
        assertTrue(minutesOn >= 9 && minutesOn <= 10);
        // After snooze, the title changes from the story title to a countdown.
        assertTrue(text(wakeup, R.id.wakeup_title).startsWith("Next alarm in"));

        click(wakeup, R.id.button_awake);
        // Awake after a snooze cancels the pending snooze and disables the one-time alarm in the
        // database.
        assertEquals(null, scheduled(AlarmUtil.SNOOZE_ALARM_ID));
        DatabaseController database = new DatabaseController(wakeup);
        assertFalse(enabled(alarm));
        assertNotNull(fragment(wakeup, StorytellFragment.TAG));
        TextToSpeech storySpeech = speechReady();
        assertEquals(Arrays.asList(story.getTitle(), story.getStory()), shadowOf(storySpeech).getSpokenTextList());
        // The first row of selectStories must now carry today's date, formatted by
        // formatStoryDate.
        assertEquals(DatabaseController.formatStoryDate(new Date()), database.selectStories().get(0).getDate());

        // OK opens the list, which asks once for a rating
        click(wakeup, R.id.button_ok);
        assertTrue(wakeup.isFinishing());
        Intent list = nextStartedActivity();
        // The list is started with EXTRA_NO_SESSION_START set, and launching MainActivity from it
        // shows exactly one RateAppDialog.
        assertTrue(list.getBooleanExtra(MainActivity.EXTRA_NO_SESSION_START, false));
        launch(list);
        assertEquals(1, rateDialogs().length);
        Dialog dialog = (Dialog) rateDialogs()[0];
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.button_nothanks).performClick());
        assertFalse(dialog.isShowing());
        // After No thanks, a second launch from the same intent shows no new dialog, so the count
        // stays at one.
        launch(list);
        assertEquals(1, rateDialogs().length);
    }

    @Test
    public void storyIsSharedToOtherAppsFacebookAndTwitter() {
        MainActivity main = launchToList().get();
        Story story = new DatabaseController(main).selectStoryNext(new Date());
        ActivityController<WakeupActivity> controller = wakeUp(main);
        WakeupActivity wakeup = controller.get();
        click(wakeup, R.id.button_awake);

        click(wakeup, R.id.button_share);
        Intent chooser = nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The chooser wraps an ACTION_SEND whose text is the title, a colon, the story and the
        // short link.
        assertEquals(story.getTitle() + ": " + story.getStory() + " https://goo.gl/yQeF66",
                send.getStringExtra(Intent.EXTRA_TEXT));
        // Sharing leaves the wake-up screen open
        controller.pause();
        assertFalse(wakeup.isFinishing());
        controller.resume();

        // These buttons go through ShareDialog and TweetComposer, which start plain intents that
        // the shadow application records.
        click(wakeup, R.id.button_facebook);
        Intent facebook = nextStartedActivity();
        assertEquals(Intent.ACTION_SEND, facebook.getAction());
        assertEquals("com.facebook.katana", facebook.getPackage());
        assertEquals(story.getTitle() + ": " + story.getStory()
                        + " https://play.google.com/store/apps/details?id=com.lorvirio.alearny",
                facebook.getStringExtra(Intent.EXTRA_TEXT));

        click(wakeup, R.id.button_twitter);
        Intent twitter = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, twitter.getAction());
        assertEquals("twitter.com", twitter.getData().getHost());
        // The tweet text is only the story; the short link goes in its own url parameter.
        assertEquals(story.getStory(), twitter.getData().getQueryParameter("text"));
        assertEquals("https://goo.gl/yQeF66", twitter.getData().getQueryParameter("url"));
    }

    @Test
    public void alarmWithoutStoriesKeepsRingingBetweenIntroPhrases() {
        MainActivity main = launchToList().get();
        // Deletes every row of the stories table directly through SQLite, leaving the alarms in
        // place, so the wake-up screen has no story to serve.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getDatabasePath("alearny.db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        db.delete("stories", null, null);
        db.close();
        WakeupActivity wakeup = wakeUp(main).get();
        TextToSpeech tts = speechReady();

        // The second round would speak the story's title: with none, it speaks a phrase
        for (int round = 1; round <= 2; round++) {
            // Each 1100 ms step passes one 1000 ms ring and adds exactly one spoken text, so after
            // round 1 there is one and after round 2 there are two, while the vibration never
            // stops.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            assertEquals(round, shadowOf(tts).getSpokenTextList().size());
            assertTrue(ringing(wakeup));
        }
    }

    @Test
    public void rateWithoutAStoreAppOpensTheStorePageInTheBrowser() {
        launchToList();
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(browser, web);
        // checkActivities(true) makes startActivity fail for intents that no registered activity
        // handles, so only the https browser filter can take the rating link.
        shadowOf(app()).checkActivities(true);

        // Back from an alarm, the list asks for a rating
        launch(new Intent(app(), MainActivity.class).putExtra(MainActivity.EXTRA_NO_SESSION_START, true));
        // The rating prompt is the first RateAppDialog that was shown.
        Dialog dialog = (Dialog) rateDialogs()[0];
        // Rate dismisses the dialog. With only the browser able to handle it, the started intent
        // carries the https store page.
        assertTrue(dialog.findViewById(R.id.button_rate).performClick());
        assertFalse(dialog.isShowing());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.lorvirio.alearny"),
                nextStartedActivity().getData());
    }
}
