/*
 * Trial version of the story screen. It shows a story passed through `newInstance` and reads the
 * title and text aloud when a speech engine is present. It uses the same layout as
 * `StorytellFragment`, with Facebook, Twitter, generic share and OK buttons. There is no host
 * listener, alarm or narration-state tracking here: share presses log one trial event. OK stops
 * speech and finishes the activity, and `onPause` stops and releases the speech controller.
 */
package com.lorvirio.alearny.fragment;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvirio.alearny.AppSettings;
import com.lorvirio.alearny.R;
import com.lorvirio.alearny.analytics.Tracker;
import com.lorvirio.alearny.controller.SpeechController;
import com.lorvirio.alearny.model.Story;
import com.lorvirio.alearny.util.SocialUtil;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.net.MalformedURLException;
import java.net.URL;

public class TrialStorytellFragment extends Fragment {
    public static final String TAG = "fragment.storytell";

    /**
     * Created in `onViewCreated`; stopped by the OK button and stopped and released on every
     * pause.
     */
    private SpeechController mSpeechController;

    private Story mStory;

    /**
     * The story goes through the arguments under "story", so it must be `Parcelable` and is read
     * back in `onViewCreated`.
     */
    public static TrialStorytellFragment newInstance(Story story) {
        TrialStorytellFragment storytellFragment = new TrialStorytellFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("story", story);
        storytellFragment.setArguments(bundle);
        return storytellFragment;
    }

    private View.OnClickListener buttonFacebookListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The trial share event is logged only when the dialog can be shown, while the Twitter
            // and generic buttons log it on every press.
            if (ShareDialog.canShow(ShareLinkContent.class)) {

                Tracker.logTrialalarmSharepressed();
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

            Tracker.logTrialalarmSharepressed();

            // The tweet uses only the story text. If the link fails to parse, the composer still
            // opens without a URL.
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

            Tracker.logTrialalarmSharepressed();
            // Delegates to `SocialUtil.share` with the current story.
            SocialUtil.share(v.getContext(), mStory);
        }
    };

    private View.OnClickListener buttonOkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Speech is stopped before the activity finishes, since `onPause` comes only
            // afterwards.
            mSpeechController.stop();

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
        }

        if (mStory != null) {
            ((TextView) view.findViewById(R.id.text_message)).setText(mStory.getTitle());
            ((TextView) view.findViewById(R.id.text_story)).setText(mStory.getStory());
        }

        final View buttonShareFacebook = view.findViewById(R.id.button_facebook);
        // When no Facebook share dialog can be shown, the button is disabled instead of getting a
        // listener.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            buttonShareFacebook.setOnClickListener(buttonFacebookListener);
        } else {
            buttonShareFacebook.setEnabled(false);
        }

        view.findViewById(R.id.button_twitter).setOnClickListener(buttonTwitterListener);
        view.findViewById(R.id.button_share).setOnClickListener(buttonShareListener);
        view.findViewById(R.id.button_ok).setOnClickListener(buttonOkListener);

        mSpeechController = new SpeechController(getActivity());

        // speak about story
        if (AppSettings.getInstance().isSpeechEnginePresent() && mStory != null) {
            // Unlike the full story screen, no alarm is needed; only a speech engine and a story.
            // The title is queued before the story text.
            mSpeechController.addSpeech(mStory.getTitle(), SpeechController.SPEECH_TITLE);
            mSpeechController.addSpeech(mStory.getStory(), SpeechController.SPEECH_STORY);
            mSpeechController.startSpeak();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops speech first and then releases the controller, on every pause.
        mSpeechController.stop();
        mSpeechController.release();
    }
}
