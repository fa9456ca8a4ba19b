/*
 * Shows the trial wake-up fragment inside the main layout as the only back stack entry, and
 * finishes the activity as soon as that back stack becomes empty.
 */
package com.lorvirio.alearny.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;

import com.lorvirio.alearny.R;
import com.lorvirio.alearny.fragment.TrialWakeupFragment;

public class TrialActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the content view
        setContentView(R.layout.activity_main);

        // Leave the trial once its alarm is popped from the back stack
        final FragmentManager fragmentManager = getFragmentManager();
        // The listener is registered before the first transaction, so popping the single trial
        // entry brings the count to zero and ends the activity.
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (fragmentManager.getBackStackEntryCount() == 0) {
                    finish();
                }
            }
        });

        // On recreation the framework restores the fragment and its back stack entry, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, new TrialWakeupFragment(), TrialWakeupFragment.TAG)
                    .addToBackStack(TrialWakeupFragment.TAG)
                    .commit();
        }
    }
}
