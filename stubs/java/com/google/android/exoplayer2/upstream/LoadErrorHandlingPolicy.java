// Stand-in for ExoPlayer 2.11's LoadErrorHandlingPolicy (not served): how many times a failed load is tried again.
package com.google.android.exoplayer2.upstream;

/**
 * Lacks ExoPlayer's retry delay and blacklist methods.
 */
public interface LoadErrorHandlingPolicy {
    /** dataType: e.g. C.DATA_TYPE_MEDIA */
    int getMinimumLoadableRetryCount(int dataType);
}
