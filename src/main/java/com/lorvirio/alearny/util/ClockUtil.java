/*
 * Time and weekday helpers for alarms: formatting times and repeat days, finding an alarm's next
 * wakeup date, and phrasing how far away it is. Weekdays are Calendar constants 1 (Sunday) to 7
 * (Saturday). Positions 1 to 7 give their order in the locale's week, built by rotating WEEK_DAYS
 * to start at the locale's first day. getNextAlarm passes enabled alarms to getNextWakeupDate,
 * which builds on getNextRecurrentWakeupDayOfWeek and getCalendar.
 */
package com.lorvirio.alearny.util;

import android.content.Context;
import android.text.format.DateFormat;

import com.lorvirio.alearny.R;
import com.lorvirio.alearny.controller.SyncController;
import com.lorvirio.alearny.database.DatabaseController;
import com.lorvirio.alearny.model.Alarm;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.SortedSet;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.Minutes;
import org.joda.time.format.DateTimeFormat;

public class ClockUtil {

    private static final String TIME_FORMATER = "%02d:%02d";


    /**
     * Calendar weekday constants in Sunday-first order; getWeekDaysSorted reads this list as the
     * base order it rotates.
     */
    public static final List<Integer> WEEK_DAYS = new LinkedList<>();
    static {
        WEEK_DAYS.add(Calendar.SUNDAY);
        WEEK_DAYS.add(Calendar.MONDAY);
        WEEK_DAYS.add(Calendar.TUESDAY);
        WEEK_DAYS.add(Calendar.WEDNESDAY);
        WEEK_DAYS.add(Calendar.THURSDAY);
        WEEK_DAYS.add(Calendar.FRIDAY);
        WEEK_DAYS.add(Calendar.SATURDAY);
    }

    public static String formatTime(Context context, Date time) {
        return DateFormat.getTimeFormat(context).format(time);
    }

    /**
     * Zero-padded 24-hour text, e.g. 7 and 5 give 07:05.
     */
    public static String formatTime(int hour, int minute) {
        return String.format(TIME_FORMATER, hour, minute);
    }

    public static Alarm getNextAlarm(Context context) {
        Alarm nextAlarm = null;
        Date nextWakeup = null;

        DatabaseController databaseController = new DatabaseController(context);

        List<Alarm> alarms = databaseController.selectAlarmsEnabled();

        for(Alarm alarm : alarms) {
            // This check keeps getNextWakeupDate from returning null, which the before comparison
            // could not take.
            if(alarm.isEnabled()) {
                Date currentWakeup = getNextWakeupDate(alarm);

                if(nextAlarm == null) {
                    nextAlarm = alarm;
                    nextWakeup = currentWakeup;
                } else if (currentWakeup.before(nextWakeup)) {
                    nextAlarm = alarm;
                    nextWakeup = currentWakeup;
                }
            }
        }

        return nextAlarm;
    }


    public static Date getNextWakeupDate(Alarm alarm) {
        Date nextWakeupDate = null;
 
        if(alarm.isEnabled()) {
            Date now = new Date();

            Calendar wakeupDate = getCalendar(alarm.getHour(), alarm.getMinute());

            if(alarm.isRegular()) {
                int nextWakeupDayOfWeek = getNextRecurrentWakeupDayOfWeek(alarm);
                // Setting DAY_OF_WEEK moves within the current calendar week, which can land
                // before now, e.g. a Monday repeat computed on a Wednesday; the check below then
                // adds a week.
                wakeupDate.set(Calendar.DAY_OF_WEEK, nextWakeupDayOfWeek);

                if (now.after(wakeupDate.getTime())) {
                    wakeupDate.add(Calendar.WEEK_OF_MONTH, 1);
                }

                nextWakeupDate = wakeupDate.getTime();
            } else {
                if(now.after(wakeupDate.getTime())) {
                    // One-time alarms ring today if the time is still ahead, otherwise tomorrow;
                    // an exactly equal time stays today.
                    wakeupDate.add(Calendar.DAY_OF_YEAR, 1);
                }

                nextWakeupDate = wakeupDate.getTime();
            }
        }

        return nextWakeupDate;
    }

    // <1..7>
    public static int getNextRecurrentWakeupDayOfWeek(Alarm alarm) {
        // Walks the repeat days in the set's ascending order. It takes the first whose locale
        // position comes after today's, or today itself if its time is still ahead, and otherwise
        // wraps to the smallest repeat day. E.g. in a Sunday-first locale on Tuesday (position 3)
        // with repeat {2, 5}, Monday is skipped and Thursday (5) is returned. An empty set returns
        // 0.
        int nextWakeupDayOfWeek = 0;

        Calendar now = Calendar.getInstance();
        int dayOfWeekPositionNow = ClockUtil.getDayPositionByDayOfWeek(now.get(Calendar.DAY_OF_WEEK));

        Calendar wakeupDate = getCalendar(alarm.getHour(), alarm.getMinute());

        SortedSet<Integer> repeat = alarm.getRepeat();

        for (Integer dayOfWeek : repeat) {
            int dayOfWeekPosition = ClockUtil.getDayPositionByDayOfWeek(dayOfWeek);

            if(dayOfWeekPosition == dayOfWeekPositionNow) {
                boolean isDayOfWeekNow = now.getTime().before(wakeupDate.getTime());
                if(isDayOfWeekNow) {
                    nextWakeupDayOfWeek = dayOfWeek;
                    break;
                }
            } else if (dayOfWeekPosition > dayOfWeekPositionNow) {
                nextWakeupDayOfWeek = dayOfWeek;
                break;
            }
        }

        if(nextWakeupDayOfWeek == 0 && repeat.size() > 0) {
            nextWakeupDayOfWeek = repeat.first();
        }

        return nextWakeupDayOfWeek;
    }

