package com.renvezo.radiobox;

import com.google.android.gms.ads.AdListener;

/**
 * Forwards AdMob interstitial callbacks to the activity, each time looking up the AM_INTERSTITIAL
 * order by admobInterstitial.b().
 */
class StationPagesAdListener extends AdListener {
    final StationPagesActivity activity;

    StationPagesAdListener(StationPagesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a() {
        String message = activity.findOrderByType(InterstitialType.AM_INTERSTITIAL,
                activity.admobInterstitial.b());
        activity.onInterstitialAdClosed(message);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        String message = activity.findOrderByType(InterstitialType.AM_INTERSTITIAL,
                activity.admobInterstitial.b());
        activity.onInterstitialAdFailedToLoad(message, errorCode, null);
    }

    @Override
    public void d() {
        // c() runs before the lookup, so b() is read after it.
        activity.admobInterstitial.c();
        String message = activity.findOrderByType(InterstitialType.AM_INTERSTITIAL,
                activity.admobInterstitial.b());
        activity.onInterstitialAdShow(message);
    }
}
