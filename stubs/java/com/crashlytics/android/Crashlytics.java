// Stand-in for Crashlytics (not served): crash logging goes to the Android log.
package com.crashlytics.android;

import android.util.Log;

/**
 * Nothing is recorded or sent for crash reports; both calls only write to logcat.
 */
public final class Crashlytics {
    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }

    public static void logException(Throwable throwable) {
        Log.w("Crashlytics", throwable);
    }
}
