// Stand-in for ExoPlayer 2.11's TrackSelectionArray (not served): a type in a listener method.
package com.google.android.exoplayer2.trackselection;

/**
 * Holds no selections, unlike ExoPlayer's.
 */
public class TrackSelectionArray {
}
