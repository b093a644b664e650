/*
 * Click handler that passes a tap to the InMobi native ad, which reports the click and opens its
 * landing page.
 */
package com.renvezo.radiobox.ads;

import android.view.View;

import com.inmobi.ads.InMobiNative;

class NativeClickListener implements View.OnClickListener {
	final InMobiNative nativeAd;

	NativeClickListener(InMobiNative nativeAd) {
		this.nativeAd = nativeAd;
	}

	@Override
	public void onClick(View v) {
		nativeAd.reportAdClickAndOpenLandingPage();
	}
}
