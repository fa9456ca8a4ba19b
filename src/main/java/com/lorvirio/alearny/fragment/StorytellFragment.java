/*
 * Shows a story after an alarm, reads its title and text aloud, and offers three share buttons and
 * an OK button. `newInstance` stores the story and alarm as arguments. `onViewCreated` reads them
 * back, fills the text views, wires the buttons, creates the speech controller and starts
 * narration. `isStoryTelling` is set when narration starts and cleared when the story utterance
 * ends or an abort is recorded by a share, OK or pause, so aborts are logged only while narration
 * is marked as running. The host activity must implement `OnShareClickedListener` and is told of
 * each share press. The first narration of a story also stores a date on it, which stops it being
 * counted again.
 */
package com.lorvirio.alearny.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.UtteranceProgressListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvirio.alearny.AppSettings;
import com.lorvirio.alearny.R;
import com.lorvirio.alearny.activity.MainActivity;
import com.lorvirio.alearny.analytics.Tracker;
import com.lorvirio.alearny.analytics.UserProperties;
import com.lorvirio.alearny.controller.SpeechController;
import com.lorvirio.alearny.database.DatabaseController;
import com.lorvirio.alearny.model.Alarm;
import com.lorvirio.alearny.model.Story;
import com.lorvirio.alearny.util.SocialUtil;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class StorytellFragment extends Fragment {
    public static final String TAG = "fragment.storytell";
    /**
     * Created in `onViewCreated` and released in `onPause`. The OK handler also stops it.
     */
    private SpeechController mSpeechController;

    public interface OnShareClickedListener {
        void onSharePressed();
    }

    private OnShareClickedListener onShareClickedListener;

    private Story mStory;
    private Alarm mAlarm;
    /**
     * True from the start of narration until the story utterance finishes or `trackAbortStory`
     * clears it.
     */
    private boolean isStoryTelling;

    /**
     * Both objects travel through the fragment arguments, so they must be `Parcelable` and are
     * read back under the keys "story" and "alarm".
     */
    public static StorytellFragment newInstance(Story story, Alarm alarm) {
        StorytellFragment storytellFragment = new StorytellFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("story", story);
        bundle.putParcelable("alarm", alarm);
        storytellFragment.setArguments(bundle);
        return storytellFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An activity that does not implement the interface fails here at attach time, with a
        // message naming the activity.
        try {
            onShareClickedListener = (OnShareClickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnShareClickedListener");
        }
    }

    /**
     * Notifies the host, counts the share, logs an abort if narration is running, and then opens
     * the Facebook dialog. The narration itself is not stopped.
     */
    private View.OnClickListener buttonFacebookListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onShareClickedListener != null) {
                onShareClickedListener.onSharePressed();
            }

            trackShareStory("fb");

            // track story aborted
            if (isStoryTelling) {
                trackAbortStory("share");
            }

            // `canShow` is checked again at click time, although this listener is only attached
            // when it was true at view creation.
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(SocialUtil.APPLICATION_LINK))
                        .setQuote(String.format(getString(R.string.share_message), mStory.getTitle(), mStory.getStory()))
                        .build();

                new ShareDialog(getActivity()).show(linkContent);
            }
        }
    };

    private View.OnClickListener buttonTwitterListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onShareClickedListener != null) {
                onShareClickedListener.onSharePressed();
            }

            trackShareStory("twitter");

            // track story aborted
            if (isStoryTelling) {
                trackAbortStory("share");
            }

            // The tweet carries only the story text, not the title. The link is added only if the
            // URL parses; otherwise the composer opens without it.
            final TweetComposer.Builder builder = new TweetComposer.Builder(v.getContext())
                    .text(mStory.getStory());
            try {
                builder.url(new URL(SocialUtil.APPLICATION_SHORT_LINK));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            builder.show();
        }
    };

    private View.OnClickListener buttonShareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onShareClickedListener != null) {
                onShareClickedListener.onSharePressed();
            }

            trackShareStory("other");

            // track story aborted
            if (isStoryTelling) {
                trackAbortStory("share");
            }

            SocialUtil.share(v.getContext(), mStory);
        }
    };

    private View.OnClickListener buttonOkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Logging needs both the story and the alarm; either being null skips only the log,
            // not the rest of the handler.
            if (mStory != null && mAlarm != null) {
                Tracker.logWakeupOkPressed(mAlarm.getAlarmType(), mStory.getTitle(), mStory.getId());
            }

            // track story aborted
            if (isStoryTelling) {
                trackAbortStory("ok");
            }

            // Speech is stopped before leaving. `MainActivity` is started with
            // `EXTRA_NO_SESSION_START` set to true, and this activity is finished so back does not
            // return here.
            mSpeechController.stop();

            Intent myIntent = new Intent(getActivity(), MainActivity.class);
            myIntent.putExtra(MainActivity.EXTRA_NO_SESSION_START, true);
            getActivity().startActivity(myIntent);

            getActivity().finish();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_storytell, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            mStory = arguments.getParcelable("story");
            mAlarm = arguments.getParcelable("alarm");
        }

        if (mStory != null) {
            ((TextView) view.findViewById(R.id.text_message)).setText(mStory.getTitle());
            ((TextView) view.findViewById(R.id.text_story)).setText(mStory.getStory());
        }

        final View buttonShareFacebook = view.findViewById(R.id.button_facebook);
        // When no Facebook share dialog can be shown, the button is disabled rather than hidden.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            buttonShareFacebook.setOnClickListener(buttonFacebookListener);
        } else {
            buttonShareFacebook.setEnabled(false);
        }

        view.findViewById(R.id.button_twitter).setOnClickListener(buttonTwitterListener);
        view.findViewById(R.id.button_share).setOnClickListener(buttonShareListener);
        view.findViewById(R.id.button_ok).setOnClickListener(buttonOkListener);

        mSpeechController = new SpeechController(getActivity());
        // The progress listener is attached before `story()` queues anything, so the completion of
        // the story utterance is not missed.
        mSpeechController.getTextToSpeech().setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {

            }

            @Override
            public void onError(String utteranceId) {

            }

            @Override
            public void onDone(String utteranceId) {
                // Only the story utterance counts as finished; the completion of the title
                // utterance is ignored.
                if (utteranceId.equals(SpeechController.SPEECH_STORY)) {
                    isStoryTelling = false;

                    if (mStory != null && mAlarm != null) {
                        Tracker.logWakeupStoryFinished(mAlarm.getAlarmType(), mStory.getTitle(), mStory.getId());
                    }
                }
            }
        });

        if (mStory != null) {
            story();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The controller is released on every pause. If narration was still marked as running, the
        // pause is recorded as an abort with the label "hide".
        mSpeechController.release();

        // track story aborted
        if (isStoryTelling) {
            trackAbortStory("hide");
        }
    }

    private void story() {
        // speak about story
        if (AppSettings.getInstance().isSpeechEnginePresent() && mStory != null && mAlarm != null) {
            // Narration needs a speech engine plus both the story and the alarm. Otherwise nothing
            // is spoken, `isStoryTelling` stays false, and no finish or abort is ever logged.
            Tracker.logWakeupStoryStarted(mAlarm.getAlarmType(), mStory.getTitle(), mStory.getId());
            mSpeechController.addSpeech(mStory.getTitle(), SpeechController.SPEECH_TITLE);
            mSpeechController.addSpeech(mStory.getStory(), SpeechController.SPEECH_STORY);
            mSpeechController.startSpeak();

            isStoryTelling = true;

            // only count the first listen of a story
            if (mStory.getDate() == null) {
                UserProperties.getInstance().incrementStoriesListened();

                DatabaseController databaseController = new DatabaseController(getActivity());
                // Today's date, formatted by `formatStoryDate`, is written back to the database,
                // so a later showing of the same story skips this block.
                mStory.setDate(DatabaseController.formatStoryDate(new Date()));
                databaseController.updateStory(mStory);
            }
        }
    }

    /**
     * Logs the abort under the given label ("share", "ok" or "hide") and clears the flag, so a
     * later button press or pause does not report the same abort again. Unlike the other events,
     * this needs only the story, not the alarm.
     */
    private void trackAbortStory(String method) {
        isStoryTelling = false;

        if (mStory != null) {
            Tracker.logWakeupStoryAborted(method, mStory.getTitle(), mStory.getId());
        }
    }

    /**
     * The share counter goes up on every press, even when the story or alarm is missing. The
     * tracker event needs both.
     */
    private void trackShareStory(String method) {
        UserProperties.getInstance().incrementSharePressed();

        if (mStory != null && mAlarm != null) {
            Tracker.logWakeupSharePressed(mAlarm.getAlarmType(), mStory.getTitle(), mStory.getId(), method);
        }
    }
}
