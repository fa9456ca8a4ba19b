/*
 * Keeps the database, the AlarmManager wakeups and analytics in step when alarms are saved,
 * deleted, toggled, rung or snoozed. Each change writes the database, then cancels or sets the
 * wakeup through WakeupUtil. Saves and deletes also refresh the total and active alarm counts in
 * UserProperties and log a Tracker event. Snoozes use a throwaway alarm with a fixed id instead of
 * a stored row.
 */
package com.lorvirio.alearny.util;

import android.content.Context;

import com.lorvirio.alearny.analytics.Tracker;
import com.lorvirio.alearny.analytics.UserProperties;
import com.lorvirio.alearny.database.DatabaseController;
import com.lorvirio.alearny.model.Alarm;

import java.util.Calendar;

public class AlarmUtil {
    public static final int SNOOZE_MINUTES = 10;
    /**
     * Fixed id used as the PendingIntent request code, so at most one snooze is pending;
     * WakeupReciever skips the database check for it.
     */
    public static final long SNOOZE_ALARM_ID = -100;

    public static void saveAlarm(Context context, Alarm alarm) {
        boolean error;
        DatabaseController databaseController = new DatabaseController(context);

        alarm.setEnabled(true);

        if (alarm.isNew()) {
            long id = databaseController.insertAlarm(alarm);
            // An insert result of -1 is treated as failure; the id is still assigned to the alarm
            // either way.
            error = id == -1;
            alarm.setId(id);

            if(!error) {
                UserProperties userProperties = UserProperties.getInstance();
                userProperties.setAlarmsTotal(databaseController.countAlarms());
                userProperties.setAlarmsActive(databaseController.countAlarmsEnabled());

                Tracker.logAlarmAdded(alarm.getType(),
                        alarm.getRepeat().size(),
                        ClockUtil.formatTime(alarm.getHour(), alarm.getMinute()),
                        alarm.getSetType());
            }
        } else {
            // Cancelling first matters because setWakeup reuses an existing PendingIntent with its
            // old alarm extra. Without this step the edited alarm would fire carrying the previous
            // data.
            WakeupUtil.cancelWakeup(context, alarm);

            int affected = databaseController.updateAlarm(alarm);
            // Zero updated rows counts as failure, and then no wakeup is set below.
            error = affected == 0;

            if(!error) {
                UserProperties userProperties = UserProperties.getInstance();
                userProperties.setAlarmsTotal(databaseController.countAlarms());
                userProperties.setAlarmsActive(databaseController.countAlarmsEnabled());

                Tracker.logAlarmEdited(alarm.getType(),
                        alarm.getRepeat().size(),
                        ClockUtil.formatTime(alarm.getHour(), alarm.getMinute()),
                        alarm.getSetType());
            }
        }

        if(!error) {
            WakeupUtil.setWakeup(context, alarm);
        }
    }

    public static void deleteAlarm(Context context, Alarm alarm) {
        // The wakeup is cancelled before the row is deleted, so a deleted alarm cannot ring later.
        WakeupUtil.cancelWakeup(context, alarm);

        DatabaseController databaseController = new DatabaseController(context);
        databaseController.deleteAlarm(alarm);

        UserProperties userProperties = UserProperties.getInstance();
        userProperties.setAlarmsTotal(databaseController.countAlarms());
        userProperties.setAlarmsActive(databaseController.countAlarmsEnabled());

        Tracker.logAlarmDeleted(alarm.getType(),
                alarm.getSetType(),
                ClockUtil.formatTime(alarm.getHour(), alarm.getMinute()));
    }

    public static void enableAlarm(Context context, Alarm alarm) {
        alarm.setEnabled(true);

        DatabaseController databaseController = new DatabaseController(context);
        databaseController.updateAlarm(alarm);

        WakeupUtil.setWakeup(context, alarm);
    }

    public static void disableAlarm(Context context, Alarm alarm) {
        alarm.setEnabled(false);

        DatabaseController databaseController = new DatabaseController(context);
        databaseController.updateAlarm(alarm);

        WakeupUtil.cancelWakeup(context, alarm);
    }

    public static void awakeAlarm(Context context, Alarm alarm) {
        // Only a stored one-time alarm is switched off after ringing; repeating alarms stay
        // enabled for their next day.
        if(!alarm.isRegular() && !alarm.isNew()) {
            alarm.setEnabled(false);
            AlarmUtil.disableAlarm(context, alarm);
        }
    }

    public static void snoozeAlarm(Context context, Alarm alarm) {

        if(!alarm.isRegular() && !alarm.isNew()) {
            alarm.setEnabled(false);
            AlarmUtil.disableAlarm(context, alarm);
        }

        Calendar calendar = Calendar.getInstance();
        // Ten minutes from now, e.g. 23:55 gives 00:05; setWakeup then sees today's 00:05 as past
        // and moves it to tomorrow.
        calendar.add(Calendar.MINUTE, SNOOZE_MINUTES);

        Alarm snoozeAlarm = new Alarm();
        snoozeAlarm.setId(SNOOZE_ALARM_ID);
        snoozeAlarm.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        snoozeAlarm.setMinute(calendar.get(Calendar.MINUTE));

        // Cancelling first drops any earlier snooze under the same id and replaces its extras
        // before the new time is set.
        WakeupUtil.cancelWakeup(context, snoozeAlarm);
        WakeupUtil.setWakeup(context, snoozeAlarm);
    }

    public static void removeSnoozedAlarm(Context context) {
        Alarm alarm = new Alarm();
        alarm.setId(SNOOZE_ALARM_ID);
        // Only the id matters here, since PendingIntent matching ignores the alarm extra.
        WakeupUtil.cancelWakeup(context, alarm);
    }

}
