// Stand-in for ExoPlayer 2.11's PlaybackParameters (not served): a type in a listener method.
package com.google.android.exoplayer2;

/**
 * No speed or pitch here, unlike ExoPlayer.
 */
public class PlaybackParameters {
}
