// Stand-in for Google Mobile Ads' InterstitialAd (not served): "loads" a placeholder; show() counts
// as shown and closed at once, and the close reaches the listener on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // Google's ad throws IllegalStateException without an ad unit id; here it may stay null.
        final boolean fail = AdRequest.failLoads;
        AdRequest.post(() -> {
            Log.i("InterstitialAd", (fail ? "no fill: " : "loaded: ") + adUnitId);
            loaded = !fail;
            if (listener == null) return;
            if (fail) listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            else listener.onAdLoaded();
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void show() {
        if (!loaded) {
            Log.w("InterstitialAd", "show: not loaded");
            return;
        }
        loaded = false;
        Log.i("InterstitialAd", "shown: " + adUnitId);
        // Only onAdClosed is sent; Google's ad also calls onAdOpened when it appears.
        AdRequest.post(() -> {
            if (listener != null) listener.onAdClosed();
        });
    }
}
