package com.renvezo.radiobox.ads;

import android.view.View;

import com.inmobi.ads.InMobiNative;

/**
 * The first constructor argument is not stored; only nativeAd is used.
 */
class NativeClickListener implements View.OnClickListener {
	final InMobiNative nativeAd;

	NativeClickListener(InMobiNativeAd inMobiNativeAd, InMobiNative nativeAd) {
		this.nativeAd = nativeAd;
	}

	@Override
	public void onClick(View v) {
		// One call both reports the click and opens the landing page.
		nativeAd.reportAdClickAndOpenLandingPage();
	}
}
