/*
 * Schedules and cancels exact AlarmManager wakeups that broadcast to WakeupReciever with the alarm
 * attached. The alarm id, cast to int, is the PendingIntent request code. Matching ignores extras,
 * so each id has at most one pending wakeup.
 */
package com.lorvirio.alearny.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lorvirio.alearny.model.Alarm;
import com.lorvirio.alearny.reciever.WakeupReciever;

import java.util.Calendar;

public class WakeupUtil {

    public static void setWakeup(Context context, Alarm alarm) {
        // Only hour and minute are used, so the wakeup is the next occurrence of that time, e.g.
        // 07:30 requested at 08:00 fires tomorrow at 07:30.
        Calendar calendar = ClockUtil.getCalendar(alarm.getHour(), alarm.getMinute());

        // if we are setting alarm in past, add one day
        if (calendar.before(Calendar.getInstance())) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        Intent wakeupIntent = new Intent(context, WakeupReciever.class);
        wakeupIntent.putExtra("alarm", alarm);

        // Flag 0 returns an existing matching PendingIntent with its original extras, so callers
        // cancel first to replace the alarm data.
        PendingIntent wakeupPending = PendingIntent.getBroadcast(context, (int)alarm.getId(), wakeupIntent, 0);

        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // From API 19 plain set may be delayed for batching, so setExact keeps the ring on time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), wakeupPending);

        } else {
            alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), wakeupPending);
        }
    }

    public static void cancelWakeup(Context context, Alarm alarm) {
        Intent wakeupIntent = new Intent(context, WakeupReciever.class);
        wakeupIntent.putExtra("alarm", alarm);

        // FLAG_CANCEL_CURRENT discards any matching PendingIntent, and cancel then removes alarms
        // registered with an equal intent.
        PendingIntent wakeupPending = PendingIntent.getBroadcast(context, (int)alarm.getId(), wakeupIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(wakeupPending);
    }

}
