/*
 * Describes the "storiesfiles" table, whose only column is a text id used as primary key, and maps
 * one row to a StoriesFile and back. createQuery() defines the table, and fromCursor and
 * getContentValues read and write that id.
 */
package com.lorvirio.alearny.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

public class StoriesFile {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public static abstract class Columns implements BaseColumns {
        public static final String TABLE_NAME = "storiesfiles";

        public static final String ELEMENT_NAME = "storiesfile";
    }
    public StoriesFile fromCursor(Cursor cursor) {
        id = cursor.getString(cursor.getColumnIndexOrThrow(Columns._ID));
        return this;
    }
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        // Unlike Alarm, the id is written explicitly, because a text key is not generated by
        // SQLite.
        values.put(Columns._ID, id);
        return values;
    }
    public static String createQuery() {
        return "CREATE TABLE " + Columns.TABLE_NAME + " ("
                + Columns._ID + " TEXT PRIMARY KEY NOT NULL"
                + ")";
    }
}
