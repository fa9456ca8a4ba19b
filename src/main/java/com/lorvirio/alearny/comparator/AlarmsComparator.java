/*
 * Orders alarms by time of day alone, converting each to minutes since midnight, so 7:05 (425)
 * sorts before 7:30 (450).
 */
package com.lorvirio.alearny.comparator;

import com.lorvirio.alearny.model.Alarm;

import java.util.Comparator;

public class AlarmsComparator implements Comparator<Alarm> {
    @Override
    public int compare(Alarm lhs, Alarm rhs) {
        int lMinutes = lhs.getHour() * 60 + lhs.getMinute();
        int rMinutes = rhs.getHour() * 60 + rhs.getMinute();
        return lMinutes < rMinutes ? -1 : lMinutes > rMinutes ? 1 : 0;
    }
}
