// Stand-in for Google Mobile Ads' AdListener (not served): the callbacks the app overrides.
package com.google.android.gms.ads;

public class AdListener {
    /** The ad was closed (onAdClosed). */
    public void a() {
    }

    /** An ad arrived (onAdLoaded). */
    public void d() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
