/*
 * First-launch screen that shows HTML-formatted introduction text and a start button in the
 * default typeface. Pressing the button marks the app as launched and logs the press. It then
 * stores two preset alarms and replaces the content frame with the alarm list. `onStart` logs the
 * screen every time the fragment starts.
 */
package com.lorvirio.alearny.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lorvirio.alearny.AppSettings;
import com.lorvirio.alearny.R;
import com.lorvirio.alearny.analytics.Tracker;
import com.lorvirio.alearny.model.Alarm;
import com.lorvirio.alearny.util.AlarmUtil;
import com.lorvirio.alearny.util.TextUtil;

import java.util.Calendar;

public class IntroductionFragment extends Fragment {
    public final static String TAG = "fragment.introduction";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_introduction, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.button_lets_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // save shown state
                AppSettings.getInstance().setAlreadyLaunched();

                Tracker.logTutorialStartPressed();

                // Weekday preset: hour 7, repeating Monday through Friday. Minutes are not set
                // here, so they keep the `Alarm` default.
                Alarm weekdays = new Alarm();
                weekdays.setHour(7);
                weekdays.setSetType(Alarm.SetType.PRESET);
                weekdays.getRepeat().add(Calendar.MONDAY);
                weekdays.getRepeat().add(Calendar.TUESDAY);
                weekdays.getRepeat().add(Calendar.WEDNESDAY);
                weekdays.getRepeat().add(Calendar.THURSDAY);
                weekdays.getRepeat().add(Calendar.FRIDAY);
                AlarmUtil.saveAlarm(v.getContext(), weekdays);

                // Weekend preset: hour 10 on Saturday and Sunday, saved the same way as the
                // weekday one.
                Alarm weekends = new Alarm();
                weekends.setHour(10);
                weekends.setSetType(Alarm.SetType.PRESET);
                weekends.getRepeat().add(Calendar.SUNDAY);
                weekends.getRepeat().add(Calendar.SATURDAY);
                AlarmUtil.saveAlarm(v.getContext(), weekends);

                // No back-stack entry is added, so pressing back from the alarm list does not
                // bring this screen back.
                getFragmentManager().beginTransaction().replace(R.id.content_frame, new AlarmlistFragment(), AlarmlistFragment.TAG).commit();
            }
        });

        TextView introductionText = (TextView) view.findViewById(R.id.introduction_text);
        // The string resource holds HTML markup, which `Html.fromHtml` turns into styled text.
        introductionText.setText(Html.fromHtml(getString(R.string.introduction__text)));
        TextUtil.setDefaultTypeface(getActivity(), introductionText);
        Button buttonLetsStart = (Button) view.findViewById(R.id.button_lets_start);
        TextUtil.setDefaultTypeface(getActivity(), buttonLetsStart);
    }

    @Override
    public void onStart() {
        super.onStart();

        Tracker.logTutorialScreenShown();
    }
}
