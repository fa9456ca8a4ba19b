/*
 * Binds a list of alarms to RecyclerView rows that show each alarm's time and repeat text, with
 * the row drawn as activated when the alarm is enabled. Tapping a row opens an AlarmFragment over
 * the content frame with a back-stack entry. Tapping the checkbox enables or disables the alarm
 * through AlarmUtil, refreshes the enabled-alarm count in user properties, logs the change and
 * then notifies the optional state listener. The list is held by reference and setItems swaps it,
 * so binding and counting always read the list last given.
 */
package com.lorvirio.alearny.adapter;

import android.app.FragmentManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvirio.alearny.R;
import com.lorvirio.alearny.analytics.Tracker;
import com.lorvirio.alearny.analytics.UserProperties;
import com.lorvirio.alearny.database.DatabaseController;
import com.lorvirio.alearny.fragment.AlarmFragment;
import com.lorvirio.alearny.model.Alarm;
import com.lorvirio.alearny.util.AlarmUtil;
import com.lorvirio.alearny.util.ClockUtil;
import com.lorvirio.alearny.util.TextUtil;

import java.util.Calendar;
import java.util.List;

public class AlarmsListAdapter extends RecyclerView.Adapter<AlarmsListAdapter.ViewHolder> {

    public interface OnItemStateChangeListener {

        /**
         * Called once per checkbox click, after the alarm has been switched, the count updated and
         * the event logged.
         */
        void onStateChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public CheckBox switchEnabled;
        public LinearLayout layoutAlarm;
        public TextView textTime;
        public TextView textRepeat;

        /**
         * Looks up the row views once per inflated view_alarm layout and sets their typeface here,
         * so rebinding a recycled holder does not repeat this work.
         */
        public ViewHolder(ViewGroup v) {
            super(v);

            // Get alarm views
            switchEnabled = (CheckBox) v.findViewById(R.id.switch_enabled);
            layoutAlarm = (LinearLayout) v.findViewById(R.id.layout_alarm);
            textTime = (TextView) v.findViewById(R.id.text_time);
            textRepeat = (TextView) v.findViewById(R.id.text_repeat);

            // Set default typeface
            TextUtil.setDefaultTypeface(v.getContext(), textTime);
            TextUtil.setDefaultTypeface(v.getContext(), textRepeat);
        }
    }

    private Context mContext;
    private FragmentManager mFragmentManager;
    private List<Alarm> mItems;
    private OnItemStateChangeListener mOnItemStateChangeListener;

    public AlarmsListAdapter(Context context,
                             FragmentManager fragmentManager,
                             List<Alarm> items) {

        mContext = context;
        mFragmentManager = fragmentManager;
        // The list is kept as passed, not copied, so positions and the item count follow the
        // caller's list.
        mItems = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Create a new view
        ViewGroup v = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_alarm, parent, false);

        return new ViewHolder(v);
    }

    /**
     * Both listeners are set again on every bind because holders are recycled; each closure
     * captures the alarm at this position, so a reused holder never acts on the alarm it showed
     * before.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // Get an alarm
        final Alarm alarm = mItems.get(position);

        // Format time
        Calendar calendar = ClockUtil.getCalendar(alarm.getHour(), alarm.getMinute());
        // The calendar is built from the alarm's hour and minute only to get a Date that
        // formatTime can render.
        holder.textTime.setText(ClockUtil.formatTime(mContext, calendar.getTime()));

        // Format repeat mode
        holder.textRepeat.setText(ClockUtil.formatRepeat(mContext, alarm));

        // Set active state depending on enabled state
        holder.layoutAlarm.setActivated(alarm.isEnabled());

        // Set click listener for layout
        holder.layoutAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fragment is added rather than replacing the current one, so the list
                // fragment stays underneath, and the back-stack entry lets Back remove
                // AlarmFragment and return to the list.
                mFragmentManager
                        .beginTransaction()
                        .add(R.id.content_frame, AlarmFragment.newInstance(alarm), AlarmFragment.TAG)
                        .addToBackStack(AlarmFragment.TAG)
                        .commit();
            }
        });

        // Set state to switch enabled
        holder.switchEnabled.setChecked(alarm.isEnabled());

        // Add click listener to toggle the alarm
        holder.switchEnabled.setOnClickListener(new View.OnClickListener() {
            // In both branches the enabled count is read from the database after AlarmUtil has
            // been called, so the user property reflects the count once this alarm has been
            // switched.
            @Override
            public void onClick(View v) {

                // Get checked state
                boolean isEnabled = holder.switchEnabled.isChecked();

                // Create a database controller
                DatabaseController databaseController = new DatabaseController(mContext);

                // Set active state
                holder.layoutAlarm.setActivated(isEnabled);

                // By the time onClick runs the CheckBox has already toggled, so isChecked holds
                // the new state; a click on an unchecked box gives true and takes the enable
                // branch.
                if (isEnabled) {

                    // Enable alarm
                    AlarmUtil.enableAlarm(mContext, alarm);

                    // Set user property of active alarms
                    UserProperties.getInstance().setAlarmsActive(databaseController.countAlarmsEnabled());

                    // Log to analytics
                    Tracker.logAlarmOn();
                } else {

                    // Disable alarm
                    AlarmUtil.disableAlarm(mContext, alarm);

                    // Set user property of active alarms
                    UserProperties.getInstance().setAlarmsActive(databaseController.countAlarmsEnabled());

                    // Log to analytics
                    Tracker.logAlarmOff();
                }

                // Notify on changed state
                if (mOnItemStateChangeListener != null) {
                    // The listener is optional; when none was set, the alarm is still switched and
                    // only this notification is skipped.
                    mOnItemStateChangeListener.onStateChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the size of the current list each time, so it follows any list swapped in by
        // setItems.
        return mItems.size();
    }

    public void setOnItemStateChangeListener(OnItemStateChangeListener callback) {
        mOnItemStateChangeListener = callback;
    }

    /**
     * Replaces the reference used by later binds and by getItemCount; the new list is not copied.
     */
    public void setItems(List<Alarm> alarms) {

        // Rewrite items
        mItems = alarms;
    }
}
