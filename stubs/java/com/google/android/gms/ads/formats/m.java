// Stand-in for Google Mobile Ads' UnifiedNativeAd.OnUnifiedNativeAdLoadedListener under the name m
// (not served).
package com.google.android.gms.ads.formats;

public interface m {
    /** onUnifiedNativeAdLoaded */
    void a(n nativeAd);
}
