/*
 * Loads a MoPub native ad and renders it into the mediator's container as a banner. The
 * constructor binds views of the ad_mopub2 layout to ad assets and registers a static renderer.
 * attach only records the container, and load requests the listed assets. onNativeLoad replaces
 * any earlier ad view with a new one before reporting to the mediator. clearAd is the single
 * teardown path for the view and the NativeAd, used on each new load and on destroy.
 */
package com.renvezo.radiobox.ads;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;
import com.onlineradiobox.app.R;

import java.util.EnumSet;

public class MoPubNativeAd implements AdBanner, MoPubNative.MoPubNativeNetworkListener {
    private final MoPubNative request;
    private final Context context;
    private final String key;

    private BannerMediator mediator;
    /**
     * Set by attach; onNativeLoad needs it and reports a failure while it is still null.
     */
    private ViewGroup container;
    /**
     * nativeAd and adView are set by onNativeLoad and both released by clearAd.
     */
    private NativeAd nativeAd;
    private View adView;

    public MoPubNativeAd(Context context, String network, String id) {
        this.context = context;
        key = network;
        ViewBinder binder = new ViewBinder.Builder(R.layout.ad_mopub2)
                .titleId(R.id.headline)
                .textId(R.id.body)
                .callToActionId(R.id.call_to_action)
                .iconImageId(R.id.logo)
                .mainImageId(R.id.image)
                .addExtra("starrating", R.id.stars)
                .privacyInformationIconImageId(R.id.adChoice)
                .build();
        MoPubStaticNativeAdRenderer renderer = new MoPubStaticNativeAdRenderer(binder);
        request = new MoPubNative(context, id, this);
        request.registerAdRenderer(renderer);
    }

    @Override
    public void attach(ViewGroup container) {
        this.container = container;
    }

    @Override
    public void setListener(BannerMediator mediator) {
        this.mediator = mediator;
    }

    @Override
    public void destroy() {
        clearAd();
        request.destroy();
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void load() {
        EnumSet<RequestParameters.NativeAdAsset> assets = EnumSet.of(
                RequestParameters.NativeAdAsset.TITLE,
                RequestParameters.NativeAdAsset.TEXT,
                RequestParameters.NativeAdAsset.ICON_IMAGE,
                RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT,
                RequestParameters.NativeAdAsset.STAR_RATING,
                RequestParameters.NativeAdAsset.MAIN_IMAGE);
        final RequestParameters params = new RequestParameters.Builder()
                .desiredAssets(assets)
                .build();
        request.makeRequest(params);
    }

    @Override
    public void onNativeLoad(NativeAd ad) {
        if (container == null) {
            if (mediator != null)
                mediator.onAdFailed(this, -1, "container not set");
            return;
        }

        // Removes the ad from an earlier load so only one ad view sits in the container.
        clearAd();

        adView = ad.createAdView(context, container);
        ViewGroup.LayoutParams params = adView.getLayoutParams();
        ViewGroup parent = (ViewGroup) container.getParent();
        // Caps the ad at 360dp when the room in the parent, which is its measured width less the
        // container's side margins, is wider. At density 2, a 1080px parent with 16px margins
        // leaves 1048px, which is above 720px, so the width becomes 720px. An unmeasured parent
        // gives 0 and no cap.
        if (parent != null) {
            int maxWidth = parent.getMeasuredWidth();
            // The container's layout params must be FrameLayout.LayoutParams or null, as this cast
            // requires.
            FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) container.getLayoutParams();
            if (containerParams != null)
                maxWidth = maxWidth - containerParams.leftMargin - containerParams.rightMargin;

            final int width360dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 360f, context.getResources().getDisplayMetrics());
            if (maxWidth > width360dp) {
                if (params == null)
                    params = new ViewGroup.LayoutParams(width360dp, ViewGroup.LayoutParams.WRAP_CONTENT);
                else
                    params.width = width360dp;
            }
        }
        container.addView(adView, params);
        ad.prepare(adView);
        ad.renderAdView(adView);
        nativeAd = ad;

        if (mediator != null)
            mediator.onBannerLoaded(this);
    }

    private void clearAd() {
        // clear needs both the ad and its view, so it runs before either is released.
        if (nativeAd != null && adView != null)
            nativeAd.clear(adView);
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        if (adView != null) {
            ViewGroup group = (ViewGroup) adView.getParent();
            if (group != null)
                group.removeView(adView);
            adView = null;
        }
    }

    @Override
    public void onNativeFail(NativeErrorCode errorCode) {
        if (mediator != null)
            mediator.onAdFailed(this, errorCode.getIntCode(), errorCode.name());
    }
}
