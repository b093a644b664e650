// Stand-in for Google Mobile Ads' AdRequest (not served): a request carries nothing; the loads that
// take one answer on the main looper with a placeholder ad.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {
    /** Test-only switch: while true, every Google ad load fails with ERROR_CODE_NO_FILL. */
    public static boolean failLoads;

    public static final int ERROR_CODE_NO_FILL = 3;

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static class Builder {
        /**
         * Google's Builder options, such as addTestDevice, are absent here.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
