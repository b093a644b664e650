/*
 * Adapts an InMobi banner view to AdBanner. The banner is created hidden, with animation off and
 * this object as its event listener; attach() adds it at a fixed 300x250dp size. A successful load
 * makes it visible before the mediator is told, and failures are forwarded with code -1. pause()
 * and destroy() switch auto refresh off and pause the banner, while resume() turns refresh back
 * on.
 */
package com.renvezo.radiobox.ads;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;

public class InMobiBannerAd extends BannerAdEventListener implements AdBanner {
	private final InMobiBanner banner;
	private final String key;
	private BannerMediator listener;

	// initialize
	public InMobiBannerAd(Context context, String key, long placementId) {
		this.key = key;

		banner = new InMobiBanner(context, placementId);
		banner.setListener(this);
		banner.setAnimationType (InMobiBanner.AnimationType.ANIMATION_OFF);
		banner.setVisibility(View.GONE);
	}

	// implementation
	@Override
	public void attach(ViewGroup container) {
		final DisplayMetrics metrics = container.getContext().getResources().getDisplayMetrics();
		// 300x250dp converted to pixels, truncated by the int cast; at density 3 the view is
		// 900x750px.
		float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300f, metrics);
		float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250f, metrics);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) width, (int) height);
		container.addView(banner, params);
	}

	@Override
	public void setListener(BannerMediator listener) {
		this.listener = listener;
	}

	@Override
	public void destroy() {
		final ViewGroup parent = (ViewGroup) banner.getParent();
		if (parent != null) {
			parent.removeView(banner);
		}
		// After removal from its parent the banner is left paused with refresh off, the same state
		// pause() sets.
		banner.setEnableAutoRefresh(false);
		banner.pause();
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public void resume() {
		banner.setEnableAutoRefresh(true);
		banner.resume();
	}

	@Override
	public void load() {
		banner.load();
	}

	@Override
	public void pause() {
		banner.setEnableAutoRefresh(false);
		banner.pause();
	}

	// events
	@Override
	public void onAdLoadSucceeded(InMobiBanner inMobiBanner, AdMetaInfo adMetaInfo) {
		super.onAdLoadSucceeded(inMobiBanner, adMetaInfo);

		banner.setVisibility(View.VISIBLE);

		if (listener != null) {
			listener.onBannerLoaded(this);
		}
	}

	@Override
	public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
		super.onAdLoadFailed(inMobiBanner, inMobiAdRequestStatus);

		if (listener != null) {
			// The code is always -1; only the status message comes from InMobi.
			listener.onAdFailed(this, -1, inMobiAdRequestStatus.getMessage());
		}
	}

}
