// Stand-in for ExoPlayer 2.11's TrackGroupArray (not served): a type in a listener method.
package com.google.android.exoplayer2.source;

/**
 * Holds no track groups, unlike ExoPlayer's.
 */
public class TrackGroupArray {
}
