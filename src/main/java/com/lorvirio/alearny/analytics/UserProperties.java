package com.lorvirio.alearny.analytics;

import android.util.Log;

/**
 * User properties for analytics. No analytics service is named by the app, so each property
 * is written, with its value, to the Android log.
 */
public class UserProperties {

    private static final String TAG = "Alearny.UserProperties";

    private static UserProperties ourInstance = new UserProperties();

    public static UserProperties getInstance() {
        return ourInstance;
    }

    private UserProperties() {
        // Do nothing here
    }

    public void setAlarmsTotal(int count) {
        Log.i(TAG, "alarms_total " + count);
    }

    public void setAlarmsActive(int count) {
        Log.i(TAG, "alarms_active " + count);
    }

    public void setStoriesInMemory(int count) {
        Log.i(TAG, "stories_in_memory " + count);
    }

    public void incrementStoriesListened() {
        Log.i(TAG, "stories_listened +1");
    }

    public void incrementSharePressed() {
        Log.i(TAG, "share_pressed +1");
    }

    public void incrementAlarmsWorked() {
        Log.i(TAG, "alarms_worked +1");
    }
}
