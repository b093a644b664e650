// Stand-in for MoPub's MoPubStaticNativeAdRenderer (not served): holds the binder a native ad is
// drawn with.
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer {
    final ViewBinder binder;

    public MoPubStaticNativeAdRenderer(ViewBinder binder) {
        this.binder = binder;
    }
}
