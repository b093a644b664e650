/*
 * Relays InMobi interstitial events to the station pages activity. Each callback first resolves a
 * message with findOrderByType for IM_INTERSTITIAL and the activity's current inmobiPlacementId,
 * then passes it to the matching activity handler. The placement id is therefore read when the
 * event fires, not when the listener is built.
 */
package com.renvezo.radiobox;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;

class InMobiInterstitialListener extends InterstitialAdEventListener {
    final StationPagesActivity activity;

    InMobiInterstitialListener(StationPagesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdDismissed(InMobiInterstitial ad) {
        super.onAdDismissed(ad);
        String message = activity.findOrderByType(InterstitialType.IM_INTERSTITIAL,
                activity.inmobiPlacementId);
        activity.onInterstitialAdClosed(message);
    }

    @Override
    public void onAdLoadFailed(InMobiInterstitial ad,
                               InMobiAdRequestStatus requestStatus) {
        super.onAdLoadFailed(ad, requestStatus);
        String message = activity.findOrderByType(InterstitialType.IM_INTERSTITIAL,
                activity.inmobiPlacementId);
        // InMobi gives no numeric code here, so -1 is passed along with the status text.
        activity.onInterstitialAdFailedToLoad(message, -1, requestStatus.getMessage());
    }

    @Override
    public void onAdLoadSucceeded(InMobiInterstitial ad, AdMetaInfo info) {
        super.onAdLoadSucceeded(ad, info);
        // The ad is shown as soon as it loads, before the activity is told it was shown.
        ad.show();
        String message = activity.findOrderByType(InterstitialType.IM_INTERSTITIAL,
                activity.inmobiPlacementId);
        activity.onInterstitialAdShow(message);
    }
}
