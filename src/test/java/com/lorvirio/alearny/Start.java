package com.lorvirio.alearny;

import static com.lorvirio.alearny.TestSupport.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app: MainActivity launched under Robolectric, as the phone's launcher starts it,
 * and prints what the screen shows; then presses "Let's start" and prints the list.
 * Run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        Activity activity = launch().get();
        print("Launched", activity);
        click(activity, R.id.button_lets_start);
        print("After \"Let's start\"", activity);
    }

    private static void print(String title, Activity activity) {
        System.out.println("==== " + title + " ====");
        print(activity.getWindow().getDecorView());
    }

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
