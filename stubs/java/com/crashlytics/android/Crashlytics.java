// Stand-in for the Crashlytics kit, which no reachable registry serves: reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
