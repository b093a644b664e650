package com.renvezo.radiobox.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

/**
 * This object is the listener for its own h view. d() and a(int) report to the mediator.
 */
public class AdMobBanner extends com.google.android.gms.ads.b_2 implements AdBanner {
	private final com.google.android.gms.ads.h adView;
	private final String key;
	private BannerMediator listener;

	// initialize
	public AdMobBanner(Context context, String key, String unitId) {
		this.key = key;

		adView = new com.google.android.gms.ads.h(context);
		adView.setAdUnitId(unitId);
		adView.setAdSize(com.google.android.gms.ads.g.h);
		adView.setAdListener(this);
		// Hidden until d() reports a loaded ad, so an empty slot takes no space.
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

		// The listener is cleared before a(), so later callbacks no longer reach this object.
		adView.setAdListener(null);
		adView.a();
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public void resume() {
		adView.c();
	}

	@Override
	public void load() {
		try {
			adView.a(new com.google.android.gms.ads.e_2().a());
		} catch (Throwable e) {
			Log.w("AmBanner", e);

			if (listener != null) {
				listener.onAdFailed(this, -1, e.getMessage());
			}
		}
	}

	@Override
	public void pause() {
		adView.b();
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
	public void a(int i) {
		if (listener != null) {
			listener.onAdFailed(this, i, null);
		}
	}

}
