// Stand-in for MoPub's MoPubNative (not served): a request that "loads" a placeholder native ad and
// hands it over on the main looper.
package com.mopub.nativeads;

import android.content.Context;
import android.util.Log;

import com.mopub.common.MoPub;

import java.util.EnumSet;

public class MoPubNative {
    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);
        void onNativeFail(NativeErrorCode errorCode);
    }

    private final String adUnitId;
    private final MoPubNativeNetworkListener listener;
    private MoPubStaticNativeAdRenderer renderer;
    private int requests;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void registerAdRenderer(MoPubStaticNativeAdRenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * The outcome is fixed by MoPub.failLoads at call time, with no network request, unlike the
     * library.
     */
    public void makeRequest(RequestParameters parameters) {
        final int request = ++requests;
        final boolean fail = MoPub.failLoads;
        final EnumSet<RequestParameters.NativeAdAsset> assets = parameters != null ? parameters.assets
                : EnumSet.allOf(RequestParameters.NativeAdAsset.class);
        MoPub.post(() -> {
            if (request != requests) return; // destroyed or asked again since
            Log.i("MoPubNative", (fail ? "no fill: " : "loaded: ") + adUnitId);
            if (fail) listener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
            else listener.onNativeLoad(new NativeAd(adUnitId, renderer, assets));
        });
    }

    /** Drops a request still pending. */
    public void destroy() {
        requests++;
    }
}
