/*
 * Adapts a MoPub banner view to the AdBanner interface the mediator drives. The view is created
 * hidden, added to the container by attach, and made visible once MoPub reports a load. Load and
 * failure callbacks go to the mediator set through setListener, while pause and resume switch
 * MoPub's autorefresh off and on.
 */
package com.renvezo.radiobox.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

public class MoPubBannerAd implements AdBanner, MoPubView.BannerAdListener {
    private final MoPubView view;
    private final String key;

    private BannerMediator mediator;

    public MoPubBannerAd(Context context, String network, String id) {
        key = network;
        view = new MoPubView(context);
        view.setAdUnitId(id);
        view.setBannerAdListener(this);
        view.setVisibility(View.GONE);
    }

    @Override
    public void attach(ViewGroup container) {
        container.addView(view);
    }

    @Override
    public void setListener(BannerMediator mediator) {
        this.mediator = mediator;
    }

    @Override
    public void destroy() {
        // Detaches from the container first, then clears the listener before destroy so no further
        // callback reaches the mediator.
        ViewGroup group = (ViewGroup) view.getParent();
        if (group != null)
            group.removeView(view);
        view.setAutorefreshEnabled(false);
        view.setBannerAdListener(null);
        view.destroy();
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public void pause() {
        view.setAutorefreshEnabled(false);
    }

    @Override
    public void resume() {
        view.setAutorefreshEnabled(true);
    }

    @Override
    public void load() {
        view.loadAd();
    }

    @Override
    public void onBannerLoaded(MoPubView banner) {
        view.setVisibility(View.VISIBLE);
        // Null until setListener runs, so callbacks before that are dropped.
        if (mediator != null)
            mediator.onBannerLoaded(this);
    }

    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        if (mediator != null)
            mediator.onAdFailed(this, errorCode.getIntCode(), errorCode.name());
    }

    @Override
    public void onBannerClicked(MoPubView banner) {

    }

    @Override
    public void onBannerExpanded(MoPubView banner) {

    }

    @Override
    public void onBannerCollapsed(MoPubView banner) {

    }
}
