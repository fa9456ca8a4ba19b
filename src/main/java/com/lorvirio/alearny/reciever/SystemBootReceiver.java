/*
 * Reloads the enabled alarms from the database and schedules each one again with AlarmManager,
 * which keeps no alarms across a device restart.
 */
package com.lorvirio.alearny.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvirio.alearny.database.DatabaseController;
import com.lorvirio.alearny.model.Alarm;
import com.lorvirio.alearny.util.WakeupUtil;

import java.util.List;

public class SystemBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DatabaseController databaseController = new DatabaseController(context);

        List<Alarm> alarms = databaseController.selectAlarmsEnabled();

        for (Alarm alarm : alarms) {
            // setWakeup schedules only the next occurrence of the hour and minute, so the weekly
            // day filtering is left to WakeupReciever.
            WakeupUtil.setWakeup(context, alarm);
        }
    }

}
