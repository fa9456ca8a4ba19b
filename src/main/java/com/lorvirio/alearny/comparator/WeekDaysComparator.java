/*
 * Orders day-of-week integers by the position ClockUtil assigns to each day rather than by their
 * raw values, so a sort follows that position order.
 */
package com.lorvirio.alearny.comparator;

import com.lorvirio.alearny.util.ClockUtil;

import java.util.Comparator;

public class WeekDaysComparator implements Comparator<Integer> {
    @Override
    public int compare(Integer lhs, Integer rhs) {
        int lPosition = ClockUtil.getDayPositionByDayOfWeek(lhs);
        int rPosition = ClockUtil.getDayPositionByDayOfWeek(rhs);
        return lPosition < rPosition ? -1 : lPosition > rPosition ? 1 : 0;
    }
}
