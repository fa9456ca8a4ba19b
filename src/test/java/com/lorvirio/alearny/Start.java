package com.lorvirio.alearny;

import static com.lorvirio.alearny.TestSupport.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvirio.alearny.database.DatabaseController;
import com.lorvirio.alearny.service.UpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app: MainActivity launched under Robolectric, as the phone's launcher starts it,
 * and prints what the screen shows; runs the story sync that it starts (-Dalearny.base_url
 * points it at a story server), then presses "Let's start" and prints the list.
 * Run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        Activity activity = launch().get();
        print("Launched", activity);

        // The phone runs the service that MainActivity started: the story sync
        Intent sync = shadowOf(app()).getNextStartedService();
        // The started service is not run on its own, so it is built and given one start command
        // (flags 0, start id 1).
        Robolectric.buildService(UpdateService.class, sync).create().startCommand(0, 1);
        // The sync runs off the main thread, so this waits until it reports completion.
        idleUntil(() -> syncsDone() > 0);
        System.out.println("==== Stories stored: " + new DatabaseController(activity).countStories());

        click(activity, R.id.button_lets_start);
        print("After \"Let's start\"", activity);
    }

    private static void print(String title, Activity activity) {
        System.out.println("==== " + title + " ====");
        print(activity.getWindow().getDecorView());
    }

    /**
     * Hidden views are skipped along with their children; a TextView with text, such as a button,
     * prints its text.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
