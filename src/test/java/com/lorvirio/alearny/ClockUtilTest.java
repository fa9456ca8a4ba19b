package com.lorvirio.alearny;

import static com.lorvirio.alearny.TestSupport.alarm;
import static com.lorvirio.alearny.TestSupport.app;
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

    /** Time from now to the alarm's next wake-up. */
    private static long untilNext(Alarm alarm) {
        return ClockUtil.getNextWakeupDate(alarm).getTime() - System.currentTimeMillis();
    }

    private static int dayOfWeek(int daysOn) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, daysOn);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    @Test
    public void oneTimeAlarmWakesTodayWhileAheadElseTomorrow() {
        long untilLate = untilNext(alarm(23, 59));
        assertTrue(untilLate > 0 && untilLate < DAY);
        long untilMidnight = untilNext(alarm(0, 0));
        assertTrue(untilMidnight > 0 && untilMidnight <= DAY);
    }

    @Test
    public void repeatingAlarmWakesTodayWhileAheadElseOnItsNextDayWrappingIntoNextWeek() {
        for (Locale locale : new Locale[]{Locale.US, Locale.FRANCE}) {
            Locale.setDefault(locale);
            int today = dayOfWeek(0);

            assertTrue(untilNext(alarm(23, 59, today, dayOfWeek(2))) < DAY);
            long nextDay = untilNext(alarm(0, 0, today, dayOfWeek(2), dayOfWeek(4)));
            assertTrue(nextDay > DAY && nextDay <= 2 * DAY);
            long nextWeek = untilNext(alarm(0, 0, today));
            assertTrue(nextWeek > 6 * DAY && nextWeek <= 7 * DAY);
            long earlierInWeek = untilNext(alarm(0, 0, dayOfWeek(-1)));
            assertTrue(earlierInWeek > 5 * DAY && earlierInWeek <= 6 * DAY);
        }
    }

    @Test
    public void weekStartsOnTheLocalesFirstDay() {
        Locale.setDefault(Locale.US);
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7), ClockUtil.getWeekDaysSorted());
        assertEquals("Sun, Mon", ClockUtil.formatRepeat(app(), alarm(7, 0, Calendar.MONDAY, Calendar.SUNDAY)));

        Locale.setDefault(Locale.UK);
        assertEquals(Arrays.asList(2, 3, 4, 5, 6, 7, 1), ClockUtil.getWeekDaysSorted());
        assertEquals(7, ClockUtil.getDayPositionByDayOfWeek(Calendar.SUNDAY));
        assertEquals(Calendar.MONDAY, ClockUtil.getDayOfWeekByDayPosition(1));
        assertEquals("Mon, Sun", ClockUtil.formatRepeat(app(), alarm(7, 0, Calendar.MONDAY, Calendar.SUNDAY)));
    }

    @Test
    public void nextAlarmIsTheSoonestEnabledOne() {
        Alarm tomorrow = alarm(0, 0);
        Alarm today = alarm(23, 59);
        Alarm disabled = alarm(23, 58);
        AlarmUtil.saveAlarm(app(), tomorrow);
        AlarmUtil.saveAlarm(app(), today);
        AlarmUtil.saveAlarm(app(), disabled);
        AlarmUtil.disableAlarm(app(), disabled);

        assertEquals(today.getId(), ClockUtil.getNextAlarm(app()).getId());
    }

    @Test
    public void wakeupDayAndPeriodNameTodayTomorrowOrTheWeekDayAndHoursOrMinutes() {
        long now = System.currentTimeMillis();
        Date inThreeDays = new Date(now + 3 * DAY);
        assertEquals("today", ClockUtil.nextWakeupDay(app(), new Date(now)));
        assertEquals("tomorrow", ClockUtil.nextWakeupDay(app(), new Date(now + DAY)));
        assertEquals(new SimpleDateFormat("EEEE", Locale.ENGLISH).format(inThreeDays),
                ClockUtil.nextWakeupDay(app(), inThreeDays));

        assertEquals("3 hours", ClockUtil.nextWakeupPeriod(app(), new Date(now + 3 * 60 * MINUTE + MINUTE / 2)));
        assertEquals("30 minutes", ClockUtil.nextWakeupPeriod(app(), new Date(now + 30 * MINUTE + MINUTE / 2)));
    }
}
