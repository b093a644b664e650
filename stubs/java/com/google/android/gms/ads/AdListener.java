// Stand-in for Google Mobile Ads' AdListener (not served): the callbacks the app overrides.
package com.google.android.gms.ads;

public class AdListener {
    /** The ad was closed. */
    public void onAdClosed() {
    }

    /** An ad arrived. */
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
