/*
 * Runs the ringing-alarm screen. In onCreate it loads the next story for the current date from
 * DatabaseController and hands it, with the alarm from the arguments, to an IntroController that
 * plays the intro. It also starts a 3-minute daemon Timer whose SnoozeTask posts to WakeupHandler,
 * which finishes the activity if nobody reacts. The awake button opens StorytellFragment. The
 * snooze button reschedules the alarm through AlarmUtil and starts a TimerThread that shows a
 * per-second countdown in the title. The isStopped and isAwaken flags tie these paths to onResume
 * and onStop: leaving while still ringing auto-snoozes, and leaving without pressing awake
 * finishes the activity.
 */
package com.lorvirio.alearny.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lorvirio.alearny.R;
import com.lorvirio.alearny.analytics.Tracker;
import com.lorvirio.alearny.analytics.UserProperties;
import com.lorvirio.alearny.controller.IntroController;
import com.lorvirio.alearny.database.DatabaseController;
import com.lorvirio.alearny.model.Alarm;
import com.lorvirio.alearny.model.Story;
import com.lorvirio.alearny.util.AlarmUtil;
import com.lorvirio.alearny.util.ClockUtil;
import com.lorvirio.alearny.util.TextUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class WakeupFragment extends Fragment {

    public static final String TAG = "fragment.wakeup";
    public static final String ARGUMENT__ALARM = "argument.title";

    private static final String TIMER_TAG_SNOOZE = "timer.stop";
    /**
     * 3 minutes, or 180000 ms, after onCreate an unattended alarm makes SnoozeTask end the screen.
     */
    private static final long ALARM_TIMEOUT_SNOOZE = DateUtils.MINUTE_IN_MILLIS * 3;
    private static final int ALARM_TIMEOUT_SNOOZE_MINUTES = 3;


    private TextView textWakeupTime;
    private TextView textWakeupTitle;
    private View layoutSnooze;
    /**
     * Kept so that snooze() and onStop() can cancel the pending timeout once the user has reacted
     * or the screen is gone.
     */
    private SnoozeTask mSnoozeTask;
    private WakeupHandler mWakeupHandler;
    /**
     * Non-null only while a snooze countdown is running; interruptTimer() stops the thread and
     * clears this field.
     */
    private TimerThread timer;
    private IntroController introController;
    /**
     * Set only by awake(); onStop() then keeps the activity alive so the StorytellFragment that
     * replaces this one can show.
     */
    private boolean isAwaken;

    public static WakeupFragment newInstance(Alarm alarm) {
        WakeupFragment fragment = new WakeupFragment();

        Bundle args = new Bundle();
        args.putParcelable(ARGUMENT__ALARM, alarm);

        fragment.setArguments(args);
        return fragment;
    }

    public WakeupFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the alarm stays null and IntroController is built with null.
        Alarm alarm = null;
        Bundle args = getArguments();
        if (args != null) {
            alarm = args.getParcelable(ARGUMENT__ALARM);
        }

        final DatabaseController dbController = new DatabaseController(getActivity());
        // The story may be null, so draw() and the logging calls substitute an empty title and id
        // 0.
        final Story story = dbController.selectStoryNext(new Date());
        introController = new IntroController(getActivity(), alarm, story);

        mWakeupHandler = new WakeupHandler(getActivity(), introController);
        mSnoozeTask = new SnoozeTask();
        // Finishes the activity if the alarm is left unattended
        new Timer(TIMER_TAG_SNOOZE, true).schedule(mSnoozeTask, ALARM_TIMEOUT_SNOOZE);
    }

    /**
     * True after awake or snooze. From then on onResume no longer restarts playback and onStop no
     * longer auto-snoozes.
     */
    private boolean isStopped;

    @Override
    public void onResume() {
        super.onResume();

        // Only an alarm that is still ringing resumes sound when the screen comes back; a snoozed
        // or dismissed one stays silent.
        if (!isStopped) {
            introController.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Leaving while still ringing counts as a snooze. When the timeout fired, WakeupHandler
        // has already set snooze type 1, and that value is what autoSnooze logs.
        if (!isStopped) {
            introController.stop();
            autoSnooze();
        }
        // Cleanup runs on every path: the countdown thread stops, the controller is released and
        // the timeout is cancelled.
        interruptTimer();
        introController.release();
        cancelSnoozeTask();
        // awake() replaces this fragment, which also brings it to onStop; isAwaken is already true
        // then, so the activity survives.
        if (!isAwaken) {
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wakeup, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        textWakeupTime = (TextView) view.findViewById(R.id.wakeup_time);
        layoutSnooze = view.findViewById(R.id.layout_snooze);
        textWakeupTitle = (TextView) view.findViewById(R.id.wakeup_title);

        Button buttonAwake = (Button) view.findViewById(R.id.button_awake);
        buttonAwake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                awake();
            }
        });

        Button buttonSnooze = (Button) view.findViewById(R.id.button_snooze);
        buttonSnooze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                snooze();
            }
        });

        TextUtil.setDefaultTypeface(getActivity(), textWakeupTime);
        TextUtil.setDefaultTypeface(getActivity(), textWakeupTitle);
        TextUtil.setDefaultTypeface(getActivity(), buttonAwake);
        TextUtil.setDefaultTypeface(getActivity(), buttonSnooze);

        // The first draw happens here, so the first firing is logged as soon as the view exists.
        draw();
    }

    /**
     * Rings this screen again with a new alarm. It stops any countdown, restarts playback unless
     * it is already playing, brings back the snooze controls that snooze() hid, and redraws.
     */
    public void fire(Alarm alarm) {
        interruptTimer();
        introController.setAlarm(alarm);
        if (!introController.isPlaying()) {
            introController.start();
        }
        layoutSnooze.setVisibility(View.VISIBLE);
        draw();
    }

    /**
     * Counts and logs a firing only when the controller is not in snooze mode. It then shows the
     * current time and, when a story exists, the story title.
     */
    private void draw() {

        if (!introController.isSnooze()) {
            UserProperties.getInstance().incrementAlarmsWorked();
            Tracker.logWakeupAlarmFire(introController.getAlarm().getAlarmType(),
                    introController.getStory() == null ? "" : introController.getStory().getTitle(),
                    introController.getStory() == null ? 0 : introController.getStory().getId());
        }

        textWakeupTime.setText(ClockUtil.formatTime(getActivity(), new Date()));

        if (introController.getStory() != null) {
            textWakeupTitle.setText(introController.getStory().getTitle());
        }
    }

    /**
     * The flags are set before the fragment transaction so that the onStop it causes skips
     * auto-snooze and does not finish the activity. AlarmUtil first drops any pending snoozed
     * alarm and then marks this alarm as awake.
     */
    private void awake() {
        Tracker.logWakeupAlarmAwake();
        isAwaken = true;
        isStopped = true;
        introController.stop();
        interruptTimer();
        AlarmUtil.removeSnoozedAlarm(getActivity());
        AlarmUtil.awakeAlarm(getActivity(), introController.getAlarm());
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, StorytellFragment.newInstance(introController.getStory(), introController.getAlarm()), StorytellFragment.TAG)
                .commit();
    }

    /**
     * A manual snooze is logged with snooze type 0. This tells it apart from autoSnooze, which
     * logs the alarm's own snooze type.
     */
    private void snooze() {
        Tracker.logWakeupAlarmSnoozed(introController.getAlarm().getAlarmType(),
                introController.getStory() == null ? "" : introController.getStory().getTitle(),
                introController.getStory() == null ? 0 : introController.getStory().getId(), 0);
        layoutSnooze.setVisibility(View.GONE);
        isStopped = true;
        introController.stop();
        // Cancels the 3-minute timeout so the countdown screen is not closed underneath the user.
        cancelSnoozeTask();

        timer = new TimerThread();
        timer.start();
        AlarmUtil.snoozeAlarm(getActivity(), introController.getAlarm());
        // Shows the full snooze length with 0 seconds until the thread's first tick, about a
        // second later, replaces it.
        textWakeupTitle.setText(Html.fromHtml(String.format(getString(R.string.next_alarm__text),
                ClockUtil.formatTime(AlarmUtil.SNOOZE_MINUTES, 0))));
    }

    /**
     * Logs the snooze with the alarm's snooze type and reschedules the alarm. Unlike snooze(), it
     * touches no views and starts no countdown.
     */
    private void autoSnooze() {

        Tracker.logWakeupAlarmSnoozed(introController.getAlarm().getAlarmType(),
                introController.getStory() == null ? "" : introController.getStory().getTitle(),
                introController.getStory() == null ? 0 : introController.getStory().getId(),
                introController.getAlarm().getSnoozeType());

        AlarmUtil.snoozeAlarm(getActivity(), introController.getAlarm());
    }

    private void interruptTimer() {
        if (timer != null) {
            timer.interrupt();
            timer = null;
        }
    }

    /**
     * Counts down to a moment fixed at construction, SNOOZE_MINUTES from then, and writes the
     * remaining minutes and seconds into the title once a second.
     */
    private class TimerThread extends Thread {

        private long unsnoozeTime;

        public TimerThread() {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MINUTE, AlarmUtil.SNOOZE_MINUTES);
            unsnoozeTime = calendar.getTimeInMillis();
        }

        @Override
        public void run() {
            try {
                while (!isInterrupted()) {
                    Thread.sleep(1000);
                    long millis = unsnoozeTime - System.currentTimeMillis();
                    // Once the time has run out, the thread interrupts itself. The loop still
                    // shows this last value and then exits; for example, millis = -200 shows 0
                    // minutes and 0 seconds.
                    if (millis <= 0) {
                        Thread.currentThread().interrupt();
                    }
                    // Example: millis = 125400 gives minute 2, and second = 125 - 120 = 5.
                    final long minute = TimeUnit.MILLISECONDS.toMinutes(millis);
                    final long second = TimeUnit.MILLISECONDS.toSeconds(millis) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis));

                    // This thread may not touch views, so each update is posted to the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            textWakeupTitle.setText(Html.fromHtml(String.format(getString(R.string.next_alarm__text),
                                    ClockUtil.formatTime((int) minute, (int) second))));
                        }
                    });
                }
            } catch (InterruptedException ignored) {
            }
        }
    }

    private void cancelSnoozeTask() {
        if (mSnoozeTask != null) {
            mSnoozeTask.cancel();
        }
    }

    /**
     * Runs on the Timer's background thread, so it only posts ACTION_SNOOZE to the handler, which
     * finishes the activity.
     */
    private class SnoozeTask extends TimerTask {
        @Override
        public void run() {
            Message msg = Message.obtain(null, WakeupHandler.ACTION_SNOOZE);
            mWakeupHandler.sendMessage(msg);
        }
    }

    /**
     * Static, and gets the activity and controller explicitly, so it holds no implicit reference
     * to the fragment. It is built in onCreate and is tied to that thread's looper.
     */
    private static class WakeupHandler extends Handler {

        public static final int ACTION_SNOOZE = 1;

        private Activity mActivity;
        private IntroController mIntroController;

        public WakeupHandler(Activity context, IntroController introController) {
            super();

            mActivity = context;
            mIntroController = introController;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ACTION_SNOOZE:
                    if (mActivity != null) {
                        if (mIntroController.getAlarm() != null) {
                            // Snooze type 1 marks the timeout case. finish() then leads to onStop,
                            // whose autoSnooze logs it.
                            mIntroController.getAlarm().setSnoozeType(1);
                        }
                        mActivity.finish();
                    }
                    break;
            }
        }
    }
}
