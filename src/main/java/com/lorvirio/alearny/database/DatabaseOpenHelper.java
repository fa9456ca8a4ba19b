/*
 * Creates the app's SQLite database with the alarm, story and stories-file tables, taking each
 * table's DDL from its model class's createQuery.
 */
package com.lorvirio.alearny.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorvirio.alearny.model.Alarm;
import com.lorvirio.alearny.model.StoriesFile;
import com.lorvirio.alearny.model.Story;

public class DatabaseOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "alearny.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, and as
     * written onUpgrade changes no tables.
     */
    private static final int DATABASE_VERSION = 1;

    // Only keeps the context: services build it before they have a base context
    public DatabaseOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(Alarm.createQuery());
        db.execSQL(Story.createQuery());
        db.execSQL(StoriesFile.createQuery());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only one version so far
    }
}
