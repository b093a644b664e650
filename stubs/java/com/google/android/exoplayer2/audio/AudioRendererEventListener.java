// Stand-in for ExoPlayer 2.11's AudioRendererEventListener (not served): a type in the audio renderer's constructor.
package com.google.android.exoplayer2.audio;

/**
 * No callbacks here, unlike ExoPlayer.
 */
public interface AudioRendererEventListener {
}
