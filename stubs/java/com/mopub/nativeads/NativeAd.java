// Stand-in for MoPub's NativeAd (not served): a placeholder ad drawn into the renderer's layout, with
// the assets the request asked for.
package com.mopub.nativeads;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mopub.nativeads.RequestParameters.NativeAdAsset;

import java.util.Set;

public class NativeAd {
    private final String adUnitId;
    private final ViewBinder binder;
    private final Set<NativeAdAsset> assets;

    NativeAd(String adUnitId, MoPubStaticNativeAdRenderer renderer, Set<NativeAdAsset> assets) {
        this.adUnitId = adUnitId;
        this.binder = renderer.binder;
        this.assets = assets;
    }

    public View createAdView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(binder.layoutId, parent, false);
    }

    /** Makes the view report clicks. */
    public void prepare(View view) {
        // Only logs clicks in this stub; the library also tracks impressions and handles the click
        // destination.
        view.setOnClickListener(v -> Log.i("NativeAd", "clicked: " + adUnitId));
    }

    /**
     * Fills fixed placeholder texts, colours and a 4-star rating, skipping assets the request left
     * out; the library renders the served ad's content.
     */
    public void renderAdView(View view) {
        text(view, binder.titleId, NativeAdAsset.TITLE, "Ad");
        text(view, binder.textId, NativeAdAsset.TEXT, "Placeholder ad " + adUnitId);
        text(view, binder.callToActionId, NativeAdAsset.CALL_TO_ACTION_TEXT, "Open");
        image(view, binder.iconImageId, NativeAdAsset.ICON_IMAGE, 0xFF3F51B5);
        image(view, binder.mainImageId, NativeAdAsset.MAIN_IMAGE, 0xFFBDBDBD);
        image(view, binder.privacyIconId, null, 0xFF9E9E9E);
        Integer starsId = binder.extras.get("starrating");
        View stars = starsId != null && assets.contains(NativeAdAsset.STAR_RATING) ? view.findViewById(starsId) : null;
        if (stars instanceof RatingBar) ((RatingBar) stars).setRating(4f);
    }

    public void clear(View view) {
        view.setOnClickListener(null);
    }

    public void destroy() {
        Log.v("NativeAd", "destroy: " + adUnitId);
    }

    private void text(View root, int id, NativeAdAsset asset, String text) {
        View v = root.findViewById(id);
        if (v instanceof TextView && assets.contains(asset)) ((TextView) v).setText(text);
    }

    private void image(View root, int id, NativeAdAsset asset, int color) {
        View v = root.findViewById(id);
        if (v instanceof ImageView && (asset == null || assets.contains(asset)))
            ((ImageView) v).setImageDrawable(new ColorDrawable(color));
    }
}