    // <1..7>
    public static int getDayOfWeekByDayPosition(int dayPosition) {
        // Inverse of getDayPositionByDayOfWeek; positions start at 1, so position 1 is the
        // locale's first day.
        return getWeekDaysSorted().get(dayPosition - 1);
    }

    // <1..7>
    public static int getDayPositionByDayOfWeek(int dayOfWeek) {
        // In a Monday-first locale, Sunday (1) sits at index 6 and becomes position 7.
        return getWeekDaysSorted().indexOf(dayOfWeek) + 1;
    }

    /**
     * Rotates WEEK_DAYS to begin at the locale's first day. It reads from that index to the end,
     * then restarts the iterator at the front to fill the rest. A Monday first day gives 2, 3, 4,
     * 5, 6, 7, 1; a Sunday first day gives WEEK_DAYS unchanged.
     */
    public static LinkedList<Integer> getWeekDaysSorted() {
        LinkedList<Integer> result = new LinkedList<>();

        Integer day;
        ListIterator<Integer> iterator = null;
        for(int w = 1; w <= 7; w++) {
            if(w == 1) {
                int firstDay = Calendar.getInstance().getFirstDayOfWeek();
                iterator = WEEK_DAYS.listIterator(WEEK_DAYS.indexOf(firstDay));
                day = iterator != null && iterator.hasNext() ? iterator.next() : 0;
            } else {
                day = iterator != null && iterator.hasNext() ? iterator.next() : 0;

                // An exhausted iterator yields 0, which is the signal to wrap around to Sunday.
                if(day == 0 && iterator != null) {
                    iterator = WEEK_DAYS.listIterator();
                    day = iterator != null && iterator.hasNext() ? iterator.next() : 0;
                }
            }

            if(day != 0) {
                result.add(day);
            }
        }

        return result;
    }

    public static String formatRepeat(Context context, Alarm alarm) {
        StringBuilder result = new StringBuilder();

        if(alarm.isRegular()) {
            DateFormatSymbols symbols = new DateFormatSymbols();
            String[] shortWeekdays = symbols.getShortWeekdays();

            boolean addComma = false;
            // Days come in the set's ascending order, so e.g. {2, 4} gives Mon, Wed in an English
            // locale.
            for(Integer day : alarm.getRepeat()) {

                if(addComma) {
                    result.append(", ");
                } else {
                    addComma = true;
                }

                // The short weekday array is indexed by the Calendar constants themselves, so no
                // offset is needed.
                result.append(shortWeekdays[day]);
            }
        } else {
            result.append(context.getString(R.string.alarm_repeat_onetime__text));
        }

        return result.toString();
    }

    /**
     * Today's date at the given time with seconds and milliseconds cleared, so comparisons with
     * the current moment resolve to the minute.
     */
    public static Calendar getCalendar(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar;
    }


    public static String nextWakeupDay(Context context, Date nextWakeupDate) {
        String message;

        // Counts calendar days, not 24-hour spans, because both ends are cut to midnight: 23:50
        // today to 00:10 tomorrow gives 1, so the message is tomorrow.
        int difference = differenceInDays(nextWakeupDate);

        switch (difference) {
            case 0:
                message = context.getString(R.string.message_today);
                break;
            case 1:
                message = context.getString(R.string.message_tomorrow);
                break;
            default:
                 // Later days show the full weekday name in SyncController's default locale.
                 message = DateTimeFormat.forPattern("EEEE")
                        .withLocale(SyncController.LOCALE_DEFAULT)
                        .print(nextWakeupDate.getTime());
        }

        return message;
    }

    public static String nextWakeupPeriod(Context context, Date nextWakeupDate) {
        String message;

        int hours = differenceInHours(nextWakeupDate);
        // Whole hours are truncated, so 2 hours 45 minutes reads as 2 hours, and anything under an
        // hour falls through to minutes.
        if(hours > 0) {
            message = String.format(context.getString(R.string.message_period_hours), hours);
        } else {
            int minutes = differenceInMinutes(nextWakeupDate);
            message = String.format(context.getString(R.string.message_period_minutes), minutes);
        }

        return message;
    }

    public static int differenceInDays(Date wakeupDate) {
        int days;

        if(wakeupDate == null) {
            days = 0;
        } else {
            days = Days.daysBetween(
                    new DateTime(new Date()).withTimeAtStartOfDay(),
                    new DateTime(wakeupDate).withTimeAtStartOfDay()).getDays();
        }

        return days;
    }

    public static int differenceInHours(Date wakeupDate) {
        int hoursBefore;

        // Joda counts whole hours between now and the date and drops the remainder; a null date
        // gives 0.
        if(wakeupDate == null) {
            hoursBefore = 0;
        } else {
            hoursBefore = Hours.hoursBetween(new DateTime(new Date()), new DateTime(wakeupDate)).getHours();
        }

        return hoursBefore;
    }

    public static int differenceInMinutes(Date wakeupDate) {
        int minutesBefore;

        if(wakeupDate == null) {
            minutesBefore = 0;
        } else {
            minutesBefore = Minutes.minutesBetween(new DateTime(new Date()), new DateTime(wakeupDate)).getMinutes();
        }

        return minutesBefore;
    }

}
