// Stand-in for Google Mobile Ads' UnifiedNativeAd (not served): a placeholder ad with a headline,
// body, call to action, a plain icon and image, and no price.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.ColorDrawable;
import android.util.Log;

import com.google.android.gms.ads.VideoController;

import java.util.Collections;
import java.util.List;

public class UnifiedNativeAd {
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd);
    }

    private final String adUnitId;

    public UnifiedNativeAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public VideoController getVideoController() {
        return new VideoController();
    }

    public void destroy() {
        Log.v("UnifiedNativeAd", "destroy: " + adUnitId);
    }

    public String getHeadline() {
        return "Ad";
    }

    public String getBody() {
        return "Placeholder ad " + adUnitId;
    }

    public String getCallToAction() {
        return "Open";
    }

    public NativeAd.Image getIcon() {
        return new NativeAd.Image(new ColorDrawable(0xFF3F51B5));
    }

    public List<NativeAd.Image> getImages() {
        return Collections.singletonList(new NativeAd.Image(new ColorDrawable(0xFFBDBDBD)));
    }

    public String getPrice() {
        return null;
    }

    /**
     * Always 4.0 in this stub, whereas the library returns the served ad's rating, or null when it
     * has none.
     */
    public Double getStarRating() {
        return 4.0;
    }
}
