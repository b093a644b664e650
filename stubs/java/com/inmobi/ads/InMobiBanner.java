// Stand-in for InMobi's InMobiBanner (not served): a plain view that "loads" a placeholder banner and
// tells its listener on the main looper.
package com.inmobi.ads;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.sdk.InMobiSdk;

public class InMobiBanner extends TextView {
    public enum AnimationType { ANIMATION_OFF }

    private final long placementId;
    private BannerAdEventListener listener;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFFE0E0E0);
    }

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    /** The placeholder does not animate. */
    public void setAnimationType(AnimationType type) {
    }

    /** The placeholder is never refreshed, so the flag is only logged. */
    public void setEnableAutoRefresh(boolean enabled) {
        Log.v("InMobiBanner", "auto refresh " + enabled + ": " + placementId);
    }

    /**
     * The outcome is fixed by InMobiSdk.failLoads at call time, with no request made; the library
     * requests an ad over the network.
     */
    public void load() {
        final boolean fail = InMobiSdk.failLoads;
        InMobiSdk.post(() -> {
            Log.i("InMobiBanner", (fail ? "no fill: " : "loaded: ") + placementId);
            if (!fail) setText("Ad");
            if (listener == null) return;
            if (fail) listener.onAdLoadFailed(this, new InMobiAdRequestStatus("No fill"));
            else listener.onAdLoadSucceeded(this, new AdMetaInfo());
        });
    }

    public void pause() {
    }

    public void resume() {
    }
}
