// Stand-in for Google Mobile Ads' UnifiedNativeAd under the name n (not served): a placeholder ad
// with a headline, body, call to action, a plain icon and image, and no price.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.ColorDrawable;
import android.util.Log;

import java.util.Collections;
import java.util.List;

public class n {
    private final String adUnitId;

    public n(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** getVideoController */
    public com.google.android.gms.ads.n k() {
        return new com.google.android.gms.ads.n();
    }

    /** destroy */
    public void a() {
        Log.v("UnifiedNativeAd", "destroy: " + adUnitId);
    }

    /** getHeadline */
    public String e() {
        return "Ad";
    }

    /** getBody */
    public String c() {
        return "Placeholder ad " + adUnitId;
    }

    /** getCallToAction */
    public String d() {
        return "Open";
    }

    /** getIcon */
    public b_2 f() {
        return new b_2(new ColorDrawable(0xFF3F51B5));
    }

    /** getImages */
    public List<b_2> g() {
        return Collections.singletonList(new b_2(new ColorDrawable(0xFFBDBDBD)));
    }

    /** getPrice */
    public String h() {
        return null;
    }

    /** getStarRating */
    public Double i() {
        return 4.0;
    }
}
