// Stand-in for the Facebook SDK, which no reachable registry serves: nothing to initialize.
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    /**
     * Does nothing here, while the Facebook SDK sets up its state.
     */
    public static void sdkInitialize(Context context) {
        // No Facebook session here
    }
}
