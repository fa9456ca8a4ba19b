/*
 * Round-trip tests of the Alarm model through Parcel and SQLite, and of how DatabaseController
 * picks the next story to tell by date, using stories read with Gson.
 */
package com.lorvirio.alearny;

import static com.lorvirio.alearny.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import com.lorvirio.alearny.database.DatabaseController;
import com.lorvirio.alearny.model.Alarm;
import com.lorvirio.alearny.model.Story;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    /**
     * Covers every field the test sets, including the repeat days and the set type.
     */
    private static void assertSameAlarm(Alarm expected, Alarm actual) {
        assertEquals(expected.getId(), actual.getId());
        assertEquals(expected.getHour(), actual.getHour());
        assertEquals(expected.getMinute(), actual.getMinute());
        assertEquals(expected.getRepeat(), actual.getRepeat());
        assertEquals(expected.isEnabled(), actual.isEnabled());
        assertEquals(expected.getSetType(), actual.getSetType());
    }

    @Test
    public void alarmKeepsItsFieldsThroughParcelAndDatabase() {
        Alarm alarm = new Alarm();
        alarm.setHour(6);
        alarm.setMinute(45);
        alarm.getRepeat().add(Calendar.SATURDAY);
        alarm.getRepeat().add(Calendar.TUESDAY);
        alarm.setEnabled(false);
        alarm.setSetType(Alarm.SetType.SELF);
        DatabaseController database = new DatabaseController(app());
        // insertAlarm returns the new row id, which is set back on the alarm so both copies
        // compare equal by id.
        alarm.setId(database.insertAlarm(alarm));

        Parcel parcel = Parcel.obtain();
        alarm.writeToParcel(parcel, 0);
        // Rewinds the parcel so reading starts at the first written byte.
        parcel.setDataPosition(0);
        assertSameAlarm(alarm, Alarm.CREATOR.createFromParcel(parcel));
        parcel.recycle();

        // Only one alarm is stored, so it is element 0.
        assertSameAlarm(alarm, database.selectAlarms().get(0));
    }

    @Test
    public void nextStoryIsTheOneToldThatDayElseTheFirstUntoldElseNone() {
        // Gson parses this leniently, so the single-quoted JSON is accepted; the stories are in
        // the order 5, 2, 9.
        Story[] stories = new Gson().fromJson(
                "[{'id': 5, 'title': 'Five'}, {'id': 2, 'title': 'Two'}, {'id': 9, 'title': 'Nine'}]", Story[].class);
        Date today = new Date();
        Date tomorrow = new Date(today.getTime() + 24 * 60 * 60 * 1000L);
        // Marks Nine as told today, in the format the database compares dates with.
        stories[2].setDate(DatabaseController.formatStoryDate(today));
        DatabaseController database = new DatabaseController(app());
        database.insertStories(Arrays.asList(stories), "en");

        assertEquals("Nine", database.selectStoryNext(today).getTitle());
        // Tomorrow no story is dated, so the first untold story by id is chosen: Two, with id 2,
        // ahead of Five.
        assertEquals("Two", database.selectStoryNext(tomorrow).getTitle());

        for (Story story : database.selectStories()) {
            story.setDate("2026-01-01");
            database.updateStory(story);
        }
        // With every story dated to another day, none is left to tell.
        assertNull(database.selectStoryNext(tomorrow));
    }
}
