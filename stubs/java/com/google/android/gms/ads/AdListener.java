// Stand-in for Google Mobile Ads' AdListener (not served): the callbacks the app overrides.
package com.google.android.gms.ads;

public class AdListener {
    /**
     * Google's other callbacks, such as onAdOpened, are absent.
     */
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
