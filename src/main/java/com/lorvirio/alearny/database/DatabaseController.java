/*
 * Stores and reads alarms, stories and story-file records in the app's SQLite database. Each
 * method that touches the database opens a handle from the shared DatabaseOpenHelper, runs one
 * query or write, then closes its cursor and the handle, so no connection stays open between
 * calls. Rows become model objects through the models' fromCursor, and writes take their columns
 * from getContentValues. Choosing the story for a wake-up first looks for a story dated for that
 * day and otherwise takes the undated story with the lowest _id. Story dates are compared as text
 * in the form that formatStoryDate produces.
 */
package com.lorvirio.alearny.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorvirio.alearny.controller.SyncController;
import com.lorvirio.alearny.model.Alarm;
import com.lorvirio.alearny.model.StoriesFile;
import com.lorvirio.alearny.model.Story;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DatabaseController {

    /**
     * The one helper every method asks for a database handle; because each method closes the
     * handle it got, the next call opens it again.
     */
    private DatabaseOpenHelper mDatabaseOpenHelper;

    public DatabaseController(Context context) {
        mDatabaseOpenHelper = new DatabaseOpenHelper(context);
    }

    /**
     * Returns every alarm in whatever order the table yields, since no ORDER BY is given;
     * AlarmlistFragment.draw sorts the result itself.
     */
    public List<Alarm> selectAlarms() {
        List<Alarm> items = new ArrayList<>();

        SQLiteDatabase db = mDatabaseOpenHelper.getReadableDatabase();

        Cursor cursor = db.query("alarms", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            items.add(new Alarm().fromCursor(cursor));
        }
        cursor.close();
        db.close();
        return items;
    }

    /**
     * Counts by opening a cursor over all rows and reading getCount instead of running a COUNT
     * query; an empty table gives 0.
     */
    public int countAlarms() {
        SQLiteDatabase db = mDatabaseOpenHelper.getReadableDatabase();

        Cursor cursor = db.query("alarms", null, null, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    public List<Alarm> selectAlarmsEnabled() {
        List<Alarm> items = new ArrayList<>();

        SQLiteDatabase db = mDatabaseOpenHelper.getReadableDatabase();

        // Keeps only rows whose enabled column equals Alarm.STATE_ENABLED, passed in as a string
        // bind argument.
        Cursor cursor = db.query(
                "alarms",
                null,
                "enabled = ? ",
                new String[]{String.valueOf(Alarm.STATE_ENABLED)},
                null,
                null,
                null
        );
        while (cursor.moveToNext()) {
            items.add(new Alarm().fromCursor(cursor));
        }
        cursor.close();
        db.close();
        return items;
    }

    public int countAlarmsEnabled() {
        SQLiteDatabase db = mDatabaseOpenHelper.getReadableDatabase();

        Cursor cursor = db.query(
                "alarms",
                null,
                "enabled = ? ",
                new String[]{String.valueOf(Alarm.STATE_ENABLED)},
                null,
                null,
                null
        );

        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 when the insert fails.
     */
    public long insertAlarm(Alarm item) {
        SQLiteDatabase db = mDatabaseOpenHelper.getWritableDatabase();
        long id = db.insert("alarms", null, item.getContentValues());
        db.close();
        return id;
    }

    /**
     * Matches on the alarm's id and returns how many rows changed; an alarm with no row under that
     * id gives 0 and nothing is written.
     */
    public int updateAlarm(Alarm item) {
        SQLiteDatabase db = mDatabaseOpenHelper.getWritableDatabase();
        int updatedRows = db.update(
                "alarms",
                item.getContentValues(),
                "_id = ? ",
                new String[]{String.valueOf(item.getId())}
        );
        db.close();
        return updatedRows;
    }

    /**
     * Deletes by id; an id with no row deletes nothing, and no count is returned to show it.
     */
    public void deleteAlarm(Alarm item) {
        SQLiteDatabase db = mDatabaseOpenHelper.getWritableDatabase();
        db.delete(
                "alarms",
                "_id = ? ",
                new String[]{String.valueOf(item.getId())}
        );
        db.close();
    }

    public List<Story> selectStories() {
        List<Story> items = new ArrayList<>();

        SQLiteDatabase db = mDatabaseOpenHelper.getReadableDatabase();

        // Sorted by _id ascending, the same order selectStoryUntold uses to pick its story.
        Cursor cursor = db.query(
                "stories",
                null,
                null,
                null,
                null,
                null,
                "_id"
        );

        while (cursor.moveToNext()) {
            items.add(new Story().fromCursor(cursor));
        }
        cursor.close();
        db.close();
        return items;
    }

    public int countStories() {
        SQLiteDatabase db = mDatabaseOpenHelper.getReadableDatabase();

        Cursor cursor = db.query("stories", null, null, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    /**
     * Sets the given language on every story in the list (the caller's objects are changed) and
     * writes the whole batch in one transaction. With CONFLICT_REPLACE, a story that clashes with
     * an existing key replaces that row instead of failing.
     */
    public void insertStories(List<Story> stories, String language) {
        SQLiteDatabase db = mDatabaseOpenHelper.getWritableDatabase();
        db.beginTransaction();
        for (Story item : stories) {
            item.setLanguage(language);
            db.insertWithOnConflict("stories",
                    null,
                    item.getContentValues(),
                    SQLiteDatabase.CONFLICT_REPLACE
            );
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    public int updateStory(Story item) {
        SQLiteDatabase db = mDatabaseOpenHelper.getWritableDatabase();
        int updatedRows = db.update(
                "stories",
                item.getContentValues(),
                "_id = ? ",
                new String[]{String.valueOf(item.getId())}
        );
        db.close();
        return updatedRows;
    }

    /**
     * Runs two separate lookups. A story dated for the given day wins; otherwise the lowest-id
     * undated story is used; null comes back when neither exists.
     */
    public Story selectStoryNext(Date date) {
        Story item = selectStoryWithDate(date);
        if (item == null) {
            item = selectStoryUntold();
        }
        return item;
    }

    private Story selectStoryWithDate(Date date) {
        Story item = null;

        // The date column is matched as text, so stored dates must use the same yyyy-MM-dd form;
        // the time of day in the Date is dropped.
        String dateStr = formatStoryDate(date);
        SQLiteDatabase db = mDatabaseOpenHelper.getReadableDatabase();

        Cursor cursor = db.query(
                "stories",
                null,
                "date = ? ",
                new String[]{dateStr},
                null,
                null,
                null
        );

        // If several stories share the date, only the first row the cursor returns is used.
        if (cursor.moveToNext()) {
            item = new Story().fromCursor(cursor);
        }
        cursor.close();
        db.close();
        return item;
    }

    private Story selectStoryUntold() {
        Story item = null;
        SQLiteDatabase db = mDatabaseOpenHelper.getReadableDatabase();

        // The inner ORDER BY _id followed by LIMIT 1 yields the undated story with the smallest
        // _id, or no row at all.
        String selectQuery = "SELECT * FROM ( SELECT * FROM stories WHERE date IS NULL  ORDER BY _id) LIMIT 1";

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToNext()) {
            item = new Story().fromCursor(cursor);
        }
        cursor.close();

        db.close();
        return item;
    }

    /**
     * Inserts with CONFLICT_REPLACE, so a record that clashes with an existing key overwrites it.
     * Returns the row id, or -1 on failure.
     */
    public long insertStoriesFile(StoriesFile item) {
        SQLiteDatabase db = mDatabaseOpenHelper.getWritableDatabase();
        long id = db.insertWithOnConflict(
                "storiesfiles",
                null,
                item.getContentValues(),
                SQLiteDatabase.CONFLICT_REPLACE
        );
        db.close();
        return id;
    }

    /**
     * True when at least one row has this _id. The id here is already a String, unlike alarm ids,
     * which are converted with String.valueOf.
     */
    public boolean isStoriesFileExist(StoriesFile item) {
        boolean isExist;

        SQLiteDatabase db = mDatabaseOpenHelper.getReadableDatabase();

        Cursor cursor = db.query(
                "storiesfiles",
                null,
                "_id = ? ",
                new String[]{item.getId()},
                null,
                null,
                null
        );
        isExist = cursor.moveToNext();

        cursor.close();
        db.close();
        return isExist;
    }

    /**
     * True when a row with this alarm's id exists; an unsaved alarm's id simply finds no row and
     * gives false.
     */
    public boolean isAlarmExist(Alarm item) {
        boolean isExist;

        SQLiteDatabase db = mDatabaseOpenHelper.getReadableDatabase();

        Cursor cursor = db.query(
                "alarms",
                null,
                "_id = ? ",
                new String[]{String.valueOf(item.getId())},
                null,
                null,
                null
        );
        isExist = cursor.moveToNext();

        cursor.close();
        db.close();
        return isExist;
    }

    /**
     * Builds a fresh SimpleDateFormat on each call, so no formatter instance, which is not
     * thread-safe, is shared. The output is a four-digit year, two-digit month and two-digit day
     * joined by dashes, in SyncController.LOCALE_DEFAULT.
     */
    public static String formatStoryDate(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", SyncController.LOCALE_DEFAULT);
        return simpleDateFormat.format(date);
    }

}
