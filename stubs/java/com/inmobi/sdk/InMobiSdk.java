// Stand-in for InMobi's InMobiSdk (not served): initialisation, and the one switch tests use to make
// InMobi loads fail.
package com.inmobi.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

public class InMobiSdk {
    /** Test-only switch: while true, every InMobi ad load fails. */
    public static boolean failLoads;

    public interface SdkInitializationListener {
        void onInitializationComplete(Error error);
    }

    public static void init(Context context, String accountId, JSONObject consent,
                            final SdkInitializationListener listener) {
        Log.i("InMobiSdk", "init: " + accountId);
        // Always completes with no error here; the library passes an Error when initialisation
        // fails.
        if (listener != null) post(() -> listener.onInitializationComplete(null));
    }

    /** Runs r on the main looper, where the SDK reports its results. */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
