/*
 * Carries one story between the stories table, Android parcels and callers. fromCursor fills an
 * instance from a cursor row and getContentValues turns it back into a row. writeToParcel and the
 * Parcel constructor copy the same five fields in the same order.
 */
package com.lorvirio.alearny.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

public class Story implements Parcelable {
    /**
     * The id has no setter. Only fromCursor or a parcel sets it, so a Story built with the
     * no-argument constructor keeps id 0.
     */
    private long id;
    private String title;
    private String story;
    private String date;
    private String language;

    public Story() {
        super();
    }

    public static final Parcelable.Creator<Story> CREATOR
            = new Parcelable.Creator<Story>() {
        public Story createFromParcel(Parcel in) {
            return new Story(in);
        }

        public Story[] newArray(int size) {
            return new Story[size];
        }
    };

    /**
     * Reads must mirror writeToParcel field for field: a long id, then title, story, date and
     * language. Swapping two string reads would silently put a value into the wrong field.
     */
    protected Story(Parcel in) {
        id = in.readLong();
        title = in.readString();
        story = in.readString();
        date = in.readString();
        language = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(story);
        dest.writeString(date);
        dest.writeString(language);
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStory() {
        return story;
    }

    public void setStory(String story) {
        this.story = story;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public static abstract class Columns implements BaseColumns {
        public static final String TABLE_NAME = "stories";

        public static final String COLUMN_NAME_TITLE = "title";
        public static final String COLUMN_NAME_STORY = "story";
        public static final String COLUMN_NAME_DATE = "date";
        public static final String COLUMN_NAME_LANGUAGE = "language";
    }

    /**
     * Overwrites this instance and returns it, so new Story().fromCursor(cursor) reads the row the
     * cursor points at. The cursor must include all five columns, or getColumnIndexOrThrow throws
     * IllegalArgumentException.
     */
    public Story fromCursor(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndexOrThrow(Columns._ID));
        title = cursor.getString(cursor.getColumnIndexOrThrow(Columns.COLUMN_NAME_TITLE));
        story = cursor.getString(cursor.getColumnIndexOrThrow(Columns.COLUMN_NAME_STORY));
        date = cursor.getString(cursor.getColumnIndexOrThrow(Columns.COLUMN_NAME_DATE));
        language = cursor.getString(cursor.getColumnIndexOrThrow(Columns.COLUMN_NAME_LANGUAGE));
        return this;
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        // The id is always put, so an insert stores the caller's id instead of letting SQLite
        // assign one, and an id already in the table conflicts with the primary key.
        values.put(Columns._ID, id);
        values.put(Columns.COLUMN_NAME_TITLE, title);
        values.put(Columns.COLUMN_NAME_STORY, story);
        values.put(Columns.COLUMN_NAME_DATE, date);
        values.put(Columns.COLUMN_NAME_LANGUAGE, language);
        return values;
    }

    public static String createQuery() {
        // Declaring _ID as INTEGER PRIMARY KEY makes it the table's rowid.
        return "CREATE TABLE " + Columns.TABLE_NAME + " ("
                + Columns._ID + " INTEGER PRIMARY KEY NOT NULL, "
                + Columns.COLUMN_NAME_TITLE + " TEXT, "
                + Columns.COLUMN_NAME_STORY + " TEXT, "
                + Columns.COLUMN_NAME_DATE + " TEXT, "
                + Columns.COLUMN_NAME_LANGUAGE + " TEXT"
                + ")";
    }
}
