// Stand-in for Fabric (io.fabric.sdk.android), which no reachable registry serves: starts no kit.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    /**
     * Starts no kit, while Fabric initializes the kits it is given.
     */
    public static void with(Context context, Crashlytics... kits) {
        // No crash reporting service here
    }
}
