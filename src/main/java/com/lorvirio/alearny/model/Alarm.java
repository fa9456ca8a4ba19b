/*
 * Holds one alarm: time of day, repeat weekdays, enabled state, set type and snooze type. It
 * converts to and from a Parcel, an SQLite cursor and ContentValues. Repeat days are stored as a
 * string of single digits in WeekDaysComparator order, and an empty string marks a one-time alarm.
 * The parcel constructor must read fields in exactly the order writeToParcel writes them.
 * snoozeType is neither parcelled nor stored, so it holds only in memory.
 */
package com.lorvirio.alearny.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import com.lorvirio.alearny.comparator.WeekDaysComparator;

import java.util.SortedSet;
import java.util.TreeSet;

public class Alarm implements Parcelable {
    private long id;
    private int hour;
    private int minute;
    /**
     * Non-empty means isRegular() is true, so the alarm counts as regular.
     */
    private SortedSet<Integer> repeat;
    /**
     * Stored as an int to match the database column; it holds STATE_ENABLED or STATE_DISABLED.
     */
    private int enabled;
    /**
     * Default 2. WakeupHandler sets 1 when the alarm times out unattended, and the wakeup screen
     * logs this value on auto-snooze.
     */
    private int snoozeType = 2;
    private String setType;

    public static final int STATE_DISABLED = 0;
    public static final int STATE_ENABLED = 1;

    public Alarm() {
        super();
        // A fresh alarm is enabled, and its empty repeat set makes it one-time.
        enabled = STATE_ENABLED;
        initRepeat();
    }

    public static final Parcelable.Creator<Alarm> CREATOR
            = new Parcelable.Creator<Alarm>() {
        public Alarm createFromParcel(Parcel in) {
            return new Alarm(in);
        }

        public Alarm[] newArray(int size) {
            return new Alarm[size];
        }
    };

    /**
     * Reads a long, three ints, the set type and then the repeat string, mirroring writeToParcel.
     */
    protected Alarm(Parcel in) {
        id = in.readLong();
        hour = in.readInt();
        minute = in.readInt();
        enabled = in.readInt();
        setType = in.readString();

        // The set must exist first, because setRepeat(String) clears it before filling it.
        initRepeat();
        setRepeat(in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(hour);
        dest.writeInt(minute);
        dest.writeInt(enabled);
        dest.writeString(setType);
        dest.writeString(getRepeatString());
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public SortedSet<Integer> getRepeat() {
        return repeat;
    }

    public void setRepeat(SortedSet<Integer> repeat) {
        this.repeat = repeat;
    }

    public boolean isEnabled() {
        return enabled == STATE_ENABLED;
    }

    public void setEnabled(boolean isEnabled) {
        enabled = isEnabled ? STATE_ENABLED : STATE_DISABLED;
    }

    public String getSetType() {
        return setType;
    }

    public void setSetType(String setType) {
        this.setType = setType;
    }

    public String getType() {
        return isRegular() ? AlarmType.REGULAR : AlarmType.ONETIME;
    }

    /**
     * A preset set type takes priority over the repeat days; for example, a preset with days 1,3,5
     * still reports "preset". Otherwise the repeat days choose between regular and one-time.
     */
    public String getAlarmType() {
        if (setType != null && setType.equals(SetType.PRESET)) {
            return AlarmType.PRESET;
        } else {
            return isRegular() ? AlarmType.REGULAR : AlarmType.ONETIME;
        }
    }


    public boolean isRegular() {
        return repeat != null && repeat.size() > 0;
    }

    /**
     * The id stays 0 until a database row is loaded or set, since SQLite autoincrement keys start
     * at 1.
     */
    public boolean isNew() {
        return id == 0;
    }

    public static abstract class Columns implements BaseColumns {
        public static final String TABLE_NAME = "alarms";

        public static final String COLUMN_NAME_HOUR = "hour";
        public static final String COLUMN_NAME_MINUTE = "minute";
        public static final String COLUMN_NAME_REPEAT = "repeat";
        public static final String COLUMN_NAME_ENABLED = "enabled";
        public static final String COLUMN_NAME_SET_TYPE = "set_type";

        public static final String ELEMENT_NAME = "alarm";
    }

    /**
     * Fills this instance from the cursor's current row and returns it. getColumnIndexOrThrow
     * throws IllegalArgumentException if a column is missing.
     */
    public Alarm fromCursor(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndexOrThrow(Columns._ID));
        hour = cursor.getInt(cursor.getColumnIndexOrThrow(Columns.COLUMN_NAME_HOUR));
        minute = cursor.getInt(cursor.getColumnIndexOrThrow(Columns.COLUMN_NAME_MINUTE));
        enabled = cursor.getInt(cursor.getColumnIndexOrThrow(Columns.COLUMN_NAME_ENABLED));
        setType = cursor.getString(cursor.getColumnIndexOrThrow(Columns.COLUMN_NAME_SET_TYPE));
        String repeat = cursor.getString(cursor.getColumnIndexOrThrow(Columns.COLUMN_NAME_REPEAT));
        setRepeat(repeat);
        return this;

    }
    /**
     * _ID is left out, so an insert lets the autoincrement key assign it.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(Columns.COLUMN_NAME_HOUR, hour);
        values.put(Columns.COLUMN_NAME_MINUTE, minute);
        values.put(Columns.COLUMN_NAME_ENABLED, enabled);
        values.put(Columns.COLUMN_NAME_SET_TYPE, setType);
        values.put(Columns.COLUMN_NAME_REPEAT, getRepeatString());
        return values;
    }

    public static String createQuery() {
        return "CREATE TABLE " + Columns.TABLE_NAME + " ("
                + Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + Columns.COLUMN_NAME_HOUR + " INTEGER, "
                + Columns.COLUMN_NAME_MINUTE + " INTEGER, "
                + Columns.COLUMN_NAME_ENABLED + " INTEGER, "
                + Columns.COLUMN_NAME_SET_TYPE + " TEXT, "
                + Columns.COLUMN_NAME_REPEAT + " TEXT"
                + ")";
    }

    private void initRepeat() {
        repeat = new TreeSet<>(new WeekDaysComparator());
    }

    /**
     * Joins the day numbers in comparator order, for example {1, 3, 5} gives "135".
     */
    private String getRepeatString() {
        StringBuilder result = new StringBuilder();
        for (Integer day : repeat) {
            result.append(day);
        }
        return result.toString();
    }

    /**
     * Parses each character as one day digit: "135" gives {1, 3, 5}, and "" gives the empty set. A
     * non-digit character throws NumberFormatException, so only days 0 to 9 survive the round
     * trip.
     */
    private void setRepeat(String repeat) {
        this.repeat.clear();
        for (int i = 0; i < repeat.length(); i++) {
            this.repeat.add(Integer.parseInt(String.valueOf(repeat.charAt(i))));
        }
    }

    public int getSnoozeType() {
        return snoozeType;
    }

    public void setSnoozeType(int snoozeType) {
        this.snoozeType = snoozeType;
    }

    /**
     * Category strings returned by getType() and getAlarmType().
     */
    public interface AlarmType {
        String REGULAR = "regular";
        String ONETIME = "onetime";
        String PRESET = "preset";
    }

    /**
     * Records the origin of an alarm; only PRESET is checked, in getAlarmType().
     */
    public interface SetType {
        String SELF = "self";
        String PRESET = "preset";
    }
}
