/*
 * Lets a user step through the stories returned by `DatabaseController.selectStories()` and hear
 * the shown title and text spoken at an adjustable rate and pitch. `onViewCreated` binds the
 * views. `onStart` wires the seek bars and buttons, calls `load` to reset both bars and build a
 * list iterator, and then calls `next` to show the first story. `prev` and `next` move that shared
 * iterator and draw the story into two editable fields. `play` reads those fields, so any edited
 * text is what gets spoken. `play` and `onPause` both stop the current speech controller first.
 */
package com.lorvirio.alearny.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvirio.alearny.R;
import com.lorvirio.alearny.controller.SpeechController;
import com.lorvirio.alearny.database.DatabaseController;
import com.lorvirio.alearny.model.Story;

import java.util.ListIterator;

public class DebugFragment extends Fragment {

    public static final String TAG = "fragment.debug";
    private Button prev;
    private Button next;
    private Button play;
    private Button stop;
    /**
     * Cursor into the story list. After `next()` it sits just past the shown story, so
     * `previousIndex()` is the index of the story on screen.
     */
    private ListIterator<Story> iterator;
    /**
     * Null until the first `play`, which is why `stop` checks it. `play` creates a fresh
     * controller each time.
     */
    private SpeechController mSpeechController;
    private EditText title;
    private EditText story;
    private TextView rateVal;
    private TextView pitchVal;
    private SeekBar rate;
    private SeekBar pitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_debug, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        title = (EditText) view.findViewById(R.id.title);
        story = (EditText) view.findViewById(R.id.story);
        rateVal = (TextView) view.findViewById(R.id.rate_value);
        pitchVal = (TextView) view.findViewById(R.id.pitch_value);
        rate = (SeekBar) view.findViewById(R.id.rate);
        pitch = (SeekBar) view.findViewById(R.id.pitch);
        prev = (Button) view.findViewById(R.id.prev);
        next = (Button) view.findViewById(R.id.next);
        play = (Button) view.findViewById(R.id.play);
        stop = (Button) view.findViewById(R.id.stop);
    }

    @Override
    public void onStart() {
        super.onStart();

        rate.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress is read as tenths: progress 10 shows "1.0" and 15 shows "1.5". `play`
                // divides by 10 the same way, so the label matches the value passed to the speech
                // controller.
                float val = (float) i / 10;
                rateVal.setText(String.format("%.1f", val));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        pitch.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                float val = (float) i / 10;
                pitchVal.setText(String.format("%.1f", val));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prev();
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });

        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stop();
            }
        });

        // `load` must run before `next`, because `next` uses the iterator created there.
        load();

        next();
    }

    @Override
    public void onPause() {
        super.onPause();

        stop();
    }

    private void load() {
        // Progress 10 means 1.0 for both rate and pitch. The listeners are attached just before
        // this, so the labels follow when the progress changes.
        rate.setProgress(10);
        pitch.setProgress(10);
        // The iterator is rebuilt on every `onStart`, so coming back to the fragment starts again
        // from the first story.
        iterator = new DatabaseController(getActivity()).selectStories().listIterator();
    }

    private void prev() {
        // With story index 2 shown, the cursor is 3 and `previousIndex` is 2. The first
        // `previous()` returns story 2, the second returns story 1, which is drawn, and `next()`
        // returns story 1 again, leaving the cursor at 2 so it matches the shown story. When story
        // 0 is shown, `previousIndex` is 0 and nothing happens.
        if (iterator.previousIndex() > 0) {
            iterator.previous();
            draw(iterator.previous());
            iterator.next();
        }
    }

    private void next() {
        // At the end of the list the last story stays shown. With an empty list nothing is drawn
        // and the fields keep their layout text.
        if (iterator.hasNext()) {
            draw(iterator.next());
        }
    }

    private void play() {
        // Stops any earlier speech before the reference to the old controller is overwritten.
        stop();

        float rate = (float) this.rate.getProgress() / 10;
        float pitch = (float) this.pitch.getProgress() / 10;

        mSpeechController = new SpeechController(getActivity(), rate, pitch);
        // The title is queued first, then the story text, both under the `SPEECH_TEXT` id.
        mSpeechController.addSpeech(title.getText().toString(), SpeechController.SPEECH_TEXT);
        mSpeechController.addSpeech(story.getText().toString(), SpeechController.SPEECH_TEXT);
        mSpeechController.startSpeak();
    }

    private void stop() {
        if (mSpeechController != null) {
            // Halts speech, then shuts the engine down. The controller is never spoken through
            // again, because `play` always builds a new one.
            mSpeechController.getTextToSpeech().stop();
            mSpeechController.getTextToSpeech().shutdown();
        }

    }

    private void draw(final Story story) {

        title.setText(story.getTitle());
        this.story.setText(story.getStory());
    }
}
