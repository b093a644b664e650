// Stand-in for MoPub's RequestParameters (not served): the assets a native request asks for.
package com.mopub.nativeads;

import java.util.EnumSet;

/**
 * Carries only the asset set, all by default; MoPub's builder also takes keywords and a location.
 */
public class RequestParameters {
    public enum NativeAdAsset { TITLE, TEXT, ICON_IMAGE, CALL_TO_ACTION_TEXT, STAR_RATING, MAIN_IMAGE }

    final EnumSet<NativeAdAsset> assets;

    private RequestParameters(EnumSet<NativeAdAsset> assets) {
        this.assets = assets;
    }

    public static class Builder {
        private EnumSet<NativeAdAsset> assets = EnumSet.allOf(NativeAdAsset.class);

        public Builder desiredAssets(EnumSet<NativeAdAsset> assets) {
            this.assets = EnumSet.copyOf(assets);
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters(assets);
        }
    }
}
