/*
 * Robolectric tests of the alarm list screen, each starting from the list that launchToList brings
 * up with its two preset alarms: id 1, weekdays at 7:00, and id 2, Sunday and Saturday at 10:00.
 * Rows are read through the RecyclerView's laid-out children. Storage is checked through a
 * separate DatabaseController, and scheduling through the shadow alarm manager. The add and edit
 * screen is the fragment found by AlarmFragment.TAG, and clicks on it are followed by idle()
 * before results are checked. Alarms changed through AlarmUtil outside the screen only show after
 * the list-update broadcast.
 */
package com.lorvirio.alearny;

import static com.lorvirio.alearny.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lorvirio.alearny.activity.MainActivity;
import com.lorvirio.alearny.database.DatabaseController;
import com.lorvirio.alearny.fragment.AlarmFragment;
import com.lorvirio.alearny.fragment.AlarmlistFragment;
import com.lorvirio.alearny.model.Alarm;
import com.lorvirio.alearny.util.AlarmUtil;
import com.lorvirio.alearny.util.ClockUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AlarmListTest {

    private ActivityController<MainActivity> main;
    private MainActivity activity;
    private DatabaseController database;

    @Before
    public void setUp() {
        // The US locale gives English day names and puts Sunday first, which the expected "Sun,
        // Sat" text and the Monday and Wednesday picks in the add test rely on.
        Locale.setDefault(Locale.US);
        main = launchToList();
        activity = main.get();
        // Reads the alarms the app stored, independent of what the list shows.
        database = new DatabaseController(activity);
    }

    /**
     * Only laid-out children count, and getChildAt answers null past the last one, so a missing
     * row fails where it is first used.
     */
    private View row(int position) {
        return ((RecyclerView) activity.findViewById(R.id.list_alarms)).getChildAt(position);
    }

    private int rows() {
        return ((RecyclerView) activity.findViewById(R.id.list_alarms)).getChildCount();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private String time(int hour, int minute) {
        return ClockUtil.formatTime(activity, ClockUtil.getCalendar(hour, minute).getTime());
    }

    /** The alarm screen; editing adds it on top of the list. */
    private View alarmScreen() {
        // Throws a NullPointerException when no fragment has that tag, so it is only called while
        // the alarm screen is open.
        return fragment(activity, AlarmFragment.TAG).getView();
    }

    private void clickOnAlarmScreen(int id) {
        // performClick answers false when the view has no click listener, so the assertion catches
        // a button wired to nothing.
        assertTrue(alarmScreen().findViewById(id).performClick());
        idle();
    }

    private String message() {
        return TestSupport.text(activity, R.id.text_message);
    }

    /**
     * Scans every stored alarm rather than looking one up, and answers null once the alarm is
     * deleted, which the delete check relies on.
     */
    private Alarm stored(long id) {
        for (Alarm alarm : database.selectAlarms()) {
            if (alarm.getId() == id) {
                return alarm;
            }
        }
        return null;
    }

    private void listUpdated() {
        // Sends the list-update action so the list and its message are redrawn after AlarmUtil
        // changes made outside the screen.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(AlarmlistFragment.ACTION_ALARMLIST_UPDATE));
        idle();
    }

    @Test
    public void listShowsAlarmsByTimeWithRepeatsAndTheNextWakeup() {
        Alarm oneTime = savedAlarmIn(1);
        // Disabling both presets leaves the one-time alarm as the only enabled one, so the wake-up
        // message must name its time.
        AlarmUtil.disableAlarm(activity, stored(1));
        AlarmUtil.disableAlarm(activity, stored(2));
        listUpdated();

        // Sorted by time; the sort keeps the stored order of equal times
        List<Object[]> expected = new ArrayList<>(Arrays.asList(
                new Object[]{7 * 60, time(7, 0), "Mon, Tue, Wed, Thu, Fri"},
                new Object[]{10 * 60, time(10, 0), "Sun, Sat"},
                new Object[]{oneTime.getHour() * 60 + oneTime.getMinute(),
                        time(oneTime.getHour(), oneTime.getMinute()), "One time"}));
        // The sort key is minutes since midnight, so 7:00 is 420 and 10:00 is 600; the one-time
        // alarm falls wherever its own time puts it.
        expected.sort((a, b) -> Integer.compare((Integer) a[0], (Integer) b[0]));
        assertEquals(3, rows());
        for (int i = 0; i < 3; i++) {
            assertEquals(expected.get(i)[1], text(row(i), R.id.text_time));
            assertEquals(expected.get(i)[2], text(row(i), R.id.text_repeat));
        }

        assertTrue(message(), message().startsWith("Next wake-up at " + time(oneTime.getHour(), oneTime.getMinute())));
        assertTrue(message(), message().contains(" minutes.\nYour story: the lighthouse keeper"));

        // With no enabled alarm left, the message falls back to the no-alarms string.
        AlarmUtil.disableAlarm(activity, oneTime);
        listUpdated();
        assertEquals(activity.getString(R.string.message_wakeup_no_alarms), message());
    }

    @Test
    public void switchTogglesTheAlarmItsScheduleAndTheMessage() {
        // Row 0 is alarm 1, because 7:00 sorts before 10:00.
        View weekdays = row(0);
        assertEquals(2, scheduledAlarms().size());

        // The same view is clicked twice. The first click switches alarm 1 off, drops its schedule
        // and moves the next wake-up to the 10:00 alarm; the second click restores both.
        assertTrue(weekdays.findViewById(R.id.switch_enabled).performClick());
        assertFalse(stored(1).isEnabled());
        assertEquals(1, scheduledAlarms().size());
        assertTrue(message().startsWith("Next wake-up at " + time(10, 0)));

        assertTrue(weekdays.findViewById(R.id.switch_enabled).performClick());
        assertTrue(stored(1).isEnabled());
        assertEquals(2, scheduledAlarms().size());
    }

    @Test
    public void addSavesAndSchedulesANewAlarmAndCancelSavesNothing() {
        click(activity, R.id.button_add_alarm);
        assertNotNull(fragment(activity, AlarmFragment.TAG));
        // A new alarm has nothing to delete, so the delete button is hidden.
        assertEquals("New alarm", text(alarmScreen(), R.id.text_message));
        assertEquals(View.GONE, alarmScreen().findViewById(R.id.button_delete).getVisibility());
        TimePicker picker = (TimePicker) alarmScreen().findViewById(R.id.time);
        picker.setCurrentHour(6);
        picker.setCurrentMinute(15);
        ViewGroup days = (ViewGroup) alarmScreen().findViewById(R.id.weekdays);
        // Under the US locale the day buttons start at Sunday, so children 1 and 3 are Monday and
        // Wednesday, stored as Calendar values 2 and 4.
        assertTrue(days.getChildAt(1).performClick());
        assertTrue(days.getChildAt(3).performClick());
        clickOnAlarmScreen(R.id.button_save);

        assertNull(fragment(activity, AlarmFragment.TAG));
        // The first added alarm takes id 3, after the two presets.
        Alarm added = stored(3);
        assertEquals(6, added.getHour());
        assertEquals(15, added.getMinute());
        assertEquals("[2, 4]", added.getRepeat().toString());
        assertEquals(3, scheduledAlarms().size());
        assertEquals(3, rows());
        // 6:15 sorts ahead of 7:00, so the new alarm is row 0.
        assertEquals(time(6, 15), text(row(0), R.id.text_time));
        assertEquals("Mon, Wed", text(row(0), R.id.text_repeat));

        click(activity, R.id.button_add_alarm);
        // Cancel closes the screen without saving, so the count stays at three.
        clickOnAlarmScreen(R.id.button_cancel);
        assertNull(fragment(activity, AlarmFragment.TAG));
        assertEquals(3, database.countAlarms());
    }

    @Test
    public void editUpdatesTheAlarmAndDeleteAsksFirst() {
        // Clicking a row's layout, not its switch, opens the alarm screen to edit that alarm.
        assertTrue(row(0).findViewById(R.id.layout_alarm).performClick());
        idle();
        // The screen turns off and on again
        main.pause().resume();
        assertEquals("Edit alarm", text(alarmScreen(), R.id.text_message));
        // When editing, cancel is hidden instead of delete.
        assertEquals(View.GONE, alarmScreen().findViewById(R.id.button_cancel).getVisibility());
        TimePicker picker = (TimePicker) alarmScreen().findViewById(R.id.time);
        // The picker opens on the alarm's stored hour.
        assertEquals(7, (int) picker.getCurrentHour());
        picker.setCurrentMinute(30);
        clickOnAlarmScreen(R.id.button_save);

        assertEquals(30, stored(1).getMinute());
        assertEquals(time(7, 30), text(row(0), R.id.text_time));
        List<ShadowAlarmManager.ScheduledAlarm> alarms = scheduledAlarms();
        assertEquals(2, alarms.size());
        Calendar trigger = Calendar.getInstance();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            // Alarm 1's schedule is found by its PendingIntent request code, which the test
            // expects to equal the alarm id.
            if (shadowOf(alarm.operation).getRequestCode() == 1) {
                trigger.setTimeInMillis(alarm.triggerAtTime);
            }
        }
        // Saving reschedules the alarm, so its trigger time now falls on minute 30.
        assertEquals(30, trigger.get(Calendar.MINUTE));

        assertTrue(row(0).findViewById(R.id.layout_alarm).performClick());
        idle();
        clickOnAlarmScreen(R.id.button_delete);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Delete only asks at first: the count is still two until the dialog's positive button is
        // pressed.
        assertEquals(2, database.countAlarms());
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        idle();
        // Confirming removes alarm 1 from the database, from the schedule and from the list.
        assertNull(stored(1));
        assertEquals(1, scheduledAlarms().size());
        assertEquals(1, rows());
    }
}
