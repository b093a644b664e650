// Stand-in for Google Mobile Ads' NativeAdOptions (not served): no options are set.
package com.google.android.gms.ads.formats;

public class NativeAdOptions {
    public static class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
