/*
 * Defines the contract every ad slot follows; EMPTY is one shared no-op instance for slots without
 * ads.
 */
package com.renvezo.radiobox.ads;

import android.view.ViewGroup;

public interface AdBanner {
	EmptyBanner EMPTY = new EmptyBanner();

	void attach(ViewGroup container);

	void setListener(BannerMediator listener);

	void destroy();

	String getKey();

	void resume();

	void load();

	void pause();
}
