/*
 * Robolectric tests of MainActivity's launch paths. They cover the first-run introduction and its
 * switch to the alarm list, the included stories and how often they load, and the debug screen
 * that edits and speaks a story. They also cover the prompt to install the speech app, and
 * launches left or closed before the activity has finished preparing. Each test starts from the US
 * locale so day names and strings match the English text.
 */
package com.lorvirio.alearny;

import static com.lorvirio.alearny.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.SeekBar;

import com.lorvirio.alearny.activity.MainActivity;
import com.lorvirio.alearny.database.DatabaseController;
import com.lorvirio.alearny.fragment.DebugFragment;
import com.lorvirio.alearny.model.Story;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        Locale.setDefault(Locale.US);
    }

    @Test
    public void firstLaunchShowsIntroductionThenListWithPresetAlarms() {
        // A first launch shows the introduction, and not yet the list.
        MainActivity activity = launch().get();
        assertNotNull(fragment(activity, "fragment.introduction"));
        assertNull(fragment(activity, "fragment.alarmlist"));

        click(activity, R.id.button_lets_start);

        assertNotNull(fragment(activity, "fragment.alarmlist"));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list_alarms);
        // Let's start creates two preset alarms, weekdays first, and schedules both.
        assertEquals(2, list.getChildCount());
        assertEquals("Mon, Tue, Wed, Thu, Fri", text(activity, R.id.text_repeat));
        assertEquals("Sun, Sat", ((android.widget.TextView) list.getChildAt(1).findViewById(R.id.text_repeat)).getText().toString());
        assertEquals(2, scheduledAlarms().size());
    }

    @Test
    public void includedStoriesAreLoadedOnceAndNameTheNextStory() {
        MainActivity activity = launchToList().get();
        DatabaseController database = new DatabaseController(activity);
        List<Story> stories = database.selectStories();
        // Three stories come with the app, and the message names the lighthouse story as the next
        // one.
        assertEquals(3, stories.size());
        assertTrue(text(activity, R.id.text_message).contains("Your story: the lighthouse keeper"));

        // A second load would replace the stories, and with them this date
        Story first = stories.get(0);
        first.setDate("2026-01-01");
        database.updateStory(first);
        launch();

        // After a second launch, both the count and the date are unchanged.
        assertEquals(3, database.countStories());
        assertEquals("2026-01-01", database.selectStories().get(0).getDate());
    }

    @Test
    public void debugScreenBrowsesAndPlaysTheStoredStories() {
        // EXTRA_DEBUG opens the debug screen, showing the first stored story.
        Intent intent = new Intent(app(), MainActivity.class).putExtra(MainActivity.EXTRA_DEBUG, true);
        MainActivity activity = launch(intent).get();
        assertNotNull(fragment(activity, DebugFragment.TAG));
        assertEquals("The Lighthouse Keeper", text(activity, R.id.title));

        // Next and prev step forward and back through the stored stories.
        click(activity, R.id.next);
        assertEquals("The Lost Button", text(activity, R.id.title));
        click(activity, R.id.prev);
        assertEquals("The Lighthouse Keeper", text(activity, R.id.title));

        ((EditText) activity.findViewById(R.id.title)).setText("Edited title");
        ((EditText) activity.findViewById(R.id.story)).setText("Edited story");
        ((SeekBar) activity.findViewById(R.id.rate)).setProgress(15);
        ((SeekBar) activity.findViewById(R.id.pitch)).setProgress(8);
        // Rate progress is shown in tenths, so 15 reads as 1.5.
        assertEquals("1.5", text(activity, R.id.rate_value));
        // Play speaks the edited fields, not the stored story: title first, then story.
        click(activity, R.id.play);
        TextToSpeech tts = speechReady();

        assertEquals(Arrays.asList("Edited title", "Edited story"), shadowOf(tts).getSpokenTextList());
        // Rate and pitch are read from TextToSpeech's private mParams bundle, which holds them
        // scaled by 100: rate 1.5 becomes 150, and pitch progress 8 becomes 80.
        Bundle params = ReflectionHelpers.getField(tts, "mParams");
        assertEquals(150, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        assertEquals(80, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));

        click(activity, R.id.stop);
        // Stop halts speech on the same engine.
        assertTrue(shadowOf(tts).isStopped());
    }

    @Test
    public void withoutSpeechEngineTheListPointsToTheSpeechAppAndOffersItsInstall() {
        MainActivity activity = launchToList().get();
        // With no speech engine present, opening the list offers to install the speech app.
        AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.google_tts_install_suggest__text),
                shadowOf(install).getMessage().toString());
        assertTrue(install.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        idle();
        // Accepting opens the store page for the Google speech package.
        assertEquals(Uri.parse("market://details?id=com.google.android.tts"), nextStartedActivity().getData());

        // The list's info line opens the same store page when clicked.
        assertEquals(activity.getString(R.string.info_no_tts__text), text(activity, R.id.text_info));
        click(activity, R.id.text_info);
        assertEquals(Uri.parse("market://details?id=com.google.android.tts"), nextStartedActivity().getData());

        // With the Google speech package installed, no install is offered
        PackageInfo googleTts = new PackageInfo();
        googleTts.packageName = "com.google.android.tts";
        googleTts.applicationInfo = new ApplicationInfo();
        googleTts.applicationInfo.packageName = googleTts.packageName;
        // Registers the package with the shadow package manager so the next launch finds it.
        shadowOf(app().getPackageManager()).installPackage(googleTts);
        launch();
        // The latest dialog is still the first one, so the relaunch raised none.
        assertEquals(install, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void firstLaunchLeftBeforeItIsReadyDrawsOnReturn() {
        // Left for another app: the screen is drawn when the user comes back
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        left.pause().saveInstanceState(new Bundle()).stop();
        // The introduction is added while the activity is stopped, and the test waits for that
        // before bringing it back.
        idleUntil(() -> fragment(left.get(), "fragment.introduction") != null);
        left.restart().start().resume();
        assertTrue(visible(left.get(), R.id.button_lets_start));
    }

    @Test
    public void firstLaunchClosedBeforeItIsReadyDrawsNothing() {
        // Closed with back
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        closed.get().finish();
        // The activity is finished and destroyed before its preparation completes.
        closed.pause().stop().destroy();
        // Ready: it has started the story sync, and then draws
        idleUntil(() -> shadowOf(app()).peekNextStartedService() != null);
        // A destroyed activity gets neither the introduction nor the install dialog.
        assertNull(fragment(closed.get(), "fragment.introduction"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
