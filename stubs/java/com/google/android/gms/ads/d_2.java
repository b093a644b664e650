// Stand-in for Google Mobile Ads' AdLoader under the name d_2 (not served): "loads" a placeholder
// native ad and hands it over on the main looper.
package com.google.android.gms.ads;

import android.util.Log;

import com.google.android.gms.ads.formats.m;

public class d_2 {
    private final String adUnitId;
    private final m nativeListener;
    private final AdListener listener;
    private boolean loading;

    d_2(String adUnitId, m nativeListener, AdListener listener) {
        this.adUnitId = adUnitId;
        this.nativeListener = nativeListener;
        this.listener = listener;
    }

    /** isLoading */
    public boolean a() {
        return loading;
    }

    /** loadAd */
    public void a(AdRequest request) {
        loading = true;
        final boolean fail = AdRequest.failLoads;
        AdRequest.post(() -> {
            loading = false;
            Log.i("AdLoader", (fail ? "no fill: " : "loaded: ") + adUnitId);
            if (fail) {
                if (listener != null) listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            } else if (nativeListener != null) {
                nativeListener.a(new com.google.android.gms.ads.formats.n(adUnitId));
            }
        });
    }
}
