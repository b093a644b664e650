// Stand-in for Google Mobile Ads' AdView (not served): a plain view that "loads" a placeholder
// banner and tells its listener on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private String adUnitId;
    private AdSize adSize;
    private AdListener listener;
    private boolean destroyed;

    public AdView(Context context) {
        // A TextView here, where Google's AdView is a ViewGroup holding the ad's views.
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFFE0E0E0);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // Google's AdView throws IllegalStateException without an ad unit id; here it may stay
        // null.
        final boolean fail = AdRequest.failLoads;
        AdRequest.post(() -> {
            if (destroyed) return;
            Log.i("AdView", (fail ? "no fill: " : "loaded: ") + adUnitId);
            if (!fail) setText("Ad (" + adSize + ")");
            if (listener == null) return;
            if (fail) listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            else listener.onAdLoaded();
        });
    }

    /** A pending load no longer reports. */
    public void destroy() {
        destroyed = true;
    }

    /** The placeholder does not refresh, so there is nothing to stop. */
    public void pause() {
    }

    public void resume() {
    }
}
