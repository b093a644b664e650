// Stand-in for MoPub's MoPubInterstitial (not served): "loads" a placeholder; show() reports it shown
// and dismissed at once, on the main looper.
package com.mopub.mobileads;

import android.app.Activity;
import android.util.Log;

import com.mopub.common.MoPub;

public class MoPubInterstitial {
    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);
        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);
        void onInterstitialShown(MoPubInterstitial interstitial);
        void onInterstitialClicked(MoPubInterstitial interstitial);
        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final String adUnitId;
    private InterstitialAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        final boolean fail = MoPub.failLoads;
        MoPub.post(() -> {
            if (destroyed) return;
            Log.i("MoPubInterstitial", (fail ? "no fill: " : "loaded: ") + adUnitId);
            loaded = !fail;
            if (listener == null) return;
            if (fail) listener.onInterstitialFailed(this, MoPubErrorCode.NO_FILL);
            else listener.onInterstitialLoaded(this);
        });
    }

    public void show() {
        if (!loaded || destroyed) {
            Log.w("MoPubInterstitial", "show: not loaded");
            return;
        }
        loaded = false;
        // Reports shown and dismissed together without displaying anything; the library reports
        // dismissal only when the user closes the ad.
        MoPub.post(() -> {
            if (listener != null) listener.onInterstitialShown(this);
            if (listener != null) listener.onInterstitialDismissed(this);
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
