// Stand-in for ExoPlayer 2.11's DefaultLoadErrorHandlingPolicy under the name t (not served): how many times a failed
// load of the stream is tried again before playback fails.
package com.google.android.exoplayer2.upstream;

public class t {
    public final int minimumLoadableRetryCount;

    public t(int minimumLoadableRetryCount) {
        this.minimumLoadableRetryCount = minimumLoadableRetryCount;
    }
}
