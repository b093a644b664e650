// Stand-in for InMobi's InMobiInterstitial (not served): "loads" a placeholder; show() counts as
// shown and dismissed at once, and the dismissal reaches the listener on the main looper.
package com.inmobi.ads;

import android.content.Context;
import android.util.Log;

import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.sdk.InMobiSdk;

public class InMobiInterstitial {
    private final long placementId;
    private final InterstitialAdEventListener listener;
    private boolean loaded;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        final boolean fail = InMobiSdk.failLoads;
        InMobiSdk.post(() -> {
            Log.i("InMobiInterstitial", (fail ? "no fill: " : "loaded: ") + placementId);
            loaded = !fail;
            if (fail) listener.onAdLoadFailed(this, new InMobiAdRequestStatus("No fill"));
            else listener.onAdLoadSucceeded(this, new AdMetaInfo());
        });
    }

    public void show() {
        if (!loaded) {
            Log.w("InMobiInterstitial", "show: not loaded");
            return;
        }
        loaded = false;
        Log.i("InMobiInterstitial", "shown: " + placementId);
        // Reports dismissal at once without showing anything; the library's ad is dismissed only
        // when the user closes it.
        InMobiSdk.post(() -> listener.onAdDismissed(this));
    }
}
