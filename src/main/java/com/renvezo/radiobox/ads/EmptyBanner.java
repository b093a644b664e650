/*
 * No-op AdBanner for slots without an ad: every call does nothing, it never notifies a listener,
 * and its key is the NONE prefix.
 */
package com.renvezo.radiobox.ads;

import android.view.ViewGroup;

public class EmptyBanner implements AdBanner {
	// implementation
	@Override
	public void attach(ViewGroup container) {
	}

	@Override
	public void setListener(BannerMediator listener) {
	}

	@Override
	public void destroy() {
	}

	@Override
	public String getKey() {
		return AdType.NONE.prefix;
	}

	@Override
	public void resume() {
	}

	@Override
	public void load() {
	}

	@Override
	public void pause() {
	}

}
