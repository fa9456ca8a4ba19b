/*
 * Handles a fired wakeup. It drops alarms deleted since they were scheduled, reschedules repeating
 * alarms for the same time tomorrow, and opens WakeupActivity under a wake lock when the alarm
 * should ring today.
 */
package com.lorvirio.alearny.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvirio.alearny.activity.WakeupActivity;
import com.lorvirio.alearny.controller.WakelockController;
import com.lorvirio.alearny.database.DatabaseController;
import com.lorvirio.alearny.model.Alarm;
import com.lorvirio.alearny.util.AlarmUtil;
import com.lorvirio.alearny.util.WakeupUtil;

import java.util.Calendar;

public class WakeupReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      Alarm alarm = intent.getParcelableExtra("alarm");

        boolean open = false;

        if(!isValid(context, alarm)) {
            WakeupUtil.cancelWakeup(context, alarm);
        } else {
            if (alarm.isRegular()) {
                // Repeating alarms fire daily. At fire time the scheduled minute is already past,
                // so setWakeup lands on tomorrow, and the day check below decides whether to ring
                // today.
                WakeupUtil.setWakeup(context, alarm);

                int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                open = alarm.getRepeat().contains(today);
            } else {
                open = true;
            }

            if (open) {
                WakelockController.lockOn(context);
                // Open activity
                Intent wakeup = new Intent(context, WakeupActivity.class);
                wakeup.putExtra("alarm", alarm);
                // Required because the activity is started from a receiver context, not from an
                // activity.
                wakeup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(wakeup);
            }
        }
    }

    private boolean isValid(Context context, Alarm alarm) {
        boolean valid = true;

        // Alarms reported as new, and the snooze alarm, have no stored row, so they skip the
        // existence check and count as valid.
        if(!alarm.isNew() && alarm.getId() != AlarmUtil.SNOOZE_ALARM_ID) {
            DatabaseController databaseController = new DatabaseController(context);
            valid = databaseController.isAlarmExist(alarm);
        }

        return valid;
    }

}
