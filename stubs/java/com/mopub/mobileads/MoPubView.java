// Stand-in for MoPub's MoPubView (not served): a plain view that "loads" a placeholder banner and
// tells its listener on the main looper.
package com.mopub.mobileads;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.mopub.common.MoPub;

public class MoPubView extends TextView {
    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);
        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);
        void onBannerClicked(MoPubView banner);
        void onBannerExpanded(MoPubView banner);
        void onBannerCollapsed(MoPubView banner);
    }

    private String adUnitId;
    private BannerAdListener listener;
    private boolean destroyed;

    public MoPubView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFFE0E0E0);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /** The placeholder is never refreshed, so the flag is only logged. */
    public void setAutorefreshEnabled(boolean enabled) {
        Log.v("MoPubView", "autorefresh " + enabled + ": " + adUnitId);
    }

    /**
     * The outcome is fixed by MoPub.failLoads at call time, with no request made; the library
     * fetches an ad over the network.
     */
    public void loadAd() {
        final boolean fail = MoPub.failLoads;
        MoPub.post(() -> {
            if (destroyed) return;
            Log.i("MoPubView", (fail ? "no fill: " : "loaded: ") + adUnitId);
            if (!fail) setText("Ad");
            if (listener == null) return;
            if (fail) listener.onBannerFailed(this, MoPubErrorCode.NO_FILL);
            else listener.onBannerLoaded(this);
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
