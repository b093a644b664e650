// Stand-in for Google Mobile Ads' NativeAd (not served): only its Image, the type of a native ad's
// icon and images.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public class NativeAd {
    public static class Image {
        private final Drawable drawable;

        /**
         * Google's Image is abstract, with getUri and getScale too.
         */
        public Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }
}
