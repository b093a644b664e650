// Stand-in for ExoPlayer 2.11's LoadControl (not served): MediaPlayer buffers by itself.
package com.google.android.exoplayer2;

/**
 * No methods here, unlike ExoPlayer's LoadControl.
 */
public interface LoadControl {
}
