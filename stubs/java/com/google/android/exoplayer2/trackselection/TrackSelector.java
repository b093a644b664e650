// Stand-in for ExoPlayer 2.11's TrackSelector (not served): MediaPlayer picks the track.
package com.google.android.exoplayer2.trackselection;

/**
 * No selection methods here, unlike ExoPlayer.
 */
public abstract class TrackSelector {
}
