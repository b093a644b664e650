// Stand-in for Google Mobile Ads' AdLoader.Builder under the name c_2 (not served).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.m;

public class c_2 {
    private final String adUnitId;
    private m nativeListener;
    private AdListener listener;

    public c_2(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** forUnifiedNativeAd */
    public c_2 a(m nativeListener) {
        this.nativeListener = nativeListener;
        return this;
    }

    /** withAdListener */
    public c_2 a(AdListener listener) {
        this.listener = listener;
        return this;
    }

    /** withNativeAdOptions: the placeholder has no options to apply. */
    public c_2 a(NativeAdOptions options) {
        return this;
    }

    /** build */
    public d_2 a() {
        return new d_2(adUnitId, nativeListener, listener);
    }
}
