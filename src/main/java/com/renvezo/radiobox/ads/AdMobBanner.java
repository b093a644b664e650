package com.renvezo.radiobox.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * This object is the listener for its own AdView. onAdLoaded() and onAdFailedToLoad(int) report to
 * the mediator.
 */
public class AdMobBanner extends AdListener implements AdBanner {
	private final AdView adView;
	private final String key;
	private BannerMediator listener;

	// initialize
	public AdMobBanner(Context context, String key, String unitId) {
		this.key = key;

		adView = new AdView(context);
		adView.setAdUnitId(unitId);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdListener(this);
		// Hidden until onAdLoaded() reports a loaded ad, so an empty slot takes no space.
		adView.setVisibility(View.GONE);
	}

	// implementation
	@Override
	public void attach(ViewGroup container) {
		container.addView(adView);
	}

	@Override
	public void setListener(BannerMediator listener) {
		this.listener = listener;
	}

	@Override
	public void destroy() {
		final ViewGroup parent = (ViewGroup) adView.getParent();
		if (parent != null) {
			parent.removeView(adView);
		}

		// The listener is cleared before destroy(), so later callbacks no longer reach this object.
		adView.setAdListener(null);
		adView.destroy();
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public void resume() {
		adView.resume();
	}

	@Override
	public void load() {
		try {
			adView.loadAd(new AdRequest.Builder().build());
		} catch (Throwable e) {
			Log.w("AmBanner", e);

			if (listener != null) {
				listener.onAdFailed(this, -1, e.getMessage());
			}
		}
	}

	@Override
	public void pause() {
		adView.pause();
	}

	// callbacks
	// ad loaded
	@Override
	public void onAdLoaded() {
		adView.setVisibility(View.VISIBLE);

		if (listener != null) {
			listener.onBannerLoaded(this);
		}
	}

	// ad failed to load
	@Override
	public void onAdFailedToLoad(int errorCode) {
		if (listener != null) {
			listener.onAdFailed(this, errorCode, null);
		}
	}

}
