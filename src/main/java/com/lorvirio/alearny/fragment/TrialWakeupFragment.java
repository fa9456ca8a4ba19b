/*
 * Runs a demo alarm. It builds a default `Alarm` and a `Story` whose title and text come from
 * trial string resources, and hands both to an `IntroController` that drives the playback. The
 * controller is started on each resume and stopped on each pause until the user answers; after
 * that, `isStopped` keeps it from starting again. It is released in `onDestroy`. "Awake" replaces
 * the screen with `TrialStorytellFragment` for the same story, while "snooze" pops the back stack.
 */
package com.lorvirio.alearny.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lorvirio.alearny.R;
import com.lorvirio.alearny.analytics.Tracker;
import com.lorvirio.alearny.controller.IntroController;
import com.lorvirio.alearny.model.Alarm;
import com.lorvirio.alearny.model.Story;
import com.lorvirio.alearny.util.ClockUtil;
import com.lorvirio.alearny.util.TextUtil;

import java.util.Date;

public class TrialWakeupFragment extends Fragment {
    public static final String TAG = "fragment.trial.wakeup";

    private IntroController introController;

    /**
     * Set to true by either button and never cleared, so resume and pause leave the controller
     * alone once the user has answered.
     */
    private boolean isStopped;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Alarm alarm = new Alarm();
        Story story = new Story();
        story.setTitle(getString(R.string.trial_story__title));
        story.setStory(getString(R.string.trial_story__story));

        // Built in `onCreate`, which runs before `onViewCreated`, so the view setup can read the
        // story back from the controller.
        introController = new IntroController(getActivity(), alarm, story);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restarts playback when the screen returns to the foreground, unless the user has already
        // answered.
        if (!isStopped) {
            introController.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (!isStopped) {
            introController.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        introController.release();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wakeup, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView textWakeupTime = (TextView) view.findViewById(R.id.wakeup_time);
        TextUtil.setDefaultTypeface(getActivity(), textWakeupTime);
        // Shows the time at the moment the view is created; nothing here refreshes it.
        textWakeupTime.setText(ClockUtil.formatTime(getActivity(), new Date()));

        TextView textWakeupTitle = (TextView) view.findViewById(R.id.wakeup_title);
        TextUtil.setDefaultTypeface(getActivity(), textWakeupTitle);
        // Without a story the title view keeps its layout text.
        if (introController.getStory() != null) {
            textWakeupTitle.setText(introController.getStory().getTitle());
        }

        Button buttonAwake = (Button) view.findViewById(R.id.button_awake);
        TextUtil.setDefaultTypeface(getActivity(), buttonAwake);
        buttonAwake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                awake();
            }
        });

        Button buttonSnooze = (Button) view.findViewById(R.id.button_snooze);
        TextUtil.setDefaultTypeface(getActivity(), buttonSnooze);
        buttonSnooze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snooze();
            }
        });
    }

    private void awake() {
        Tracker.logTrialalarmGetanswer();

        // The flag is set before stopping, so the `onPause` that follows the fragment change does
        // not stop the controller a second time.
        isStopped = true;
        introController.stop();

        // Hands the same trial story to the story screen. No back-stack entry is added for this
        // replacement.
        getFragmentManager().beginTransaction().replace(R.id.content_frame, TrialStorytellFragment.newInstance(introController.getStory()), TrialStorytellFragment.TAG).commit();
    }

    private void snooze() {
        isStopped = true;
        introController.stop();

        // Stops playback and returns to the previous back-stack state, if there is one.
        getFragmentManager().popBackStack();
    }

}
