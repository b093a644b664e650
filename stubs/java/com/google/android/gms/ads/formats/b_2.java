// Stand-in for Google Mobile Ads' NativeAd.Image under the name b_2 (not served).
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public class b_2 {
    private final Drawable drawable;

    public b_2(Drawable drawable) {
        this.drawable = drawable;
    }

    /** getDrawable */
    public Drawable a() {
        return drawable;
    }
}
