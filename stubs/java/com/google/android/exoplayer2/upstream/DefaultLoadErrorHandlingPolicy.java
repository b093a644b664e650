// Stand-in for ExoPlayer 2.11's DefaultLoadErrorHandlingPolicy (not served): how many times a failed load of the
// stream is tried again before playback fails.
package com.google.android.exoplayer2.upstream;

public class DefaultLoadErrorHandlingPolicy implements LoadErrorHandlingPolicy {
    private final int minimumLoadableRetryCount;

    public DefaultLoadErrorHandlingPolicy(int minimumLoadableRetryCount) {
        this.minimumLoadableRetryCount = minimumLoadableRetryCount;
    }

    @Override
    public int getMinimumLoadableRetryCount(int dataType) {
        // Returns the count for every data type, even -1; ExoPlayer maps -1 to a default chosen by
        // type.
        return minimumLoadableRetryCount;
    }
}
