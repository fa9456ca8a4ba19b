/*
 * Main screen listing all alarms. It loads them from the database, sorts them with
 * AlarmsComparator and shows them in a RecyclerView under a message giving the next wake-up time
 * and, when one is found, the story picked for it. While resumed it listens for two local
 * broadcasts: the alarm editor's update action reloads the list, and the story-file-loaded action
 * only rebuilds the message. It also runs a trial banner that can be closed, with its state kept
 * in AppSettings, a hint that links to the store when no speech engine is present, and a rate
 * dialog. Adding an alarm opens AlarmFragment on the back stack.
 */
package com.lorvirio.alearny.fragment;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorvirio.alearny.AppSettings;
import com.lorvirio.alearny.R;
import com.lorvirio.alearny.activity.TrialActivity;
import com.lorvirio.alearny.adapter.AlarmsListAdapter;
import com.lorvirio.alearny.analytics.Tracker;
import com.lorvirio.alearny.comparator.AlarmsComparator;
import com.lorvirio.alearny.controller.SyncController;
import com.lorvirio.alearny.database.DatabaseController;
import com.lorvirio.alearny.model.Alarm;
import com.lorvirio.alearny.model.Story;
import com.lorvirio.alearny.util.ClockUtil;
import com.lorvirio.alearny.util.PackageUtil;
import com.lorvirio.alearny.util.TextUtil;
import com.lorvirio.alearny.view.RateAppDialog;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class AlarmlistFragment extends Fragment {

    public static final String TAG = "fragment.alarmlist";
    /**
     * The same string AlarmFragment.notifyUpdate sends; the receiver compares actions against it
     * exactly.
     */
    public static final String ACTION_ALARMLIST_UPDATE = "com.smart.alarmclock.ALARMLIST_UPDATE";
    public static final String ARGUMENT__IS_AFTER_ALARM = "argument.is_after_alarm";
    private TextView textMessage;
    private AlarmsListAdapter listAdapter;
    /**
     * Read from the arguments in onViewCreated and left false when there are none. showRatePopup
     * reads it to decide on the rate dialog.
     */
    private boolean isAfterAlarm;
    private RecyclerView listAlarms;

    public static AlarmlistFragment newInstance(boolean isAfterAlarm) {
        AlarmlistFragment fragment = new AlarmlistFragment();

        Bundle args = new Bundle();
        args.putBoolean(ARGUMENT__IS_AFTER_ALARM, isAfterAlarm);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alarmlist, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            isAfterAlarm = args.getBoolean(ARGUMENT__IS_AFTER_ALARM, false);
        }

        textMessage = (TextView) view.findViewById(R.id.text_message);

        ImageButton buttonAddAlarm = (ImageButton) view.findViewById(R.id.button_add_alarm);
        buttonAddAlarm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addAlarm();
            }
        });

        final View buttonTrialClose = view.findViewById(R.id.button_trial_close);

        // The whole banner setup runs only while the trial has not been closed. Once it has, this
        // code neither makes the banner visible nor attaches its listeners.
        if (!AppSettings.getInstance().isTrialClosed()) {
            final View buttonTrialLayout = view.findViewById(R.id.button_trial_layout);
            buttonTrialLayout.setVisibility(View.VISIBLE);

            Button buttonTrial = (Button) view.findViewById(R.id.button_trial);
            TextUtil.setDefaultTypeface(getActivity(), buttonTrial);
            buttonTrial.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Tracker.logTrialalarmPressed();
                    AppSettings.getInstance().setTrialPressed();
                    // A tap records the press and shows the close button; on later visits
                    // isTrialPressed shows it right away.
                    buttonTrialClose.setVisibility(View.VISIBLE);
                    trial();
                }
            });

            // Keeps the close button visible across visits once the trial has been pressed at
            // least once.
            if (AppSettings.getInstance().isTrialPressed()) {
                buttonTrialClose.setVisibility(View.VISIBLE);
            }

            buttonTrialClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Tracker.logTrialalarmDeleted();
                    AppSettings.getInstance().setTrialClosed();
                    buttonTrialLayout.setVisibility(View.GONE);
                }
            });
        }

        TextView textInfo = (TextView)view.findViewById(R.id.text_info);
        // The hint text and its store link are set only when AppSettings reports no speech engine.
        if (!AppSettings.getInstance().isSpeechEnginePresent()) {
            textInfo.setText(R.string.info_no_tts__text);
            textInfo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Tries the store app's URI first; if no activity can handle it, the same
                    // package is opened through the web link form.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(PackageUtil.MARKET_URI + PackageUtil.GOOGLE_TTS)));
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(PackageUtil.MARKET_LINK + PackageUtil.GOOGLE_TTS)));
                    }
                }
            });
        }

        TextUtil.setDefaultTypeface(getActivity(), textMessage);
        TextUtil.setDefaultTypeface(getActivity(), textInfo);

        // The icon is decoded only to read its height and then recycled. The space left under the
        // last item is that height plus twice the button's bottom margin; for example, a 56 px
        // icon with a 16 px margin gives 56 + 32 = 88 px.
        Bitmap bitmapIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_add);
        int paddingBottom = view.getContext().getResources().getDimensionPixelSize(R.dimen.button_add_alarm__layout_marginBottom) * 2;
        int buttonHeight = bitmapIcon.getHeight();
        int itemSpace = paddingBottom + buttonHeight;
        bitmapIcon.recycle();

        listAlarms = (RecyclerView) view.findViewById(R.id.list_alarms);
        listAlarms.setHasFixedSize(true);
        listAlarms.addItemDecoration(new SpacesItemDecoration(itemSpace));
        LinearLayoutManager llm = new LinearLayoutManager(view.getContext());
        listAlarms.setLayoutManager(llm);
        // Clearing the adapter makes draw create one and attach it to this newly inflated
        // RecyclerView, instead of only updating an adapter held by the old view.
        listAdapter = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and unregistered in onPause, so updates arrive only while the
        // screen is in the foreground.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_ALARMLIST_UPDATE);
        intentFilter.addAction(SyncController.ACTION_STORY_FILE_LOADED);
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(mMessageReceiver, intentFilter);

        // draw runs after registering, so a broadcast sent during it is not missed.
        draw();
        showRatePopup();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(mMessageReceiver);
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_ALARMLIST_UPDATE)) {
                draw();
            } else if (intent.getAction().equals(SyncController.ACTION_STORY_FILE_LOADED)) {
                generateMessage();
            }
        }
    };

    /**
     * Reloads and sorts every alarm. The first call builds and attaches the adapter; later calls
     * give the existing adapter the new list and notify it. Both paths rebuild the message.
     */
    private void draw() {
        DatabaseController controller = new DatabaseController(getActivity());
        List<Alarm> items = controller.selectAlarms();
        Collections.sort(items, new AlarmsComparator());

        if (listAdapter == null) {
            listAdapter = new AlarmsListAdapter(getActivity(), getFragmentManager(), items);
            // Changes the adapter reports through this listener rebuild only the message, not the
            // list.
            listAdapter.setOnItemStateChangeListener(new AlarmsListAdapter.OnItemStateChangeListener() {

                @Override
                public void onStateChanged() {
                    generateMessage();
                }
            });
            listAlarms.setAdapter(listAdapter);

        } else {
            listAdapter.setItems(items);
            listAlarms.getAdapter().notifyDataSetChanged();
        }

        generateMessage();
    }

    /**
     * Shows the dialog when the trial was pressed or the screen was opened after an alarm, and
     * AppSettings says it has not been shown yet. This runs on every resume, and nothing in this
     * method marks the dialog as shown.
     */
    private void showRatePopup() {
        boolean isTrialPressed = AppSettings.getInstance().isTrialPressed();
        boolean isToShowMessage = isTrialPressed || isAfterAlarm;
        if (isToShowMessage) {
            boolean isRateShown = AppSettings.getInstance().isRatedialogShown();
            if (!isRateShown) {
                Tracker.logRatemePopupShown();

                RateAppDialog dialog = new RateAppDialog(getActivity());
                dialog.show();
            }
        }
    }

    /**
     * Follows the next alarm to its wake-up date and then to the story for that date, or the
     * undated fallback. With no alarm, the no-alarms text is shown. With an alarm but no story,
     * the template gets the time, day and period. With a story, its lowercased title is added as a
     * fourth argument. The formatted string is parsed as HTML.
     */
    private void generateMessage() {
        Alarm alarm = ClockUtil.getNextAlarm(getActivity());
        if (alarm != null) {
            Date nextWakeupDate = ClockUtil.getNextWakeupDate(alarm);
            DatabaseController controller = new DatabaseController(getActivity());
            Story story = controller.selectStoryNext(nextWakeupDate);
            Spanned message;
            if (story == null) {
                message = Html.fromHtml(String.format(getString(R.string.message_wakeup_no_stories),
                        ClockUtil.formatTime(getActivity(), nextWakeupDate),
                        ClockUtil.nextWakeupDay(getActivity(), nextWakeupDate),
                        ClockUtil.nextWakeupPeriod(getActivity(), nextWakeupDate))
                );
            } else {
                message = Html.fromHtml(String.format(getString(R.string.message_wakeup),
                        ClockUtil.formatTime(getActivity(), nextWakeupDate),
                        ClockUtil.nextWakeupDay(getActivity(), nextWakeupDate),
                        ClockUtil.nextWakeupPeriod(getActivity(), nextWakeupDate),
                        story.getTitle().toLowerCase())
                );
            }
            textMessage.setText(message);
        } else {
            textMessage.setText(R.string.message_wakeup_no_alarms);
        }
    }

    /**
     * Opens the editor with a new SELF alarm by replacing the content frame. Adding the
     * transaction to the back stack is what lets AlarmFragment.close pop back to this list.
     */
    private void addAlarm() {
        Alarm alarm = new Alarm();
        alarm.setSetType(Alarm.SetType.SELF);
        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, AlarmFragment.newInstance(alarm), AlarmFragment.TAG)
                .addToBackStack(AlarmFragment.TAG)
                .commit();
    }

    /**
     * Adds bottom space only to the item at the adapter's last position; other items get no extra
     * offset from it.
     */
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            boolean isLastItem = parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1;
            if (isLastItem) {
                outRect.bottom = space;
            }
        }
    }

    /**
     * Opens TrialActivity over the current screen; the banner's pressed state has already been
     * saved by the caller.
     */
    private void trial() {
        startActivity(new Intent(getActivity(), TrialActivity.class));
    }

}
