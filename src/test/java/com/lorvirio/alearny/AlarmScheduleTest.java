/*
 * Robolectric tests of alarm scheduling and firing. Alarms are saved through AlarmUtil, which the
 * tests expect to schedule them, and fired by sending the alarm straight to WakeupReciever.
 * Whether an alarm fired is judged by whether the receiver starts WakeupActivity with the same
 * alarm, and by what is left in the shadow alarm manager afterwards.
 */
package com.lorvirio.alearny;

import static com.lorvirio.alearny.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.lorvirio.alearny.activity.WakeupActivity;
import com.lorvirio.alearny.database.DatabaseController;
import com.lorvirio.alearny.model.Alarm;
import com.lorvirio.alearny.reciever.WakeupReciever;
import com.lorvirio.alearny.util.AlarmUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/** When alarms are scheduled, fire and open the wake-up screen. */
@RunWith(RobolectricTestRunner.class)
public class AlarmScheduleTest {

    private static Alarm saved(int hour, int minute, int... days) {
        Alarm alarm = alarm(hour, minute, days);
        // Relies on saveAlarm giving the alarm its id, which the tests then read back from the
        // same object.
        AlarmUtil.saveAlarm(app(), alarm);
        return alarm;
    }

    /** What a reboot does to the alarm manager: it forgets every alarm. */
    private static void forgetScheduledAlarms() {
        AlarmManager alarmManager = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduledAlarms()) {
            // Cancels each scheduled PendingIntent and leaves the database untouched, so only
            // stored alarms can bring schedules back.
            alarmManager.cancel(alarm.operation);
        }
        assertEquals(0, scheduledAlarms().size());
    }

    /** Delivers the alarm broadcast; answers the wake-up screen's intent, or null when none opened. */
    private static Intent fire(Alarm alarm) {
        app().sendBroadcast(new Intent(app(), WakeupReciever.class).putExtra("alarm", alarm));
        idle();
        // This is null when the receiver opened no activity.
        Intent opened = nextStartedActivity();
        if (opened != null) {
            assertEquals(WakeupActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(alarm.getId(), ((Alarm) opened.getParcelableExtra("alarm")).getId());
        }
        return opened;
    }

    @Test
    public void bootSchedulesEveryEnabledAlarmAndNoDisabledOne() {
        Alarm on = saved(7, 0, Calendar.MONDAY);
        Alarm off = saved(8, 0);
        // The disabled alarm must stay unscheduled after boot, and with the schedules forgotten,
        // boot has to rebuild them from the database.
        AlarmUtil.disableAlarm(app(), off);
        forgetScheduledAlarms();

        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();

        assertEquals(1, scheduledAlarms().size());
        assertNotNull(scheduled(on.getId()));
    }

    @Test
    public void alarmNoLongerStoredIsCancelledAndOpensNothing() {
        Alarm deleted = saved(7, 0);
        // The alarm is deleted from the database only; its schedule is left in place.
        new DatabaseController(app()).deleteAlarm(deleted);
        assertNotNull(scheduled(deleted.getId()));

        // The receiver finds no stored alarm, so it opens nothing and cancels the schedule.
        assertNull(fire(deleted));
        assertNull(scheduled(deleted.getId()));
    }

    @Test
    public void repeatingAlarmOpensOnlyOnItsDaysAndIsRescheduled() {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        Alarm todays = saved(7, 0, today);
        // today % 7 + 1 is the next weekday: Saturday 7 gives Sunday 1, and Monday 2 gives 3.
        Alarm tomorrows = saved(8, 0, today % 7 + 1);
        forgetScheduledAlarms();

        // Both fires reschedule their alarm, whether or not the day matched.
        assertNotNull(fire(todays));
        assertNotNull(scheduled(todays.getId()));
        assertNull(fire(tomorrows));
        assertNotNull(scheduled(tomorrows.getId()));
    }

    @Test
    public void oneTimeAndSnoozeAlarmsOpenTheWakeupScreen() {
        assertNotNull(fire(saved(7, 0)));
        Alarm snooze = new Alarm();
        // The snooze id opens the wake-up screen even though no such alarm is stored.
        snooze.setId(AlarmUtil.SNOOZE_ALARM_ID);
        assertNotNull(fire(snooze));
    }

    @Test
    public void awakeAndSnoozeDisableOnlyOneTimeAlarms() {
        Alarm repeating = saved(7, 0, Calendar.MONDAY);
        Alarm oneTime = saved(8, 0);

        // Waking or snoozing keeps a repeating alarm enabled, while snoozing schedules a separate
        // alarm under the snooze id.
        AlarmUtil.awakeAlarm(app(), repeating);
        assertTrue(enabled(repeating));
        AlarmUtil.snoozeAlarm(app(), repeating);
        assertTrue(enabled(repeating));
        assertNotNull(scheduled(AlarmUtil.SNOOZE_ALARM_ID));

        // Snoozing a one-time alarm disables it and removes its schedule.
        AlarmUtil.snoozeAlarm(app(), oneTime);
        assertFalse(enabled(oneTime));
        assertNull(scheduled(oneTime.getId()));
    }
}
