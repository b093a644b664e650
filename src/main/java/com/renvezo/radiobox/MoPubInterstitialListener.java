/*
 * Relays MoPub interstitial events to the station pages activity in the same way as the other
 * interstitial listeners. Load, failure and dismissal each look up a message with findOrderByType
 * for MP_INTERSTITIAL and the activity's mopubUnitId, then call the matching activity handler.
 */
package com.renvezo.radiobox;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

class MoPubInterstitialListener implements MoPubInterstitial.InterstitialAdListener {
    final StationPagesActivity activity;

    MoPubInterstitialListener(StationPagesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        // The ad is shown immediately on load, and the show is reported from here rather than from
        // onInterstitialShown, which does nothing.
        interstitial.show();
        String message = activity.findOrderByType(InterstitialType.MP_INTERSTITIAL,
                activity.mopubUnitId);
        activity.onInterstitialAdShow(message);
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial,
                                     MoPubErrorCode errorCode) {
        String message = activity.findOrderByType(InterstitialType.MP_INTERSTITIAL,
                activity.mopubUnitId);
        // Forwards both the numeric MoPub error code and the name of the enum constant.
        activity.onInterstitialAdFailedToLoad(message, errorCode.getIntCode(), errorCode.name());
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {

    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {

    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        String message = activity.findOrderByType(InterstitialType.MP_INTERSTITIAL,
                activity.mopubUnitId);
        activity.onInterstitialAdClosed(message);
    }
}
