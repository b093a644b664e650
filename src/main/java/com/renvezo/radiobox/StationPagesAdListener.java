package com.renvezo.radiobox;

import com.google.android.gms.ads.AdListener;

/**
 * Forwards AdMob interstitial callbacks to the activity, each time looking up the AM_INTERSTITIAL
 * order by admobInterstitial.getAdUnitId().
 */
class StationPagesAdListener extends AdListener {
    final StationPagesActivity activity;

    StationPagesAdListener(StationPagesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdClosed() {
        String message = activity.findOrderByType(InterstitialType.AM_INTERSTITIAL,
                activity.admobInterstitial.getAdUnitId());
        activity.onInterstitialAdClosed(message);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        String message = activity.findOrderByType(InterstitialType.AM_INTERSTITIAL,
                activity.admobInterstitial.getAdUnitId());
        activity.onInterstitialAdFailedToLoad(message, errorCode, null);
    }

    @Override
    public void onAdLoaded() {
        // show() runs before the lookup, so getAdUnitId() is read after it.
        activity.admobInterstitial.show();
        String message = activity.findOrderByType(InterstitialType.AM_INTERSTITIAL,
                activity.admobInterstitial.getAdUnitId());
        activity.onInterstitialAdShow(message);
    }
}
