/*
 * Holds at most one app-wide wake lock in a static field: lockOn wakes the screen and keeps it on
 * until lockOff releases the lock.
 */
package com.lorvirio.alearny.controller;

import android.content.Context;
import android.os.PowerManager;

public class WakelockController {

    private static final String WAKELOCK_TAG = "alearny:wakeup";
    private static PowerManager.WakeLock wakeLock;

    public static void lockOn(Context context) {
        // Releasing any earlier lock first means a repeated call never leaves an older lock held
        // with no reference left to release it.
        lockOff(context);
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, WAKELOCK_TAG);
        wakeLock.acquire();
    }

    public static void lockOff(Context context) {
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            wakeLock = null;
        }
    }
}
