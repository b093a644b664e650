/*
 * Banner mediator for the station info screen. After each loaded banner it records the load time
 * on the owning StationInfoFragment and hides the banner progress bar.
 */
package com.renvezo.radiobox.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.renvezo.radiobox.ads.AdBanner;
import com.renvezo.radiobox.ads.BannerMediator;

class StationAdsLoader extends BannerMediator {
    final StationInfoFragment owner;
    final ProgressBar progressBar;

    StationAdsLoader(StationInfoFragment owner, Context context, String[] adsOrder, ViewGroup bannerContainer, ProgressBar progressBar) {
        super(context, adsOrder, bannerContainer);
        this.owner = owner;
        this.progressBar = progressBar;
    }

    @Override
    public void onBannerLoaded(AdBanner adBanner) {
        super.onBannerLoaded(adBanner);

        // StationInfoFragment.updateStation compares against this stamp, so the next reload waits
        // AD_REFRESH_RATE seconds.
        owner.lastAdRefreshTime = System.currentTimeMillis();
        progressBar.setVisibility(View.GONE);
    }
}
