/*
 * Provides static event helpers: each one passes an event name and its arguments, in parameter
 * order, to log, which builds one info line under the Alearny.Tracker tag. No state is kept
 * between calls, so no call order is required.
 */
package com.lorvirio.alearny.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Analytics events. No analytics service is named by the app, so each event is written,
 * with its values, to the Android log.
 */
public class Tracker {

    private static final String TAG = "Alearny.Tracker";

    public static void initialize(Context context) {
        // Only the package name is recorded; nothing is set up here, so the other methods work
        // whether or not this ran.
        log("initialize", context.getPackageName());
    }

    public static void logLaunchSessionStart() {
        log("launch_session_start");
    }

    public static void logLaunchStoriesDownloaded(int count) {
        log("launch_stories_downloaded", count);
    }

    public static void logTutorialScreenShown() {
        log("tutorial_screen_shown");
    }

    public static void logTutorialStartPressed() {
        log("tutorial_start_pressed");
    }

    public static void logAlarmAdded(String type, int repeatDays, String time, String setType) {
        log("alarm_added", type, repeatDays, time, setType);
    }

    public static void logAlarmEdited(String type, int repeatDays, String time, String setType) {
        log("alarm_edited", type, repeatDays, time, setType);
    }

    /**
     * Values are logged in parameter order, so here setType comes before time, the reverse of
     * alarm_added and alarm_edited, where time precedes setType.
     */
    public static void logAlarmDeleted(String type, String setType, String time) {
        log("alarm_deleted", type, setType, time);
    }

    public static void logAlarmOn() {
        log("alarm_on");
    }

    public static void logAlarmOff() {
        log("alarm_off");
    }

    public static void logTrialalarmPressed() {
        log("trialalarm_pressed");
    }

    public static void logTrialalarmDeleted() {
        log("trialalarm_deleted");
    }

    public static void logTrialalarmGetanswer() {
        log("trialalarm_getanswer");
    }

    public static void logTrialalarmSharepressed() {
        log("trialalarm_sharepressed");
    }

    public static void logRatemePopupShown() {
        log("rateme_popup_shown");
    }

    public static void logRatemePopupPressed(String button) {
        log("rateme_popup_pressed", button);
    }

    public static void logWakeupAlarmFire(String alarmType, String storyTitle, long storyId) {
        log("wakeup_alarm_fire", alarmType, storyTitle, storyId);
    }

    public static void logWakeupAlarmAwake() {
        log("wakeup_alarm_awake");
    }

    public static void logWakeupAlarmSnoozed(String alarmType, String storyTitle, long storyId, int snoozeType) {
        log("wakeup_alarm_snoozed", alarmType, storyTitle, storyId, snoozeType);
    }

    public static void logWakeupStoryStarted(String alarmType, String storyTitle, long storyId) {
        log("wakeup_story_started", alarmType, storyTitle, storyId);
    }

    public static void logWakeupStoryFinished(String alarmType, String storyTitle, long storyId) {
        log("wakeup_story_finished", alarmType, storyTitle, storyId);
    }

    public static void logWakeupStoryAborted(String method, String storyTitle, long storyId) {
        log("wakeup_story_aborted", method, storyTitle, storyId);
    }

    public static void logWakeupSharePressed(String alarmType, String storyTitle, long storyId, String method) {
        log("wakeup_share_pressed", alarmType, storyTitle, storyId, method);
    }

    public static void logWakeupOkPressed(String alarmType, String storyTitle, long storyId) {
        log("wakeup_ok_pressed", alarmType, storyTitle, storyId);
    }

    /**
     * With no values the message is the bare event name. Each value is joined to the message with
     * a single space through StringBuilder.append(Object), so null prints as "null" and a long id
     * prints as its decimal digits.
     */
    private static void log(String event, Object... values) {
        StringBuilder message = new StringBuilder(event);
        for (Object value : values) {
            // Example: logWakeupAlarmSnoozed("daily", "Tides", 42L, 2) builds
            // "wakeup_alarm_snoozed daily Tides 42 2".
            message.append(' ').append(value);
        }
        Log.i(TAG, message.toString());
    }
}
