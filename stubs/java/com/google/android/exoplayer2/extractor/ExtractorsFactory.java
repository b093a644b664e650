// Stand-in for ExoPlayer 2.11's ExtractorsFactory (not served): MediaPlayer picks the format.
package com.google.android.exoplayer2.extractor;

/**
 * Declares no createExtractors, unlike ExoPlayer.
 */
public interface ExtractorsFactory {
}
