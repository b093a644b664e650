// Stand-in for Google Mobile Ads' AdView under the name h (not served): a plain view that "loads" a
// placeholder banner and tells its listener on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class h extends TextView {
    private String adUnitId;
    private g adSize;
    private AdListener listener;
    private boolean destroyed;

    public h(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFFE0E0E0);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(g adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** loadAd */
    public void a(AdRequest request) {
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

    /** destroy: a pending load no longer reports. */
    public void a() {
        destroyed = true;
    }

    /** pause: the placeholder does not refresh, so there is nothing to stop. */
    public void b() {
    }

    /** resume */
    public void c() {
    }
}
