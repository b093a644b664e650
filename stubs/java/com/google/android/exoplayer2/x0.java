// Stand-in for ExoPlayer 2.11's Renderer under the name x0 (not served): the target of player messages.
package com.google.android.exoplayer2;

public interface x0 {
}
