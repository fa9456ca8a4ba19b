/*
 * Screen for creating or editing a single alarm. It takes the alarm from its arguments, or builds
 * a new alarm set to SetType.SELF when none is given. Each time it resumes it fills a time picker
 * and seven weekday toggle buttons from that alarm. On save it copies the controls back into the
 * same Alarm, passes it to AlarmUtil, sends the list-update action as a local broadcast and
 * removes itself. An alarm that reports isNew gets a Cancel button, while an existing one gets a
 * Delete button that asks for confirmation first. Until save, the chosen days live only in the
 * buttons' selected state.
 */
package com.lorvirio.alearny.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lorvirio.alearny.R;
import com.lorvirio.alearny.model.Alarm;
import com.lorvirio.alearny.util.AlarmUtil;
import com.lorvirio.alearny.util.ClockUtil;
import com.lorvirio.alearny.util.TextUtil;

import java.util.Calendar;

public class AlarmFragment extends Fragment {

    /**
     * Also used by AlarmlistFragment.addAlarm as the transaction tag and back-stack name.
     */
    public static final String TAG = "fragment.alarm";
    private TextView textviewMessage;
    private LinearLayout layoutWeekdays;
    private TimePicker timepickerTime;
    /**
     * The alarm being edited. It is set in onCreate, changed in place by readTime and readRepeats,
     * and cleared in onDestroy.
     */
    private Alarm mAlarm;

