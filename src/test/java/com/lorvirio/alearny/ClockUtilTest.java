/*
 * Tests ClockUtil's date arithmetic and formatting against the real clock. Alarms are built
 * relative to now so the expected delays hold at any hour, and a one-minute window absorbs the
 * seconds already gone. The locale tests switch the default locale to check where the week starts,
 * and tearDown puts US back for the next test.
 */
package com.lorvirio.alearny;

import static com.lorvirio.alearny.TestSupport.alarm;
import static com.lorvirio.alearny.TestSupport.app;
import static com.lorvirio.alearny.TestSupport.savedAlarmIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvirio.alearny.model.Alarm;
import com.lorvirio.alearny.util.AlarmUtil;
import com.lorvirio.alearny.util.ClockUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ClockUtilTest {

    private static final long MINUTE = 60 * 1000L;
    private static final long DAY = 24 * 60 * MINUTE;

    @After
    public void tearDown() {
        Locale.setDefault(Locale.US);
    }

    /**
     * An alarm at the minute this many minutes on, repeating on the week days that follow that
     * minute by these many days. Relative times keep the expectations the same at any hour.
     */
    private static Alarm alarmAt(int minutesOn, int... daysOn) {
        // Times are relative to now: with minutesOn -2 at 00:01, the alarm falls at 23:59 the day
        // before, and daysOn are counted from that day.
        Calendar time = Calendar.getInstance();
        time.add(Calendar.MINUTE, minutesOn);
        Alarm alarm = alarm(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
        for (int days : daysOn) {
            // Cloned so each offset counts from the alarm's minute, not from the previous offset.
            Calendar day = (Calendar) time.clone();
            day.add(Calendar.DAY_OF_YEAR, days);
            alarm.getRepeat().add(day.get(Calendar.DAY_OF_WEEK));
        }
        return alarm;
    }

    /** The alarm's next wake-up comes this long from now, to the minute. */
    private static void assertNextIn(long expected, Alarm alarm) {
        long until = ClockUtil.getNextWakeupDate(alarm).getTime() - System.currentTimeMillis();
        // The wake-up lands on a whole minute, so it comes up to a minute early. At 10:03:40,
        // alarmAt(2) rings at 10:05, 80 seconds on, inside the (60, 120] second window for two
        // minutes.
        assertTrue("next wake-up in " + until + " ms, not " + expected, until > expected - MINUTE && until <= expected);
    }

    @Test
    public void oneTimeAlarmWakesTodayWhileAheadElseTomorrow() {
        assertNextIn(2 * MINUTE, alarmAt(2));
        // Two minutes past, so it waits until tomorrow: one day less two minutes.
        assertNextIn(DAY - 2 * MINUTE, alarmAt(-2));
    }

    @Test
    public void repeatingAlarmWakesTodayWhileAheadElseOnItsNextDayWrappingIntoNextWeek() {
        for (Locale locale : new Locale[]{Locale.US, Locale.FRANCE}) {
            Locale.setDefault(locale);
            // France starts the week on Monday, so the same delays must hold whichever day begins
            // the week.
            assertNextIn(2 * MINUTE, alarmAt(2, 0, 3));
            // Today's time has passed, so the listed day two days on wins over the one four days
            // on.
            assertNextIn(2 * DAY - 2 * MINUTE, alarmAt(-2, 0, 2, 4));
            // With only today's day listed, the next wake-up is next week: seven days less two
            // minutes.
            assertNextIn(7 * DAY - 2 * MINUTE, alarmAt(-2, 0));
            // Yesterday's weekday comes round again in six days.
            assertNextIn(6 * DAY - 2 * MINUTE, alarmAt(-2, -1));
        }
    }

    @Test
    public void weekStartsOnTheLocalesFirstDay() {
        Locale.setDefault(Locale.US);
        // Days are Calendar values, Sunday 1 to Saturday 7; US weeks start on Sunday, so Sunday is
        // listed first even though Monday was added first.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7), ClockUtil.getWeekDaysSorted());
        assertEquals("Sun, Mon", ClockUtil.formatRepeat(app(), alarm(7, 0, Calendar.MONDAY, Calendar.SUNDAY)));

        Locale.setDefault(Locale.UK);
        // UK weeks start on Monday, so Sunday moves to position 7 and position 1 is Monday.
        assertEquals(Arrays.asList(2, 3, 4, 5, 6, 7, 1), ClockUtil.getWeekDaysSorted());
        assertEquals(7, ClockUtil.getDayPositionByDayOfWeek(Calendar.SUNDAY));
        assertEquals(Calendar.MONDAY, ClockUtil.getDayOfWeekByDayPosition(1));
        assertEquals("Mon, Sun", ClockUtil.formatRepeat(app(), alarm(7, 0, Calendar.MONDAY, Calendar.SUNDAY)));
    }

    @Test
    public void nextAlarmIsTheSoonestEnabledOne() {
        savedAlarmIn(-2);
        Alarm soonest = savedAlarmIn(2);
        savedAlarmIn(3);
        // The disabled alarm would come before the soonest one but is skipped.
        AlarmUtil.disableAlarm(app(), savedAlarmIn(1));

        assertEquals(soonest.getId(), ClockUtil.getNextAlarm(app()).getId());
    }

    @Test
    public void wakeupDayAndPeriodNameTodayTomorrowOrTheWeekDayAndHoursOrMinutes() {
        long now = System.currentTimeMillis();
        Date inThreeDays = new Date(now + 3 * DAY);
        assertEquals("today", ClockUtil.nextWakeupDay(app(), new Date(now)));
        assertEquals("tomorrow", ClockUtil.nextWakeupDay(app(), new Date(now + DAY)));
        assertEquals(new SimpleDateFormat("EEEE", Locale.ENGLISH).format(inThreeDays),
                ClockUtil.nextWakeupDay(app(), inThreeDays));

        // The extra half minute absorbs the time that passes before the call, so the count does
        // not drop below three hours or thirty minutes.
        assertEquals("3 hours", ClockUtil.nextWakeupPeriod(app(), new Date(now + 3 * 60 * MINUTE + MINUTE / 2)));
        assertEquals("30 minutes", ClockUtil.nextWakeupPeriod(app(), new Date(now + 30 * MINUTE + MINUTE / 2)));
    }
}
