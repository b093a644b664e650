// Stand-in for ExoPlayer 2.11's MediaCodecSelector (not served).
package com.google.android.exoplayer2.mediacodec;

public interface MediaCodecSelector {
    /**
     * DEFAULT answers no decoder queries here.
     */
    MediaCodecSelector DEFAULT = new MediaCodecSelector() {
    };
}
