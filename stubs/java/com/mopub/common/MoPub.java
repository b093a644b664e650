// Stand-in for MoPub's SDK entry (not served): initialisation, and the one switch tests use to make
// MoPub loads fail.
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MoPub {
    /** Test-only switch: while true, every MoPub ad load fails with NO_FILL. */
    public static boolean failLoads;

    public interface SdkInitializationListener {
        void onInitializationFinished();
    }

    public static void initializeSdk(Context context, SdkConfiguration configuration,
                                     final SdkInitializationListener listener) {
        Log.i("MoPub", "initializeSdk: " + configuration.adUnitId);
        if (listener != null) post(listener::onInitializationFinished);
    }

    /** Runs r on the main looper, where the SDK reports its results. */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
