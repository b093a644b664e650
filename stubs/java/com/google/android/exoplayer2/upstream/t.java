// Stand-in for ExoPlayer 2.11's DefaultLoadErrorHandlingPolicy under the name t (not served): MediaPlayer retries by
// itself.
package com.google.android.exoplayer2.upstream;

public class t {
    public t(int minimumLoadableRetryCount) {
    }
}
