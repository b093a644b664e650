// Stand-in for Google Mobile Ads' NativeAdOptions.Builder under the name d_2 (not served).
package com.google.android.gms.ads.formats;

public class d_2 {
    /** build */
    public NativeAdOptions a() {
        return new NativeAdOptions();
    }
}