    /**
     * The alarm travels as a Parcelable argument, so the system can rebuild the fragment with it.
     */
    public static AlarmFragment newInstance(Alarm alarm) {
        Bundle args = new Bundle();
        args.putParcelable("alarm", alarm);

        AlarmFragment fragment = new AlarmFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading arguments before any view callback means mAlarm is non-null by the time
        // onViewCreated checks isNew.
        readArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alarm, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        textviewMessage = (TextView) view.findViewById(R.id.text_message);

        layoutWeekdays = (LinearLayout) view.findViewById(R.id.weekdays);
        timepickerTime = (TimePicker) view.findViewById(R.id.time);

        // Each child of the weekdays layout is cast to Button. A tap flips its selected state and
        // then colors its text from the new state.
        for (int i = 0; i < layoutWeekdays.getChildCount(); i++) {
            layoutWeekdays.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Button weekday = (Button) v;
                    weekday.setSelected(!v.isSelected());
                    weekday.setTextColor(
                            v.isSelected()
                                    ? ContextCompat.getColor(getActivity(), R.color.weekday_selected__textColor)
                                    : ContextCompat.getColor(getActivity(), R.color.weekday_unselected__textColor)
                    );
                }
            });
        }

        final Button buttonSaveAlarm = (Button) view.findViewById(R.id.button_save);
        buttonSaveAlarm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveAlarm();
            }
        });
        TextUtil.setDefaultTypeface(view.getContext(), buttonSaveAlarm);

        Button buttonDeleteAlarm = (Button) view.findViewById(R.id.button_delete);
        Button buttonCancel = (Button) view.findViewById(R.id.button_cancel);
        // Only one of Delete and Cancel is shown: a new alarm has nothing to delete, and an
        // existing alarm leaves the screen through save or delete.
        if (mAlarm.isNew()) {
            buttonDeleteAlarm.setVisibility(View.GONE);
            buttonCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    close();
                }
            });
            TextUtil.setDefaultTypeface(view.getContext(), buttonCancel);
        } else {
            buttonCancel.setVisibility(View.GONE);
            buttonDeleteAlarm.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    deleteAlarm();
                }
            });
            TextUtil.setDefaultTypeface(view.getContext(), buttonDeleteAlarm);
        }

        TextUtil.setDefaultTypeface(view.getContext(), textviewMessage);
        TextUtil.setDefaultTypeface(view.getContext(), (TextView) view.findViewById(R.id.text_repeat));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the controls are reset from mAlarm each time the screen comes
        // back; changes made on the controls but not saved are replaced.
        draw();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mAlarm = null;
        System.gc();
    }

    /**
     * Removes this fragment and pops the back stack, which returns to the list because addAlarm
     * adds this screen with addToBackStack.
     */
    private void close() {
        getFragmentManager().beginTransaction().remove(this).commit();
        getFragmentManager().popBackStack();
    }

    private void draw() {
        setTime();
        setRepeats();
        setMessage();
    }

    /**
     * The order matters. The controls are copied into mAlarm before it is saved, the list is told
     * to reload after the save, and the screen closes last.
     */
    private void saveAlarm() {
        readTime();
        readRepeats();
        AlarmUtil.saveAlarm(getActivity(), mAlarm);
        notifyUpdate(getActivity());
        close();
    }

    /**
     * Only the positive button deletes; the negative button or cancelling the dialog leaves the
     * alarm as it is.
     */
    private void deleteAlarm() {
        new AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setTitle(R.string.dialog_alarm_delete__title)
                .setPositiveButton(R.string.dialog_button__positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlarmUtil.deleteAlarm(getActivity(), mAlarm);
                        notifyUpdate(getActivity());
                        close();
                    }
                })
                .setNegativeButton(R.string.dialog_button__negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("alarm")) {
                mAlarm = args.getParcelable("alarm");
            }
        }

        // Covers missing arguments, a missing key or a null value, so that later code can always
        // call mAlarm methods.
        if (mAlarm == null) {
            mAlarm = new Alarm();
            mAlarm.setSetType(Alarm.SetType.SELF);
        }
    }

    private void setMessage() {
        if (mAlarm.isNew()) {
            textviewMessage.setText(R.string.alarm_message__create);
        } else {
            textviewMessage.setText(R.string.alarm_message__edit);
        }
    }

    /**
     * Rebuilds the repeat collection from scratch. Child i stands for day position i + 1, which
     * ClockUtil turns into the stored day-of-week value. For example, with the first and third
     * buttons selected, positions 1 and 3 are converted and added; with none selected, repeat ends
     * up empty.
     */
    private void readRepeats() {
        mAlarm.getRepeat().clear();
        for (int i = 0; i < layoutWeekdays.getChildCount(); i++) {
            if (layoutWeekdays.getChildAt(i).isSelected()) {
                int dayPosition = i + 1;
                int dayOfWeek = ClockUtil.getDayOfWeekByDayPosition(dayPosition);
                mAlarm.getRepeat().add(dayOfWeek);
            }
        }
    }

    /**
     * The reverse of readRepeats, over a fixed count of seven, so the weekdays layout needs at
     * least seven Button children. Each one is selected and colored when its converted day is in
     * repeat.
     */
    private void setRepeats() {
        for (int i = 0; i < 7; i++) {
            int dayPosition = i + 1;
            int dayOfWeek = ClockUtil.getDayOfWeekByDayPosition(dayPosition);
            boolean selected = mAlarm.getRepeat().contains(dayOfWeek);
            layoutWeekdays.getChildAt(i).setSelected(selected);
            ((Button) layoutWeekdays.getChildAt(i)).setTextColor(
                    selected ?
                            ContextCompat.getColor(getActivity(), R.color.weekday_selected__textColor)
                            : ContextCompat.getColor(getActivity(), R.color.weekday_unselected__textColor)
            );
        }
    }

    private void readTime() {
        mAlarm.setHour(timepickerTime.getCurrentHour());
        mAlarm.setMinute(timepickerTime.getCurrentMinute());
    }

    /**
     * In 24-hour mode the picker's hour is first moved to the current hour; in 12-hour mode the
     * picker keeps its own value. For an existing alarm, its saved hour and minute then override
     * either case; for example, an alarm at 7:30 shows 7 and 30 whatever the clock reads.
     */
    private void setTime() {
        if (DateFormat.is24HourFormat(getActivity())) {
            timepickerTime.setIs24HourView(true);

            Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            timepickerTime.setCurrentHour(hour);
        } else {
            timepickerTime.setIs24HourView(false);
        }
        if (!mAlarm.isNew()) {
            timepickerTime.setCurrentHour(mAlarm.getHour());
            timepickerTime.setCurrentMinute(mAlarm.getMinute());
        }
    }

    /**
     * AlarmlistFragment's receiver picks this up and reloads the list, but only while that
     * fragment is resumed and registered.
     */
    private void notifyUpdate(Context context) {
        Intent intent = new Intent(AlarmlistFragment.ACTION_ALARMLIST_UPDATE);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}
