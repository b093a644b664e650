// Stand-in for ExoPlayer 2.11's Renderer (not served): the target of player messages.
package com.google.android.exoplayer2;

/**
 * Empty, unlike ExoPlayer's Renderer.
 */
public interface Renderer extends PlayerMessage.Target {
}
