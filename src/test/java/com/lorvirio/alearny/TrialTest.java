/*
 * Drives the trial alarm end to end under Robolectric. Each test launches MainActivity to its list
 * and clicks the trial button, then builds TrialActivity from the intent the list started. Ringing
 * is read from the vibrator shadow and speech from the TextToSpeech shadow. The tests cover waking
 * with Awake, pausing while it rings, and snoozing then closing the trial row, which must stay
 * hidden after a fresh launch.
 */
package com.lorvirio.alearny;

import static com.lorvirio.alearny.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.speech.tts.TextToSpeech;

import com.lorvirio.alearny.activity.MainActivity;
import com.lorvirio.alearny.activity.TrialActivity;
import com.lorvirio.alearny.fragment.TrialStorytellFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TrialTest {

    @Before
    public void setUp() {
        // Pins the default locale for every test so locale-dependent text and formatting do not
        // vary with the host machine.
        Locale.setDefault(Locale.US);
        // Registered before any activity starts, so the TextToSpeech that the app creates finds an
        // engine service on the shadow package manager.
        installSpeechEngine();
        // Gives every data source a 1000 ms length so the shadow media player accepts the
        // ringtone.
        playableMedia(1000);
    }

    /**
     * Clicking the trial button only records a started intent. The helper checks that it targets
     * TrialActivity and builds that activity from the same intent.
     */
    private static ActivityController<TrialActivity> openTrial(MainActivity main) {
        click(main, R.id.button_trial);
        Intent intent = nextStartedActivity();
        assertEquals(TrialActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<TrialActivity> trial = Robolectric.buildActivity(TrialActivity.class, intent).setup();
        idleUntil(() -> trial.get().findViewById(R.id.wakeup_title) != null);
        return trial;
    }

    @Test
    public void trialRingsThenAwakeReadsTheTrialStory() {
        // The trial uses the built-in trial story from string resources, not a story from the
        // database.
        TrialActivity trial = openTrial(launchToList().get()).get();
        String title = trial.getString(R.string.trial_story__title);
        assertEquals(title, text(trial, R.id.wakeup_title));
        assertTrue(ringing(trial));

        // Awake stops the ringing and adds the story fragment. Speech only begins once speechReady
        // reports the engine ready, and then the title and the story are spoken in that order.
        click(trial, R.id.button_awake);
        assertFalse(ringing(trial));
        assertNotNull(fragment(trial, TrialStorytellFragment.TAG));
        TextToSpeech tts = speechReady();
        assertEquals(Arrays.asList(title, trial.getString(R.string.trial_story__story)),
                shadowOf(tts).getSpokenTextList());

        // OK finishes the trial activity.
        click(trial, R.id.button_ok);
        assertTrue(trial.isFinishing());
    }

    @Test
    public void trialPausedWhileRingingRingsAgainOnResume() {
        ActivityController<TrialActivity> trial = openTrial(launchToList().get());
        // Stopping the activity must silence the vibration, and resuming it must ring again,
        // because Awake has not been pressed yet.
        trial.pause().stop();
        assertFalse(ringing(trial.get()));
        trial.restart().start().resume();
        assertTrue(ringing(trial.get()));

        click(trial.get(), R.id.button_awake);
        assertFalse(ringing(trial.get()));
        assertEquals(Arrays.asList(trial.get().getString(R.string.trial_story__title),
                trial.get().getString(R.string.trial_story__story)), shadowOf(speechReady()).getSpokenTextList());
    }

    @Test
    public void trialSnoozeLeavesTheTrialAndCloseHidesTheRowForGood() {
        ActivityController<MainActivity> main = launchToList();
        // Before any trial run, the close button on the trial row is hidden.
        assertFalse(visible(main.get(), R.id.button_trial_close));
        TrialActivity trial = openTrial(main.get()).get();

        click(trial, R.id.button_snooze);
        assertFalse(ringing(trial));
        assertTrue(trial.isFinishing());

        // Back on the list
        assertTrue(visible(main.get(), R.id.button_trial_close));
        // Closing hides the whole trial row. A brand-new MainActivity keeps it hidden, so the
        // choice outlives this activity instance.
        click(main.get(), R.id.button_trial_close);
        assertFalse(visible(main.get(), R.id.button_trial_layout));
        assertFalse(visible(launch().get(), R.id.button_trial_layout));
    }
}
