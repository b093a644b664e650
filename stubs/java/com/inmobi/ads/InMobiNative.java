// Stand-in for InMobi's InMobiNative (not served): "loads" a placeholder native ad (title,
// description, call to action, a local icon, a plain primary view) and tells its listener on the
// main looper.
package com.inmobi.ads;

import android.content.ContentResolver;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.inmobi.ads.listeners.NativeAdEventListener;
import com.inmobi.sdk.InMobiSdk;

public class InMobiNative {
    private final Context context;
    private final long placementId;
    private final NativeAdEventListener listener;
    private boolean destroyed;

    public InMobiNative(Context context, long placementId, NativeAdEventListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        final boolean fail = InMobiSdk.failLoads;
        InMobiSdk.post(() -> {
            if (destroyed) return;
            Log.i("InMobiNative", (fail ? "no fill: " : "loaded: ") + placementId);
            if (fail) listener.onAdLoadFailed(this, new InMobiAdRequestStatus("No fill"));
            else listener.onAdLoadSucceeded(this, new AdMetaInfo());
        });
    }

    public void destroy() {
        destroyed = true;
    }

    public void pause() {
    }

    public void resume() {
    }

    /**
     * Fixed texts and a rating of 4 in this stub; the library returns the loaded ad's content.
     */
    public String getAdTitle() {
        return "Ad";
    }

    public String getAdDescription() {
        return "Placeholder ad " + placementId;
    }

    public String getAdCtaText() {
        return "Open";
    }

    /** A drawable in this app's resources, so loading the icon stays on the device. */
    public String getAdIconUrl() {
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/"
                + android.R.drawable.sym_def_app_icon;
    }

    public float getAdRating() {
        return 4f;
    }

    /** A plain coloured view of the given width, 16:9. */
    public View getPrimaryViewOfWidth(Context context, View convertView, ViewGroup parent, int width) {
        View view = convertView != null ? convertView : new View(context);
        view.setBackgroundColor(0xFFBDBDBD);
        view.setLayoutParams(new ViewGroup.LayoutParams(width, width * 9 / 16));
        return view;
    }

    public void reportAdClickAndOpenLandingPage() {
        // Only logs in this stub; the library also opens the ad's landing page.
        Log.i("InMobiNative", "clicked: " + placementId);
    }
}
